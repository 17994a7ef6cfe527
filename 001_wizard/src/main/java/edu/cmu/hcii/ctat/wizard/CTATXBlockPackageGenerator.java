/*
 * Builds an XBlock package zip from a bundled template for the current LMS configuration.
 * generatePackage unpacks the template next to the output file and renames its folders after the
 * zip's base name. It fills placeholders in setup.py, __init__.py and the renamed module, then
 * copies the BRD, HTML and asset files under public and writes a package.xml manifest. It then
 * lists every file in the built tree, registers each as a file entry through the base class, and
 * zips them into the output file. On success the working tree is deleted; an early return of false
 * leaves whatever was built so far in place.
 */
package edu.cmu.hcii.ctat.wizard;

import edu.cmu.hcii.ctat.CTATDesktopFileManager;
import edu.cmu.hcii.ctat.CTATLink;
import edu.cmu.hcii.ctat.env.CTATFileEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CTATXBlockPackageGenerator extends CTATPackageGeneratorBase
{
	/**
	 * Configuration that supplies file lists and the description; generatePackage renames it and
	 * resets it during a run.
	 */
	private CTATLMSConfiguration LMSConfiguration = null;
	
	/**
	 * Keeps its own reference to the same configuration handed to the base class, so the getter
	 * and setter below work on that object.
	 */
	public CTATXBlockPackageGenerator(CTATLMSConfiguration aConfiguration)
	{
		// Call constructor
		super(aConfiguration);
		
		// Set class name
		setClassName("CTATXBlockPackageGenerator");
		debug("CTATXBlockPackageGenerator ()");
		
		LMSConfiguration = aConfiguration;
	}

	@Override
	public CTATLMSConfiguration getLMSConfiguration()
	{
		return LMSConfiguration;
	}

	@Override
	public void setLMSConfiguration(CTATLMSConfiguration aConfiguration)
	{
		LMSConfiguration = aConfiguration;
	}
	
	@Override
	public Boolean generatePackage(File outputZip)
	{
		// Set the LMS configuration name to the output zip file
		String packageNameFull = outputZip.getName().replaceFirst("[.][^.]+$", "").replaceAll(" ", "_").toLowerCase();
		String packageName     = packageNameFull.toLowerCase();
		String packageClass    = packageNameFull.toUpperCase() + "CLASS";
		LMSConfiguration.setName(packageNameFull);
		
		String[] HTMLFiles = LMSConfiguration.getInterfaceFiles();
		String[] BRDs      = LMSConfiguration.getBrdFiles();
		
		debug("generatePackage (" + packageName + ")");
		
		// Extract template into the output location
		String outputPath = outputZip.getParent();
		debug("Generating XBlock in: " + outputPath + " ...");
		File outPath = new File(outputPath);
		
		if(!outPath.exists())
			outPath.mkdir();
		
		try {
			// If extraction fails, the exception is only printed, and the template checks below
			// return false.
			unZipIt("Templates/PackagingWizard/XBlock/XBlockCTATTemplate.zip", outputPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Rename base
		File source = new File(outputPath + "/XBlockCTATTemplate");
		// The rename results are not checked here; if one fails, the template files are not found
		// under the new names and the null checks below return false.
		source.renameTo(new File(outputPath + "/" + packageNameFull));
		
		// Rename XBlock
		File ctatxblockDir = new File(outputPath + "/" + packageNameFull + "/ctatxblock");
		ctatxblockDir.renameTo(new File(outputPath + "/" + packageNameFull + "/" + packageName));
		
		// Start replacing strings in setup.py
		String setupPy = CTATLink.fManager.getContents(outputPath + "/" + packageNameFull + "/setup.py");	
		if(setupPy == null)
		{
			debug("Error, template file (" + outputPath + "/" + packageNameFull + "/setup.py" + ") does not exist");
			return false;
		}
		
		// replaceAll reads its first argument as a regex, and the angle-bracket placeholders
		// contain no special characters, so they match literally; the description uses replace, so
		// its text is inserted with no regex or "$" handling.
		String filledSetupPy = setupPy.replaceAll("<PACKAGENAME>", packageName);
		filledSetupPy = filledSetupPy.replaceAll("<PACKAGENAMEFULL>", packageNameFull);
		filledSetupPy = filledSetupPy.replace("<DESCRIPTION>", LMSConfiguration.getDescription());
		filledSetupPy = filledSetupPy.replaceAll("<PACKAGECLASS>", packageClass);
		
		CTATLink.fManager.setContents(outputPath + "/" + packageNameFull + "/setup.py", filledSetupPy);
		
		// Modify __init__.py
		String initFile = CTATLink.fManager.getContents(outputPath + "/" + packageNameFull + "/" + packageName + "/__init__.py");				
		if(initFile == null)
		{
			debug("Error, template file (" + outputPath + "/" + packageNameFull + "/" + packageName + "/__init__.py" + ") does not exist");
			return false;
		}
		String filledInitFile = initFile.replaceAll("<PACKAGENAME>", packageName);
		filledInitFile = filledInitFile.replaceAll("<PACKAGECLASS>", packageClass);
		CTATLink.fManager.setContents(outputPath + "/" + packageNameFull + "/" + packageName + "/__init__.py", filledInitFile);
		
		// Rename ctatxblock.py
		source = new File(outputPath + "/" + packageNameFull + "/" + packageName + "/ctatxblock.py");
		// The module is renamed to match the package folder, so "ctatxblock.py" becomes
		// "my_tutor/my_tutor.py" in the example above.
		if(!source.exists())
		{
			debug("Error, template file (" + source.getAbsolutePath() + ") does not exist");
			return false;
		}
		
		// Rename to matching folder
		if(!source.renameTo(new File(outputPath + "/" + packageNameFull + "/" + packageName + "/" + packageName +".py")))
		{
			debug("Error: can't rename file to: " + outputPath + "/" + packageNameFull + "/" + packageName + "/" + packageName +".py");
			return false;
		}
		
		// Modify and rename
		String configurePy = CTATLink.fManager.getContents(outputPath + "/" + packageNameFull + "/" + packageName + "/" + packageName +".py");
		// Only the first interface and the first BRD are written into the module, so both arrays
		// must hold at least one entry or this indexing throws.
		configurePy = configurePy.replaceAll("<INTERFACE>", new File(HTMLFiles[0]).getName());
		configurePy = configurePy.replaceAll("<BRD>", new File(BRDs[0]).getName());
		configurePy = configurePy.replaceAll("<PACKAGENAME>", packageName);
		configurePy = configurePy.replaceAll("<PACKAGECLASS>", packageClass);
		CTATLink.fManager.setContents(outputPath + "/" + packageNameFull + "/" + packageName + "/" + packageName +".py", configurePy);
		
		// Copy BRDs
		debug("Copying BRDs ...");
		
		// BRDs go to public/problem_files and interfaces to public, keeping only their file names;
		// any copy failure stops the run with false.
		for(int i=0; i<BRDs.length; i++)
		{
			String aBRDFile = BRDs[i];
			debug("Placing BRD file: " + aBRDFile + " ...");
			
			File copySource = new File(aBRDFile);
			File copyTarget = new File(outputPath + "/" + packageNameFull + "/" + packageName + "/public/problem_files/" + copySource.getName());
			try {
				CTATLink.fManager.copy(copySource, copyTarget);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		debug("Copying Interfaces ...");
		for(int i=0; i<HTMLFiles.length; i++)
		{
			String aHTMLFile = HTMLFiles[i];
			debug("Placing HTML file: " + aHTMLFile + " ...");
			
			File copySource = new File(aHTMLFile);
			File copyTarget = new File(outputPath + "/" + packageNameFull + "/" + packageName + "/public/" + copySource.getName());
			try {
				CTATLink.fManager.copy(copySource, copyTarget);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Create package.xml
		String manifest = createManifest();
		CTATLink.fManager.setContents(outputPath + "/" + packageNameFull + "/" + packageName + "/public/package.xml", manifest);
				
		// Add to list
		debug("Prepping assets (" + LMSConfiguration.getAssetValues().size() + ") ...");
		// Add each file again to copy it into the main lto
		
		for(int i=0; i<LMSConfiguration.getAssetValues().size(); i++)
		{
			File copySource = LMSConfiguration.getAssetValues().get(i);
			
			if(copySource.isDirectory())
			{
				debug("Warning: file entry " + copySource.getName() + " is a directory and needs to be created first");
			}
			
			addFileEntry(copySource, LMSConfiguration.getAssetBasePath());
		}
		
		ArrayList<CTATFileEntry> tempList = LMSConfiguration.getFileList();
		
		debug("Copying assets (" + tempList.size() + ") ...");
		for(int j=0; j<tempList.size(); j++)
		{
			CTATFileEntry entry = tempList.get(j);
			
			debug("basePath: " + entry.basePath);
			debug("relativePath: " + entry.relativePath);
			debug("filePath: " + entry.filePath);
			debug("fullPath: " + entry.fullPath);
			
			// Source is basePath plus filePath, and the target mirrors relativePath under public.
			File copySource = new File(entry.basePath + File.separator + entry.filePath);
			File testTarget = new File(outputPath + "/" + packageNameFull + "/" + packageName + "/public/" +entry.relativePath + File.separator);
			File copyTarget = new File(outputPath + "/" + packageNameFull + "/" + packageName + "/public/" +entry.relativePath + File.separator + entry.filePath);
			
			// Create missing path
			debug("Checking path: " + testTarget.getAbsolutePath());
			// mkdir creates only the last folder level, so the folders above it must already
			// exist.
			if(!testTarget.exists() )
			{
				debug("Path does not exist, creating: " + testTarget.getAbsolutePath());
				testTarget.mkdir();
			}
			
			// Unlike the BRD and HTML copies, a failed asset copy is only printed and the loop
			// goes on.
			try {
				CTATLink.fManager.copy(copySource, copyTarget);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// A fresh list is created so that only this run's tree is gathered by the walk below and
		// zipped.
		internalList = new ArrayList<File>();
		
		listFilesAndFilesSubDirectories(outputPath + "/" + packageNameFull + "/");
						
		// Reset the LMS configuration
		LMSConfiguration.reset();
		
		// Create zip file
		debug("Creating zip file with root path: " + outputPath + "/" + packageNameFull + "/");
	
		// Add files individually
		for(int k=0; k<internalList.size(); k++)
		{
			File toZip = internalList.get(k);
			debug("Adding to zip: "+ toZip.getAbsolutePath() + " -> " + toZip.getAbsolutePath().substring(outputPath.length()));
			
			CTATFileEntry anEntry = addFileEntryAsIs(toZip, outputPath + "/" + packageNameFull + "/");
			// For an outputPath of "/out" and the file "/out/my_tutor/setup.py", tempPath is
			// "/my_tutor/setup.py" and the relative path becomes "/my_tutor/", so the zip keeps
			// the package folder as its top level.
			String tempPath = toZip.getAbsolutePath().substring(outputPath.length());
			
			anEntry.setIsSystemEntry(true);
			anEntry.relativePath = tempPath.substring(0, tempPath.length() - toZip.getName().length());
						
			debug("Set relative path to: " + anEntry.relativePath );
		}
		
		// zipIt writes the registered entries into the requested output file.
		zipIt(outputZip.getAbsolutePath());
		
		try {
			// The unpacked tree is removed only after zipping; a missing folder is printed, and
			// the run still returns true.
			CTATDesktopFileManager.deleteRecursive(new File(outputPath + "/" + packageNameFull));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
