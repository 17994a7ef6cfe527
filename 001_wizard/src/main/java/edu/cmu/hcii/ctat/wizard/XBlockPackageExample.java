/*
 * Builds one XBlock package from command-line arguments. The arguments are copied into a fresh
 * CTATLMSConfiguration, the asset folder, if given, is walked for its files, and
 * CTATXBlockPackageGenerator writes the zip. The exit status is 2 for bad usage, 1 when no package
 * is written and 0 on success.
 */
package edu.cmu.hcii.ctat.wizard;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds an XBlock package from the command line:
 * {@code XBlockPackageExample <output.zip> <description> <interface.html,...> <problem.brd,...> [asset folder]}.
 * Run it from the folder that holds Templates/.
 */
public class XBlockPackageExample
{
	public static void main(String[] args) throws IOException
	{
		// Four arguments are required and the asset folder is optional, so exit code 2 tells a
		// usage error apart from a failed build.
		if (args.length < 4)
		{
			System.err.println("usage: XBlockPackageExample <output.zip> <description> <interface.html,...> <problem.brd,...> [asset folder]");
			System.exit(2);
		}
		CTATLMSConfiguration configuration = new CTATLMSConfiguration();
		configuration.setDescription(args[1]);
		// A single name without commas gives a one-element array.
		configuration.setInterfaceFiles(args[2].split(","));
		configuration.setBrdFiles(args[3].split(","));
		if (args.length > 4)
		{
			configuration.setAssetBasePath(args[4]);
			// Files.walk also yields the root and its sub-folders, so only regular files are kept.
			// The try block closes the stream, which holds directory handles open.
			try (Stream<Path> files = Files.walk(new File(args[4]).toPath()))
			{
				configuration.getAssetValues().addAll(files.filter(Files::isRegularFile).sorted()
						.map(Path::toFile).collect(Collectors.toList()));
			}
		}
		File outputZip = new File(args[0]).getAbsoluteFile();
		Boolean written = new CTATXBlockPackageGenerator(configuration).generatePackage(outputZip);
		System.out.println(written ? "Wrote " + outputZip : "No package written");
		// Exits 0 only when the generator reported that it wrote the package.
		System.exit(written ? 0 : 1);
	}
}
