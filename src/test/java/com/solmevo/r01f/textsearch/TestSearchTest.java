/*
 * Runs the TestSearch command-line program on a temporary tree and checks the log file it writes.
 * The log has one line per match of the pattern found inside markup tags. When the arguments are
 * incomplete the program logs the usage text instead.
 */
package com.solmevo.r01f.textsearch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solmevo.r01f.LogCapture;

class TestSearchTest {
	@TempDir File tmp;

	@Test
	void searchesInsideTheTagsOfAFolderOrAFile() throws Exception {
		// Only uno.htm and tres.htm lie inside tags; dos.htm sits between tags and is not
		// reported.
		File a = new File(tmp, "web/a.html");
		new File(tmp, "web/sub").mkdirs();
		Files.writeString(a.toPath(), "<a href='uno.htm'> dos.htm fuera </a><img src='tres.htm'>");
		Files.writeString(new File(tmp, "web/sub/b.html").toPath(), "<link href='cuatro.htm'/>");
		// c.txt fails the .*\.html filter, so its tag is not searched.
		Files.writeString(new File(tmp, "web/sub/c.txt").toPath(), "<x y='cinco.htm'>");
		String log = tmp + "/out.log";
		TestSearch.main(new String[] {"-patternRegExp=[a-z]+\\.htm", "-dir=" + tmp + "/web", "-fileFilterExpr=.*\\.html", "-logFile=" + log});
		List<String> lines = Files.readAllLines(new File(log).toPath());
		String aPath = a.getPath();
		// Each line holds the path with slashes replaced by bars, then the path, then the match,
		// joined by bars.
		assertTrue(lines.containsAll(Arrays.asList(aPath.replace('/', '|') + "|" + aPath + "|uno.htm",
				aPath.replace('/', '|') + "|" + aPath + "|tres.htm")), lines.toString());
		assertTrue(lines.stream().anyMatch(l -> l.endsWith("/sub/b.html|cuatro.htm")));
		assertEquals(3, lines.size());

		TestSearch.main(new String[] {"-patternRegExp=[a-z]+\\.htm", "-srcFile=" + aPath, "-logFile=" + log});
		// Two lines, not five, so a new run rewrites the log file.
		assertEquals(2, Files.readAllLines(new File(log).toPath()).size());
	}

	@Test
	void wrongParametersPrintTheUsage() {
		try (LogCapture log = new LogCapture("r01f.test")) {
			TestSearch.main(new String[] {"-srcFile=x"});
			assertTrue(log.all().contains("ERROR EN LOS PARAMETROS DE ENTRADA") && log.all().contains("-patternRegExp=<"), log.all());
			log.messages.clear();
			// A pattern without dir or srcFile still prints the usage.
			TestSearch.main(new String[] {"-patternRegExp=x", "-logFile=" + tmp + "/l.log"});
			assertTrue(log.all().contains("Utilizacion:"), log.all());
		}
	}
}
