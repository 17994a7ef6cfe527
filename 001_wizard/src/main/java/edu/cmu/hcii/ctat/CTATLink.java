package edu.cmu.hcii.ctat;

/**
 * Shared services of the tools, such as the file manager they read and write files through.
 */
public class CTATLink {

	/** Reads, writes, copies and deletes files for the tools. */
	public static CTATDesktopFileManager fManager = new CTATDesktopFileManager();

	/** Static members only, so no instances. */
	private CTATLink() { }
}
