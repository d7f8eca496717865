/*
 * Checks ResourcesLoader with a temp file in its default disk mode. It then switches the private
 * static RESOURCELOADER field by reflection to resolve a classpath resource whose name holds a
 * space.
 */
package com.solmevo.r01f.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Con el r01f.properties.xml que se distribuye los recursos se cargan del disco (FILESYSTEM)
 */
class ResourcesLoaderTest {
	@TempDir File tmp;

	@Test
	void opensResourcesFromDisk() throws Exception {
		File f = new File(tmp, "res.txt");
		Files.writeString(f.toPath(), "recurso");
		try (InputStream is = ResourcesLoader.getResourceFileAsStream(f.getPath())) {
			assertEquals("recurso", new String(is.readAllBytes()));
		}
		assertEquals(f, ResourcesLoader.getResourceFileAsFile(f.getPath()));
		assertThrows(FileNotFoundException.class, () -> ResourcesLoader.getResourceFileAsStream(new File(tmp, "none").getPath()));
	}

	@Test
	void findsClasspathResourcesInFoldersWithSpaces() throws Exception {
		java.lang.reflect.Field loader = ResourcesLoader.class.getDeclaredField("RESOURCELOADER");
		loader.setAccessible(true);
		// The file is written into the classpath folder that holds r01ftest.properties.xml, so it
		// is looked up from the classpath root as /recurso con espacio.txt.
		File res = new File(new File(ResourcesLoader.class.getResource("/r01ftest.properties.xml").toURI()).getParentFile(), "recurso con espacio.txt");
		Files.writeString(res.toPath(), "r");
		loader.setInt(null, 1);
		try {
			assertTrue(ResourcesLoader.getResourceFileAsFile("/recurso con espacio.txt").exists());
		} finally {
			// Setting the field back to 0 and deleting the file in finally leaves the static state
			// and the classpath folder as other tests expect, even when the assertion fails.
			loader.setInt(null, 0);
			res.delete();
		}
	}
}
