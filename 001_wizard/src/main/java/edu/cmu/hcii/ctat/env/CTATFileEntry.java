package edu.cmu.hcii.ctat.env;

/**
 * A file that goes into a package: where it is on disk, and where it goes in the package.
 */
public class CTATFileEntry {

	/** Folder that holds the file on disk. */
	public String basePath = "";
	/** Folder in the package that the file goes into, e.g. "img" or "/my_tutor/". */
	public String relativePath = "";
	/** Name of the file. */
	public String filePath = "";
	/** The file's absolute path on disk. */
	public String fullPath = "";

	private boolean isSystemEntry = false;

	/** @param value true if the package generator itself made this entry */
	public void setIsSystemEntry(boolean value) {
		isSystemEntry = value;
	}
}
