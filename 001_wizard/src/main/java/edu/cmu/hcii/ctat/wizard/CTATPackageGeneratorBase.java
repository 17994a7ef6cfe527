package edu.cmu.hcii.ctat.wizard;

import edu.cmu.hcii.ctat.env.CTATFileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Base of the generators that turn a {@link CTATLMSConfiguration} into a package for a learning
 * management system. Each subclass keeps its configuration through
 * {@link #setLMSConfiguration(CTATLMSConfiguration)}; the helpers here unzip a template, list and
 * zip files, and write the package's manifest.
 */
public abstract class CTATPackageGeneratorBase
{
	private String className = "CTATPackageGeneratorBase";

	/** Files gathered by {@link #listFilesAndFilesSubDirectories(String)}. */
	protected ArrayList<File> internalList = new ArrayList<File>();

	/**
	 * @param aConfiguration what goes into the package; the subclass keeps it
	 */
	public CTATPackageGeneratorBase(CTATLMSConfiguration aConfiguration)
	{
	}

	public abstract CTATLMSConfiguration getLMSConfiguration();

	public abstract void setLMSConfiguration(CTATLMSConfiguration aConfiguration);

	/**
	 * Write the package to outputZip.
	 * @return true if the package was written
	 */
	public abstract Boolean generatePackage(File outputZip);

	/** Name shown before each debug message. */
	public void setClassName(String aName)
	{
		className = aName;
	}

	public void debug(String aMessage)
	{
		System.out.println(className + ": " + aMessage);
	}

	/**
	 * Unpack a zip file, folders and files, into the output folder.
	 */
	public void unZipIt(String zipFile, String outputFolder) throws IOException
	{
		try (ZipFile zip = new ZipFile(zipFile))
		{
			for (ZipEntry entry : Collections.list(zip.entries()))
			{
				File target = new File(outputFolder, entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry))
				{
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * @return the text of package.xml: the package's name and description, its BRDs and
	 *         interfaces
	 */
	public String createManifest()
	{
		CTATLMSConfiguration config = getLMSConfiguration();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<package name=\"").append(escape(config.getName())).append("\">\n");
		xml.append("\t<description>").append(escape(config.getDescription())).append("</description>\n");
		for (String brd : config.getBrdFiles())
			xml.append("\t<brd>").append(escape(new File(brd).getName())).append("</brd>\n");
		for (String html : config.getInterfaceFiles())
			xml.append("\t<interface>").append(escape(new File(html).getName())).append("</interface>\n");
		return xml.append("</package>\n").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Add a file to the configuration's file list, to go into the package in its folder relative
	 * to the base path: with base "/a", "/a/img/x.png" goes into "img".
	 */
	public void addFileEntry(File aFile, String basePath)
	{
		File folder = aFile.getAbsoluteFile().getParentFile();
		CTATFileEntry entry = addFileEntryAsIs(aFile, folder.getPath());
		entry.relativePath = new File(basePath).getAbsoluteFile().toPath().relativize(folder.toPath()).toString();
	}

	/**
	 * Add a file to the configuration's file list, in the package's top folder.
	 * @param rootPath folder the file is found in
	 * @return the new entry, for the caller to place
	 */
	public CTATFileEntry addFileEntryAsIs(File aFile, String rootPath)
	{
		CTATFileEntry entry = new CTATFileEntry();
		entry.basePath = rootPath;
		entry.filePath = aFile.getName();
		entry.fullPath = aFile.getAbsolutePath();
		getLMSConfiguration().getFileList().add(entry);
		return entry;
	}

	/**
	 * Append every file below the folder, in its sub-folders too, to {@link #internalList}.
	 */
	public void listFilesAndFilesSubDirectories(String directoryName)
	{
		File[] files = new File(directoryName).listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files)
		{
			if (file.isDirectory())
				listFilesAndFilesSubDirectories(file.getAbsolutePath());
			else
				internalList.add(file);
		}
	}

	/**
	 * Write each entry of the configuration's file list into a zip, at its relative path and
	 * name, then empty the list: what is zipped is not taken again by a later package.
	 */
	public void zipIt(String zipFile)
	{
		ArrayList<CTATFileEntry> entries = getLMSConfiguration().getFileList();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			for (CTATFileEntry entry : entries)
			{
				String folder = entry.relativePath.replace(File.separatorChar, '/').replaceAll("^/+", "");
				if (folder.length() > 0 && !folder.endsWith("/"))
					folder += "/";
				zip.putNextEntry(new ZipEntry(folder + entry.filePath));
				Files.copy(new File(entry.fullPath).toPath(), zip);
				zip.closeEntry();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		getLMSConfiguration().reset();
	}
}
