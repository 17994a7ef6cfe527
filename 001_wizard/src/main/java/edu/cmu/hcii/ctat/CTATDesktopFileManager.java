package edu.cmu.hcii.ctat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads, writes, copies and deletes files on the local disk. Text is read and written as UTF-8.
 */
public class CTATDesktopFileManager {

	/**
	 * @param path file to read
	 * @return the file's text, or null where there is no such file or it can't be read
	 */
	public String getContents(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Write text to a file, replacing what was there.
	 * @return false if the file can't be written
	 */
	public boolean setContents(String path, String contents) {
		try {
			Files.write(new File(path).toPath(), contents.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copy a file, replacing the target, and create the target's folders where missing.
	 */
	public void copy(File source, File target) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Delete a file, or a folder with all it holds.
	 * @throws FileNotFoundException if there is no such file
	 */
	public static void deleteRecursive(File file) throws FileNotFoundException {
		if (!file.exists())
			throw new FileNotFoundException(file.getAbsolutePath());
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursive(child);
		}
		file.delete();
	}
}
