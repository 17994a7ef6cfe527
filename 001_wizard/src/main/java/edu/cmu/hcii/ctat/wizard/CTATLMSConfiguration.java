package edu.cmu.hcii.ctat.wizard;

import edu.cmu.hcii.ctat.env.CTATFileEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * What goes into a package for a learning management system: its name and description, the
 * interface HTML files, the BRD problem files, the assets, and the list of files to zip.
 */
public class CTATLMSConfiguration {

	private String name = "";
	private String description = "";
	private String[] interfaceFiles = new String[0];
	private String[] brdFiles = new String[0];
	private ArrayList<File> assetValues = new ArrayList<File>();
	private String assetBasePath = "";
	private ArrayList<CTATFileEntry> fileList = new ArrayList<CTATFileEntry>();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getDescription() { return description; }

	public void setDescription(String description) { this.description = description; }

	/** @return paths of the interface HTML files */
	public String[] getInterfaceFiles() { return interfaceFiles; }

	public void setInterfaceFiles(String[] interfaceFiles) { this.interfaceFiles = interfaceFiles; }

	/** @return paths of the BRD problem files */
	public String[] getBrdFiles() { return brdFiles; }

	public void setBrdFiles(String[] brdFiles) { this.brdFiles = brdFiles; }

	/** @return the asset files, each below {@link #getAssetBasePath()} */
	public ArrayList<File> getAssetValues() { return assetValues; }

	/** @return the folder that the assets' folders in the package are relative to */
	public String getAssetBasePath() { return assetBasePath; }

	public void setAssetBasePath(String assetBasePath) { this.assetBasePath = assetBasePath; }

	/** @return the files to zip */
	public ArrayList<CTATFileEntry> getFileList() { return fileList; }

	/** Empty the list of files to zip. */
	public void reset() {
		fileList.clear();
	}
}
