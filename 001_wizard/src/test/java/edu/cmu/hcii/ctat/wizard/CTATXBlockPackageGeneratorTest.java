/*
 * Tests that build XBlock zips from Templates/PackagingWizard/XBlock/XBlockCTATTemplate.zip, so
 * they must run from the folder holding Templates/. Each test writes its input files under a JUnit
 * temporary folder through write and configuration. It generates a package, then reads the zip
 * back through unzip to check entry names and contents. The tests expect the package name to be
 * derived from the zip file name, a fresh file list for each package built by the same generator,
 * and no zip at all when the template lacks a file the generator fills.
 */
package edu.cmu.hcii.ctat.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An XBlock package built from the shipped template.
 */
public class CTATXBlockPackageGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first, so nested paths such as assets/img/logo.svg can be
	 * written in one call.
	 */
	private File write(String path, String text) throws IOException {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A configuration of two interfaces, two BRDs and two assets, one in a sub-folder. */
	private CTATLMSConfiguration configuration(String prefix) throws IOException {
		CTATLMSConfiguration config = new CTATLMSConfiguration();
		// In Java regex replacement text, a dollar sign followed by a digit means a group
		// reference. This description therefore checks that it is copied into setup.py and the
		// manifest unchanged.
		config.setDescription("Adds $1 fractions");
		config.setInterfaceFiles(new String[] {
				write("in/" + prefix + "main.html", "<p>main</p>").getPath(),
				write("in/" + prefix + "second.html", "<p>second</p>").getPath() });
		config.setBrdFiles(new String[] {
				write("in/" + prefix + "one.brd", "<stateGraph/>").getPath(),
				write("in/" + prefix + "two.brd", "<stateGraph/>").getPath() });
		// Assets are placed relative to this folder, so assets/img/logo.svg is expected to land at
		// public/img/logo.svg.
		config.setAssetBasePath(new File(tmp.getRoot(), "assets").getPath());
		config.getAssetValues().add(write("assets/" + prefix + "style.css", "body {}"));
		config.getAssetValues().add(write("assets/img/" + prefix + "logo.svg", "<svg/>"));
		return config;
	}

	/**
	 * Reads every entry as UTF-8 text. The TreeMap sorts entries by name, so the key set compares
	 * directly against a TreeSet.
	 */
	private static Map<String, String> unzip(File zip) throws IOException {
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(zipFile.entries()))
				entries.put(entry.getName(), new String(zipFile.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}

	@Test
	public void buildsPackageFromTemplate() throws IOException {
		File out = tmp.newFolder("out");
		// The space and capitals in "My Tutor" are expected to become the package name my_tutor,
		// which is used for both the outer and inner folder.
		File zip = new File(out, "My Tutor.zip");
		assertTrue(new CTATXBlockPackageGenerator(configuration("")).generatePackage(zip));

		Map<String, String> entries = unzip(zip);
		String pkg = "my_tutor/my_tutor/";
		// Expects exactly ten entries: setup.py at the top, the Python package beneath it, BRDs
		// under public/problem_files, and interfaces, assets and package.xml under public. The
		// asset sub-folder img is kept.
		assertEquals(new TreeSet<String>(Arrays.asList("my_tutor/setup.py", pkg + "__init__.py",
				pkg + "my_tutor.py", pkg + "public/img/logo.svg", pkg + "public/main.html", pkg + "public/package.xml",
				pkg + "public/problem_files/one.brd", pkg + "public/problem_files/two.brd", pkg + "public/second.html",
				pkg + "public/style.css")), entries.keySet());
		// No template placeholder may survive in any entry.
		for (String text : entries.values())
			assertFalse(text, text.matches("(?s).*<(PACKAGENAME|PACKAGENAMEFULL|DESCRIPTION|PACKAGECLASS|INTERFACE|BRD)>.*"));
		assertTrue(entries.get("my_tutor/setup.py").contains("'my_tutor = my_tutor:MY_TUTORCLASS'"));
		assertTrue(entries.get("my_tutor/setup.py").contains("Adds $1 fractions"));
		assertTrue(entries.get(pkg + "__init__.py").contains("from .my_tutor import MY_TUTORCLASS"));
		String xblock = entries.get(pkg + "my_tutor.py");
		assertTrue(xblock.contains("class MY_TUTORCLASS(XBlock)"));
		// Only the first interface and the first BRD are expected in the XBlock source. The
		// manifest, in contrast, lists all of them.
		assertTrue(xblock.contains("'public/main.html'") && xblock.contains("'public/problem_files/one.brd'"));
		assertFalse(xblock.contains("second.html") || xblock.contains("two.brd"));
		String manifest = entries.get(pkg + "public/package.xml");
		assertTrue(manifest, manifest.contains("<package name=\"my_tutor\">") && manifest.contains("<brd>two.brd</brd>")
				&& manifest.contains("<interface>second.html</interface>") && manifest.contains("Adds $1 fractions"));
		assertEquals("<svg/>", entries.get(pkg + "public/img/logo.svg"));
		// The output folder must hold only the zip, with no working files left beside it.
		assertEquals(Arrays.asList("My Tutor.zip"), Arrays.asList(out.list()));
	}

	@Test
	public void secondPackageOfSameGeneratorHoldsOnlyItsOwnFiles() throws IOException {
		// One generator builds two packages. The configuration is refilled with b_ files between
		// the builds, so any a_ file in the second zip would mean the first build's file list was
		// carried over.
		File out = tmp.newFolder("out");
		CTATLMSConfiguration config = configuration("a_");
		CTATXBlockPackageGenerator generator = new CTATXBlockPackageGenerator(config);
		assertTrue(generator.generatePackage(new File(out, "first.zip")));
		CTATLMSConfiguration second = configuration("b_");
		config.setInterfaceFiles(second.getInterfaceFiles());
		config.setBrdFiles(second.getBrdFiles());
		config.getAssetValues().clear();
		config.getAssetValues().addAll(second.getAssetValues());
		assertTrue(generator.generatePackage(new File(out, "second.zip")));

		Map<String, String> entries = unzip(new File(out, "second.zip"));
		// Ten entries, the same count as a single build, so nothing from the first package was
		// added.
		assertEquals(10, entries.size());
		for (String name : entries.keySet())
			assertTrue(name, name.startsWith("second/second/") || name.equals("second/setup.py"));
		assertTrue(entries.containsKey("second/second/public/img/b_logo.svg"));
		assertFalse(entries.keySet().toString().contains("a_"));
		assertEquals(new TreeSet<String>(Arrays.asList("first.zip", "second.zip")), new TreeSet<String>(Arrays.asList(out.list())));
	}

	/** The template without one of the files the generator fills gives no package. */
	@Test
	public void templateWithoutInitOrXBlockSourceGivesFalse() throws IOException {
		// For each of the two files, builds a copy of the template without it, dropping any entry
		// whose name ends in "/" plus that file.
		for (final String missing : new String[] { "__init__.py", "ctatxblock.py" }) {
			final File template = new File(tmp.getRoot(), "template-without-" + missing + ".zip");
			try (ZipFile original = new ZipFile("Templates/PackagingWizard/XBlock/XBlockCTATTemplate.zip");
					ZipOutputStream copy = new ZipOutputStream(new FileOutputStream(template))) {
				for (ZipEntry entry : Collections.list(original.entries())) {
					if (entry.getName().endsWith("/" + missing))
						continue;
					copy.putNextEntry(new ZipEntry(entry.getName()));
					copy.write(original.getInputStream(entry).readAllBytes());
					copy.closeEntry();
				}
			}
			// The override ignores the zip path the generator passes and unpacks the reduced
			// template instead. The rest of generatePackage runs unchanged.
			CTATXBlockPackageGenerator generator = new CTATXBlockPackageGenerator(configuration("")) {
				@Override
				public void unZipIt(String zipFile, String outputFolder) throws IOException {
					super.unZipIt(template.getPath(), outputFolder);
				}
			};
			// TemporaryFolder.newFolder fails on a name that already exists, so each case gets its
			// own folder.
			File out = tmp.newFolder("out-" + missing);
			assertFalse(missing, generator.generatePackage(new File(out, "tutor.zip")));
			// A failed build must not leave a partial zip behind.
			assertFalse(missing, new File(out, "tutor.zip").exists());
		}
	}
}
