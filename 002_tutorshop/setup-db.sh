#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it, and creates the web app's databases (tutorshop for
# the app, tutorshop_test for the tests) with their user and tables. Running it again does no harm.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
sudo=""; [ "$(id -u)" -eq 0 ] || sudo=sudo

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	$sudo apt-get update -qq
	DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq mariadb-server >/dev/null
fi
if ! $sudo mariadb-admin ping >/dev/null 2>&1; then
	$sudo /etc/init.d/mariadb start >/dev/null
fi
for i in $(seq 1 60); do
	$sudo mariadb-admin ping >/dev/null 2>&1 && break
	sleep 1
done
$sudo mariadb-admin ping >/dev/null

for db in tutorshop tutorshop_test; do
	$sudo mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $db;
CREATE USER IF NOT EXISTS 'tutorshop'@'localhost' IDENTIFIED BY 'tutorshop';
CREATE USER IF NOT EXISTS 'tutorshop'@'127.0.0.1' IDENTIFIED BY 'tutorshop';
GRANT ALL ON $db.* TO 'tutorshop'@'localhost';
GRANT ALL ON $db.* TO 'tutorshop'@'127.0.0.1';
SQL
	$sudo mariadb "$db" < "$here/src/main/sql/tutorshop.sql"
done
echo "MariaDB is up: databases tutorshop and tutorshop_test, user tutorshop, password tutorshop"
