/*
 * Runs the two template customizing programs on temporary trees.
 * XMLPropertiesCustomizerFileProcessor is given explicit folders and a variables file. Both
 * programs are also run in workspace mode, where each listed application gets its own template
 * folder, target folder and code. Output files are read back to check replaced variables, renamed
 * paths and skipped version-control folders. Captured logs and System.err are checked for the
 * messages about missing arguments, files and folders.
 */
package com.solmevo.r01f.xmlproperties.customizer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solmevo.r01f.LogCapture;

/**
 * Los dos programas que customizan un arbol de plantillas
 */
class FileProcessorTest {
	@TempDir File tmp;

	/**
	 * Creates the parent folders first, so any nested path can be written.
	 */
	static File write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}
	/**
	 * var1 depends on appCode, so the output shows which application code each run used.
	 */
	static final String VARS = "<propertiesCustomizations><property name='env'>des</property>"
			+ "<property name='var1'>v-$[appCode]$</property></propertiesCustomizations>";

	@Test
	void explicitModeWritesTheCustomizedTree() throws Exception {
		// With keepNotMatchingIfs the pro block stays verbatim, $env$ included, while $[var1]$
		// becomes v-r01.
		write(tmp, "tpl/a.xml", "<a>$[var1]$</a><!--#if{$env$=='pro'}<p/>#endif-->");
		// $env$ in folder and file names is replaced by the env value, giving out/des/b.des.xml.
		write(tmp, "tpl/$env$/b.$env$.xml", "<b>$[env]$</b>");
		// The CVS and .svn folders are expected to be absent from the target.
		write(tmp, "tpl/$env$/CVS/Entries", "cvs");
		write(tmp, "tpl/.svn/entries", "svn");
		write(tmp, "vars.xml", VARS);
		new File(tmp, "out").mkdirs();
		XMLPropertiesCustomizerFileProcessor.main(new String[] {"-appCode=r01", "-env=des", "-exceptionRegExp=",
				"-templatesDir=" + tmp + "/tpl", "-targetDir=" + tmp + "/out", "-varsFile=" + tmp + "/vars.xml", "-keepNotMatchingIfs=true"});
		assertEquals("<a>v-r01</a><!--#if{$env$=='pro'}<p/>#endif-->", Files.readString(new File(tmp, "out/a.xml").toPath()));
		assertEquals("<b>des</b>", Files.readString(new File(tmp, "out/des/b.des.xml").toPath()));
		assertFalse(new File(tmp, "out/des/CVS").exists());
		assertFalse(new File(tmp, "out/.svn").exists());
	}

	static void workspace(File ws) throws Exception {
		for (String app : new String[] {"r01m", "r01n", "r01x"}) {
			write(ws, app + "Config/template/t.xml", "<t>$[var1]$</t>");
			// Each application needs the folder des/serapp/<app>, where its output is expected.
			new File(ws, app + "Config/des/serapp/" + app).mkdirs();
		}
		// One variables file, under r01mLibs, serves every application of the workspace.
		write(ws, "r01mLibs/_ejie_environment_properties/r01/r01.properties.vars.des.xml", VARS);
	}
	static void assertEachAppGetsItsOwnCode(File ws) throws Exception {
		assertEquals("<t>v-r01m</t>", Files.readString(new File(ws, "r01mConfig/des/serapp/r01m/t.xml").toPath()));
		assertEquals("<t>v-r01n</t>", Files.readString(new File(ws, "r01nConfig/des/serapp/r01n/t.xml").toPath()));
		assertFalse(new File(ws, "r01xConfig/des/serapp/r01x/t.xml").exists());
	}

	@Test
	void workspaceModeCustomizesEachAppWithItsOwnCodeAndSkipsTheExcludedPairs() throws Exception {
		// With this exception list the test expects r01m and r01n to be processed and r01x to be
		// skipped for env des.
		String[] args = {"-appCode=r01m,r01n,r01x", "-env=des", "-exceptionRegExp=pro:r01m,de:r01x", "-workspaceDir=" + tmp + "/"};
		workspace(tmp);
		XMLPropertiesCustomizerFileProcessor2.main(args);
		assertEachAppGetsItsOwnCode(tmp);

		// el primer programa tiene el workspace fijo (relativo al directorio de trabajo en Linux)
		File fixedWs = new File("d:/tools_workspaces/eclipse/r01_wl8");
		// Removed in finally together with its top folder, so the working folder is left as it
		// was.
		try {
			workspace(fixedWs);
			// Only the first three arguments, without workspaceDir.
			XMLPropertiesCustomizerFileProcessor.main(Arrays.copyOf(args, 3));
			assertEachAppGetsItsOwnCode(fixedWs);
		} finally {
			FileUtils.deleteDirectory(new File("d:/tools_workspaces"));
			new File("d:").delete();
		}
	}

	@Test
	void reportsMissingParametersAndFiles() throws Exception {
		try (LogCapture log = new LogCapture("r01f.test")) {
			XMLPropertiesCustomizerFileProcessor.main(new String[] {"-env=des"});
			assertTrue(log.all().contains("Faltan parametros") && log.all().contains("-appCode=<Codigo de aplicacion>"), log.all());
		}
		new File(tmp, "tpl").mkdirs();
		new File(tmp, "out").mkdirs();
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The file errors are written to System.err, which is captured here and restored in
		// finally.
		System.setErr(new PrintStream(captured, true));
		try {
			XMLPropertiesCustomizerFileProcessor2.main(new String[] {"-appCode=r01", "-env=des", "-exceptionRegExp=",
					"-templatesDir=" + tmp + "/tpl", "-targetDir=" + tmp + "/out", "-varsFile=" + tmp + "/none.xml"});
			XMLPropertiesCustomizerFileProcessor.main(new String[] {"-appCode=r01", "-env=des", "-exceptionRegExp=",
					"-templatesDir=" + tmp + "/none", "-targetDir=" + tmp + "/out", "-varsFile=" + tmp + "/none.xml"});
		} finally {
			System.setErr(err);
		}
		assertTrue(captured.toString().contains("No existe el fichero XML con las variables"), captured.toString());
		assertTrue(captured.toString().contains("No existe el directorio " + tmp + "/none"));
	}
}
