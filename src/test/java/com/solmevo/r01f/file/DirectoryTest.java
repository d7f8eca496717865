/*
 * Exercises two ways of going through a folder tree. DirectoryExtractor returns whole collections
 * of the tree, filtered, in breadth-first order. DirectoryWalker is an iterator that hands out one
 * item per next() while telling a listener about entered and left folders and files. Each test
 * starts from the same freshly built tree in a JUnit temp folder. The last test adds files of its
 * own for the renaming pass.
 */
package com.solmevo.r01f.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solmevo.r01f.log.R01FLog;

/**
 * DirectoryExtractor y DirectoryWalker sobre el arbol:
 * root/{a.txt, r46-b.txt, S/{c.txt, T/{d.log}}}
 */
class DirectoryTest {
	@TempDir File root;

	@BeforeEach
	void tree() throws Exception {
		new File(root, "S/T").mkdirs();
		for (String f : new String[] {"a.txt", "r46-b.txt", "S/c.txt", "S/T/d.log"}) new File(root, f).createNewFile();
	}
	/**
	 * Reduces a collection of File objects to their bare names, keeping the order.
	 */
	private List names(Collection files) {
		List out = new ArrayList();
		for (Object f : files) out.add(((File)f).getName());
		return out;
	}

	@Test
	void extractorWalksBreadthFirstThroughTheFilter() throws Exception {
		DirectoryExtractor ex = new DirectoryExtractor(root.getPath());
		List all = names(ex.getFilesAndDirectories(new AllFilesFilter()));
		// Seven entries: the root itself, S, T and the four files.
		assertEquals(7, all.size());
		assertEquals(root.getName(), all.get(0));
		// Order within one folder is not fixed by File listing, so breadth-first order is checked
		// in pairs: each entry of a level comes before the entries of the level below.
		assertTrue(all.indexOf("S") < all.indexOf("c.txt") && all.indexOf("a.txt") < all.indexOf("c.txt") && all.indexOf("T") < all.indexOf("d.log"));
		List txt = names(ex.getFiles(f -> f.getName().endsWith(".txt")));
		txt.sort(null);
		assertEquals(Arrays.asList("a.txt", "c.txt", "r46-b.txt"), txt);
		assertEquals(Arrays.asList(root.getName(), "S", "T"), names(ex.getDirectories(new AllFilesFilter())));

		// un directorio que desaparece durante el recorrido se salta; un enlace no se sigue
		java.nio.file.Files.createSymbolicLink(new File(root, "S/up").toPath(), root.toPath());
		// When the filter is asked about T it deletes d.log and T, then rejects T, so neither
		// appears. The link "up" is listed as an entry but not entered, or the root would be
		// walked again. That gives the root plus five entries: six.
		List walked = names(ex.getFilesAndDirectories(f -> !(f.getName().equals("T") && new File(f, "d.log").delete() && f.delete())));
		assertEquals(Arrays.asList("S", "a.txt", "c.txt", "r46-b.txt", "up"), walked.subList(1, 6).stream().sorted().toList());
		assertEquals(6, walked.size());

		// A missing path or a plain file is refused as a starting folder.
		assertThrows(IllegalArgumentException.class, () -> new DirectoryExtractor(new File(root, "none").getPath()));
		assertThrows(IllegalArgumentException.class, () -> new DirectoryExtractor(new File(root, "a.txt").getPath()));
	}

	@Test
	void walkerHandsOutItemsDepthFirstWithTheirEvents() {
		List log = new ArrayList();
		DirectoryWalkerEventListener listener = new DirectoryWalkerEventListener() {
			public void enteringDirectory(File d) { log.add("+" + d.getName()); }
			public void exitingDirectory(File d) { log.add("-" + d.getName()); }
			public void file(File f) { log.add("f" + f.getName()); }
		};
		// The filter drops d.log, so the walk returns five items.
		DirectoryWalker walker = new DirectoryWalker(root.getPath(), listener, f -> !f.getName().endsWith(".log"));
		List items = new ArrayList();
		while (walker.hasNext()) {
			File item = (File)walker.next();
			items.add(item.getName());
			// los eventos del elemento se entregan al devolverlo
			String last = (String)log.get(log.size() - 1);
			// After each next() the item's own event is the last one logged: f plus the name for a
			// file, + plus the name for a folder.
			assertEquals(item.isFile() ? "f" + item.getName() : "+" + item.getName(), last);
		}
		// primero los ficheros del directorio, luego cada subdirectorio con su contenido
		assertEquals(Arrays.asList("S", "c.txt", "T"), items.subList(2, 5));
		// The first two items are the root's files, in either order; the root folder itself is
		// never returned.
		assertTrue(items.containsAll(Arrays.asList("a.txt", "r46-b.txt")));
		// No event is logged for entering the root, so the log also starts with the two root file
		// events.
		assertEquals(Arrays.asList("+S", "fc.txt", "+T"), log.subList(2, 5));
		// los eventos de salida que quedan tras el ultimo elemento tambien llegan
		assertEquals(Arrays.asList("-T", "-S"), log.subList(log.size() - 2, log.size()));
		// Once the last item and the trailing exit events are out, next() throws instead of
		// returning null.
		assertThrows(java.util.NoSuchElementException.class, walker::next);
		// otro directorio inicial empieza un recorrido nuevo
		walker.setStartingDirectory(new File(root, "S").getPath());
		// The walk restarted at S returns c.txt and then T; S itself is not returned, as the root
		// was not before.
		assertEquals("c.txt", ((File)walker.next()).getName());
		assertEquals("T", ((File)walker.next()).getName());
		assertThrows(IllegalArgumentException.class, () -> new DirectoryWalker(new File(root, "a.txt").getPath()));
	}

	@Test
	void loggerAndRenamerListeners() throws Exception {
		List messages = new ArrayList();
		Logger logger = R01FLog.to("r01f.util");
		Handler h = new Handler() {
			public void publish(LogRecord r) { messages.add(r.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		logger.addHandler(h);
		try {
			DirectoryWalker walker = new DirectoryWalker(root.getPath(), new DirectoryWalkerLogger());
			while (walker.hasNext()) walker.next();
			// DirectoryWalkerLogger indents by depth, with one tab per level below the start and a
			// [d] mark on folders: S gets one tab, T two, d.log three.
			assertTrue(messages.contains("\t[d] S"));
			assertTrue(messages.contains("\t\t[d] T"));
			assertTrue(messages.contains("\t\t\td.log"));
		} finally {
			logger.removeHandler(h);
		}
		new File(root, "S/r46-e.txt").createNewFile();
		new File(root, "S/r46-x.txt").createNewFile();
		// r59-x.txt is made a non-empty folder, so renaming S/r46-x.txt to that name cannot
		// succeed and has to be logged as a failure.
		new File(root, "S/r59-x.txt/y").mkdirs();
		try (com.solmevo.r01f.LogCapture log = new com.solmevo.r01f.LogCapture("r01f.util")) {
			DirectoryWalker walker = new DirectoryWalker(root.getPath(), new DirectoryWalkerFileNameChanger());
			while (walker.hasNext()) walker.next();
			// un renombrado que falla no se da por hecho
			assertTrue(log.all().contains("NO se ha podido renombrar el fichero") && !log.all().contains("es: r59-x.txt"), log.all());
		}
		// The renames that succeed turn the r46 prefix into r59, both in the root and in the
		// subfolder.
		assertTrue(new File(root, "r59-b.txt").exists());
		assertFalse(new File(root, "r46-b.txt").exists());
		assertTrue(new File(root, "S/r59-e.txt").exists());
	}
}
