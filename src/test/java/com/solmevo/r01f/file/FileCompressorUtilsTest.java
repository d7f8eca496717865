/*
 * Round-trips zip archives through FileCompressorUtils: creating one with or without a header
 * folder, appending an entry from a stream, listing and extracting. It also checks that extraction
 * refuses entry names that climb out of the target folder and that listed times use a 24-hour
 * clock.
 */
package com.solmevo.r01f.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCompressorUtilsTest {
	@TempDir File tmp;

	@Test
	void createsListsExtractsAndAppends() throws Exception {
		File a = new File(tmp, "in/a.txt");
		a.getParentFile().mkdirs();
		Files.writeString(a.toPath(), "aaa");
		String zip = new File(tmp, "head.zip").getPath();
		// The header folder docs prefixes each entry, so in/a.txt is stored as docs/a.txt.
		FileCompressorUtils.createZipFile(zip, "docs", Arrays.asList(a.getPath()), "UTF-8");
		FileCompressorUtils.appendToZipFile(zip, "docs/b.txt", new ByteArrayInputStream("bb".getBytes()));
		// Once appending finishes, no head.tmp may be left beside the archive.
		assertFalse(new File(tmp, "head.tmp").exists());

		String listing = FileCompressorUtils.printContentsFromZipFile(zip).toString();
		assertTrue(listing.contains("docs/a.txt") && listing.contains("docs/b.txt"), listing);
		assertTrue(listing.contains("2 ficheros encontrados"), listing);

		File out = new File(tmp, "out");
		FileCompressorUtils.extractContentsFromZipFile(zip, out.getPath());
		assertEquals("aaa", Files.readString(new File(out, "docs/a.txt").toPath()));
		assertEquals("bb", Files.readString(new File(out, "docs/b.txt").toPath()));

		// sin directorio cabecera la entrada es la ruta tal cual
		String flat = new File(tmp, "flat.zip").getPath();
		FileCompressorUtils.createZipFile(flat, Arrays.asList(a.getPath()), "UTF-8");
		assertTrue(FileCompressorUtils.printContentsFromZipFile(flat).toString().contains(a.getPath()));
		// A missing archive does not throw; the listing carries the read error text instead.
		assertTrue(FileCompressorUtils.printContentsFromZipFile(new File(tmp, "none.zip").getPath()).toString().contains("Error al leer el fichero"));
	}

	@Test
	void refusesAnEntryOutsideTheTarget() throws Exception {
		File zip = new File(tmp, "evil.zip");
		try (ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new FileOutputStream(zip))) {
			// Joined with tmp/out, the name ../evil.txt resolves to tmp/evil.txt, one level above
			// the target.
			zos.putArchiveEntry(new ZipArchiveEntry("../evil.txt"));
			zos.write("x".getBytes());
			zos.closeArchiveEntry();
		}
		File out = new File(tmp, "out");
		out.mkdirs();
		java.io.IOException ex = assertThrows(java.io.IOException.class, () -> FileCompressorUtils.extractContentsFromZipFile(zip.getPath(), out.getPath()));
		assertTrue(ex.getMessage().contains("fuera de la ruta destino"));
		// Extraction fails with the error before writing anything outside the target folder.
		assertFalse(new File(tmp, "evil.txt").exists());
	}

	@Test
	void listsEntryTimesOnA24HourClock() throws Exception {
		File zip = new File(tmp, "late.zip");
		try (ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new FileOutputStream(zip))) {
			ZipArchiveEntry entry = new ZipArchiveEntry("tarde.txt");
			entry.setTime(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/02/2020 15:30").getTime());
			zos.putArchiveEntry(entry);
			zos.closeArchiveEntry();
		}
		// The entry time is 15:30, so the listing has to show hour 15 rather than 03.
		assertTrue(FileCompressorUtils.printContentsFromZipFile(zip.getPath()).toString().contains("01/02/2020 15:30"));
	}
}
