/*
 * Covers the FileUtils static helpers against files in a JUnit temp folder. It tests copying,
 * saving, writing, renaming and deleting, then path and name splitting and renaming and text
 * replacement across a tree. It ends with line reading, folder listing and byte-count formatting.
 * The write and read helpers go through Files.writeString and readString, both UTF-8, so
 * assertions compare plain strings.
 */
package com.solmevo.r01f.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {
	@TempDir File tmp;

	private File write(String path, String text) throws Exception {
		File f = new File(tmp, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}
	private String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	@Test
	void copiesFilesAndTreesCreatingFolders() throws Exception {
		File src = write("dirA/file.txt", "hola");
		File dst = new File(tmp, "dirB/sub/file.txt");
		// The target folders dirB/sub do not exist yet; copyFile creates them.
		FileUtils.copyFile(src, dst);
		assertEquals("hola", read(dst));

		write("tree/a.txt", "a");
		write("tree/s/b.txt", "b");
		// Given a folder, copyFile copies the whole tree and keeps the relative paths.
		FileUtils.copyFile(new File(tmp, "tree"), new File(tmp, "copy"));
		assertEquals("b", read(new File(tmp, "copy/s/b.txt")));
		assertEquals("a", read(new File(tmp, "copy/a.txt")));
		assertThrows(java.io.IOException.class, () -> FileUtils.copySingleFile(new File(tmp, "tree"), new File(tmp, "x")));
	}

	@Test
	void savesAppendsWritesRenamesAndDeletes() throws Exception {
		File saved = new File(tmp, "new/dir/saved.txt");
		FileUtils.saveFile(saved, new ByteArrayInputStream("uno".getBytes()));
		FileUtils.saveFile(saved, new ByteArrayInputStream("dos".getBytes()));
		// The second save replaces the content instead of appending to it.
		assertEquals("dos", read(saved));

		File text = new File(tmp, "other/dir/text.txt");
		FileUtils.writeToFile(text, "a", true);
		FileUtils.writeToFile(text, new StringBuffer("ñ"), false);
		// With true, the missing file and its folders are created. With false, an existing file is
		// appended to, giving añ, while a missing one throws.
		assertEquals("añ", read(text));
		assertThrows(java.io.IOException.class, () -> FileUtils.writeToFile(new File(tmp, "none.txt"), "x", false));

		FileUtils.renameFile(text.getPath(), new File(text.getParentFile(), "renamed.txt").getPath());
		assertTrue(new File(tmp, "other/dir/renamed.txt").exists());
		assertFalse(text.exists());
		// un renombrado que no se puede hacer es un error
		assertThrows(java.io.IOException.class, () -> FileUtils.renameFile(saved, new File(tmp, "none/x.txt")));

		assertTrue(FileUtils.delete(new File(tmp, "other")));
		assertFalse(new File(tmp, "other").exists());
	}

	@Test
	void splitsAndComposesPathsAndNames() {
		// The split is at the last dot, so a.tar.gz gives a.tar and gz. A name whose only dot is
		// the leading one gets a null extension, and a trailing dot gives an empty one.
		assertArrayEquals(new String[] {"a.tar", "gz"}, FileUtils.splitFileNameAndExtension("a.tar.gz"));
		assertArrayEquals(new String[] {".profile", null}, FileUtils.splitFileNameAndExtension(".profile"));
		assertArrayEquals(new String[] {"a", ""}, FileUtils.splitFileNameAndExtension("a."));
		// The empty segments from the leading slash and the double slash are dropped.
		assertArrayEquals(new String[] {"a", "b", "f.txt"}, FileUtils.splitFilePath("/a//b/f.txt"));
		assertEquals("a/b/", FileUtils.composePathFromPathSplitted(new String[] {"a", "b"}));
	}

	@Test
	void replacesTextInFileNamesAndContents() throws Exception {
		write("r/old-a.txt", "old line\r\nother");
		write("r/s/old-b.txt", "no\r\nmatch");
		write("r/old/old-c.txt", "c");
		// el contenido de un directorio se renombra antes que el directorio
		assertEquals(4, FileUtils.replaceStrInFileNames("old", "new", new File(tmp, "r").getPath(), true));
		assertTrue(new File(tmp, "r/new-a.txt").exists());
		assertTrue(new File(tmp, "r/s/new-b.txt").exists());
		assertTrue(new File(tmp, "r/new/new-c.txt").exists());
		// When no name matches the result is -1, not 0.
		assertEquals(-1, FileUtils.replaceStrInFileNames("zzz", "y", new File(tmp, "r").getPath(), true));
		// un directorio por encima cuyo nombre contiene el del fichero no cambia
		write("old-e.txt/r2/old-e.txt", "e");
		// Only names below the starting folder are renamed; the old-e.txt folder above it keeps
		// its name.
		assertEquals(1, FileUtils.replaceStrInFileNames("old", "new", new File(tmp, "old-e.txt/r2").getPath(), true));
		assertTrue(new File(tmp, "old-e.txt/r2/new-e.txt").exists());

		// texto literal, no una expresion regular; un fichero sin cambios no se reescribe
		assertEquals(0, FileUtils.replaceStrInFiles("o.d", "NEW", new File(tmp, "r").getPath()));
		assertEquals(1, FileUtils.replaceStrInFiles("old", "NEW", new File(tmp, "r").getPath()));
		// A changed file is rewritten line by line with \n endings and a newline after every line,
		// so both the \r\n pair and the missing final newline change.
		assertEquals("NEW line\nother\n", read(new File(tmp, "r/new-a.txt")));
		assertEquals("no\r\nmatch", read(new File(tmp, "r/s/new-b.txt")));
	}

	@Test
	void readsLinesAndListsFolders() throws Exception {
		File f = write("l/lines.txt", "a b\r\n\r\nc\n");
		// Blank lines are dropped and the spaces inside a line removed: "a b" gives ab.
		assertEquals(Arrays.asList("ab", "c"), FileUtils.readLinesFromFile(f.getPath()));
		assertEquals(Arrays.asList("x", "y"), FileUtils.readLinesFromStream(new ByteArrayInputStream("x\ny".getBytes())));
		assertNull(FileUtils.readLinesFromFile(new File(tmp, "missing")));

		write("l/skip/s.txt", "s");
		write("l/in/i.txt", "i");
		String dir = new File(tmp, "l").getPath();
		// The listing is recursive and returns full file paths, leaving out the skip folder, which
		// is passed as an excluded path.
		List files = FileUtils.readDirFiles(dir, true, Arrays.asList(dir + File.separator + "skip"));
		files.sort(null);
		assertEquals(Arrays.asList(dir + File.separator + "in" + File.separator + "i.txt", dir + File.separator + "lines.txt"), files);
		assertNull(FileUtils.readDirFiles(new File(tmp, "none").getPath(), true, null));
	}

	@Test
	void formatsByteCounts() {
		assertEquals("", FileUtils.formatedFileLength(0));
		assertEquals("10 b", FileUtils.formatedFileLength(10));
		assertEquals("1.5 Kb", FileUtils.formatedFileLength(1536));
		// 5000000 / 1048576 ≈ 4.768, shown with two decimals; 1536 / 1024 = 1.5; zero gives an
		// empty string.
		assertEquals("4.77 Mb", FileUtils.formatedFileLength(5000000));
	}
}
