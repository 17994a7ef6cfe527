-- Tables of the tutoring web app (see DbConstants). Running this again keeps what is there.

CREATE TABLE IF NOT EXISTS curriculum (
	curriculum_name VARCHAR(255) NOT NULL PRIMARY KEY,
	student_count INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS course (
	course_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	admit_code VARCHAR(255) NOT NULL UNIQUE,
	curriculum_name VARCHAR(255) NOT NULL,
	curriculum_for_log VARCHAR(255),
	study_name VARCHAR(255),
	course_name VARCHAR(255) NOT NULL,
	assignment_weight DOUBLE NOT NULL DEFAULT 1.0,
	n_assignees INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS problem (
	problem_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	problem_name VARCHAR(255) NOT NULL,
	platform VARCHAR(255),
	student_interface VARCHAR(255) NOT NULL,
	problem_file VARCHAR(255) NOT NULL,
	description TEXT
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS course_problem (
	course_problem_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	course_id INT NOT NULL,
	problem_id INT NOT NULL,
	unit_name VARCHAR(255),
	section_name VARCHAR(255),
	sequence_no INT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS course_problem_problem_map (
	course_problem_id INT NOT NULL,
	problem_id INT NOT NULL,
	sequence_no INT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS student (
	student_name VARCHAR(255) NOT NULL PRIMARY KEY,
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	email_address VARCHAR(255),
	curriculum_name VARCHAR(255)
) ENGINE=InnoDB;

-- The local sign-in's passwords, as LocalAuthenticator hashes them.
CREATE TABLE IF NOT EXISTS student_login (
	student_name VARCHAR(255) NOT NULL PRIMARY KEY,
	password_hash VARCHAR(255) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS student_problem (
	student_problem_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	school_name VARCHAR(255),
	student_name VARCHAR(255) NOT NULL,
	course_problem_id INT NOT NULL,
	sequence_no INT NOT NULL,
	end_time DATETIME NOT NULL,
	completion_code VARCHAR(32) NOT NULL,
	score VARCHAR(32),
	student_count INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS student_response (
	student_response_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	student_problem_id INT NOT NULL,
	step_name VARCHAR(255) NOT NULL,
	student_answer TEXT,
	end_time DATETIME
) ENGINE=InnoDB;
