/*
 * Posts hand-built multipart requests to UploadServlet in an embedded Jetty and checks the result
 * of each digester named in the test properties. Results are checked as files on disk, as events
 * recorded by RecordingDigester, and as BLOB writes on a mocked JDBC connection that TestDriver
 * hands out. One server serves the whole class. Before each test the upload folder, the recorded
 * events and the connection counter are reset, so tests do not see each other's state.
 */
package com.solmevo.r01f.servlet.upload;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solmevo.r01f.servlet.JettyServer;
import com.solmevo.r01f.sql.TestDriver;

import oracle.sql.BLOB;

/**
 * UploadServlet en Jetty; digesters configurados en src/test/resources/r01fweb.properties.xml
 */
class UploadServletTest {
	/**
	 * Shared by all tests: started once in start and stopped in stop.
	 */
	static JettyServer jetty;
	static final File DIR = new File("target/upload-test");

	@BeforeAll
	static void start() throws Exception {
		jetty = new JettyServer();
		// /upload reads digesterID from each request, while /secured fixes it to recording and
		// requires the password secreto in the passwd field.
		jetty.context.addServlet(UploadServlet.class, "/upload").setInitParameter("appCode", "r01fweb");
		ServletHolder secured = jetty.context.addServlet(UploadServlet.class, "/secured");
		secured.setInitParameter("appCode", "r01fweb");
		secured.setInitParameter("digesterID", "recording");
		secured.setInitParameter("password", "secreto");
		jetty.start();
		// Loading the class runs its static block, which registers the driver for jdbc:r01ftest:
		// URLs.
		Class.forName(TestDriver.class.getName());
	}
	@AfterAll
	static void stop() throws Exception {
		jetty.server.stop();
	}
	@BeforeEach
	void clean() throws Exception {
		// Deleted and recreated so the rename-on-clash test starts from an empty folder.
		com.solmevo.r01f.file.FileUtils.delete(DIR);
		DIR.mkdirs();
		RecordingDigester.events.clear();
		TestDriver.connections = 0;
	}

	/** Parts: {nombre, valor} o {nombre, nombreFichero, tipo, contenido} */
	static String[] post(String path, String[]... parts) throws Exception {
		// The body uses boundary XyZ: each part opens with --XyZ and the body closes with --XyZ--,
		// matching the Content-Type header set below.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] p : parts) {
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"").getBytes());
			if (p.length == 2) body.write(("\r\n\r\n" + p[1] + "\r\n").getBytes());
			else body.write(("; filename=\"" + p[1] + "\"\r\nContent-Type: " + p[2] + "\r\n\r\n" + p[3] + "\r\n").getBytes());
		}
		body.write("--XyZ--\r\n".getBytes());
		HttpURLConnection conx = (HttpURLConnection)new URL(jetty.url(path)).openConnection();
		// Redirects are not followed, so a 302 and its Location header reach the test.
		conx.setInstanceFollowRedirects(false);
		conx.setDoOutput(true);
		conx.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = conx.getOutputStream()) {
			out.write(body.toByteArray());
		}
		int code = conx.getResponseCode();
		// For error codes the body is on the error stream, which can be null; the body is then an
		// empty string. The result holds the status code, the body and the Location header, which
		// may be null.
		java.io.InputStream is = code < 400 ? conx.getInputStream() : conx.getErrorStream();
		return new String[] {String.valueOf(code), is == null ? "" : new String(is.readAllBytes()), conx.getHeaderField("Location")};
	}

	@Test
	void savesUploadsToDiskRenamingOnAClash() throws Exception {
		// The client path C:\docs\a.txt is stored as a.txt, the name checked on disk below.
		String[] answer = post("/upload?digesterID=disk", new String[] {"file", "C:\\docs\\a.txt", "text/plain", "uno"});
		assertEquals("200", answer[0]);
		assertTrue(answer[1].contains("TransferenciaCorrecta"));
		// Same name again: the first file stays and the second is written as a1.txt.
		post("/upload?digesterID=disk", new String[] {"file", "a.txt", "text/plain", "dos"});
		assertEquals("uno", Files.readString(new File(DIR, "a.txt").toPath()));
		assertEquals("dos", Files.readString(new File(DIR, "a1.txt").toPath()));
	}

	@Test
	void handsParamsAndFilesToTheDigesterAndRedirects() throws Exception {
		String[] answer = post("/upload?digesterID=recording&uno=1", new String[] {"dos", "2"},
				new String[] {"f1", "a.txt", "text/plain", "aaa"}, new String[] {"f2", "b.png", "image/png", "bbb\r\nccc"});
		assertEquals("302", answer[0]);
		assertTrue(answer[2].endsWith("/ok.html"), answer[2]);
		// The query parameter uno comes before the body field dos, the CRLF inside the second file
		// survives, and finalize appears once, with the last file part.
		assertEquals("[config r01fweb x, param uno=1, param dos=2, file f1 a.txt text/plain aaa, "
				+ "file f2 b.png image/png bbb\r\nccc, finalize b.png]", RecordingDigester.events.toString());
		// una linea mas larga que el buffer de lectura, con el CR al final del primer trozo
		RecordingDigester.events.clear();
		// events.get(1) is the file event after config, and a length of prefix plus 8191 shows
		// that no byte is lost or added where the read is split.
		post("/upload?digesterID=recording", new String[] {"f", "l.txt", "text/plain", "x".repeat(8191)});
		assertEquals("file f l.txt text/plain ".length() + 8191, RecordingDigester.events.get(1).length());
	}

	@Test
	void refusesSizeMimeTypeAndPassword() throws Exception {
		// 30000 bytes are over the configured limit: the answer is 500 and no partial file is
		// left.
		assertEquals("500", post("/upload?digesterID=disk", new String[] {"file", "big.txt", "text/plain", "x".repeat(30000)})[0]);
		assertFalse(new File(DIR, "big.txt").exists());

		String[] answer = post("/upload?digesterID=disk", new String[] {"file", "a.exe", "application/x-msdownload", "MZ"});
		assertEquals("500", answer[0]);
		assertTrue(answer[1].contains("NO esta permitido"), answer[1]);

		// With the wrong password the request fails and finalize still runs.
		answer = post("/secured", new String[] {"passwd", "mala"}, new String[] {"file", "a.txt", "text/plain", "x"});
		assertEquals("500", answer[0]);
		assertTrue(answer[1].contains("La clave de acceso no es v"), answer[1]);
		assertTrue(RecordingDigester.events.contains("finalize a.txt"));
		// con la password mala el fichero no llega al digester
		assertFalse(RecordingDigester.events.toString().contains("file "), RecordingDigester.events.toString());
		assertEquals("302", post("/secured", new String[] {"passwd", "secreto"}, new String[] {"file", "a.txt", "text/plain", "x"})[0]);
		// el digester del parametro de inicio del servlet tambien limita los tipos mime
		assertTrue(post("/secured", new String[] {"passwd", "secreto"}, new String[] {"file", "a.exe", "application/x-msdownload", "MZ"})[1].contains("NO esta permitido"));
	}

	@Test
	void refusesBadConfigurations() throws Exception {
		// A GET with no digesterID in the query, and none set as an init parameter of /upload.
		assertTrue(jetty.get("/upload?x=1")[1].contains("No se ha recibido el parametro digesterID"));
		String[] unknown = post("/upload?digesterID=unknown", new String[] {"a", "b"});
		assertTrue(unknown[1].contains("class not found in r01fweb.properties"), unknown[1]);
		assertTrue(post("/upload?digesterID=badClass", new String[] {"a", "b"})[1].contains("ClassNotFoundException in UploadServlet"));
		assertTrue(post("/upload?digesterID=noDir", new String[] {"file", "a.txt", "text/plain", "x"})[1].contains("donde se van a guardar los ficheros"));
		String[] noOid = post("/upload?digesterID=db", new String[] {"file", "a.txt", "text/plain", "x"});
		assertTrue(noOid[1].contains("No se ha pasado el identificador del registro"), noOid[1]);
		assertTrue(post("/upload?digesterID=dbNoTable", new String[] {"OID", "1"}, new String[] {"file", "a.txt", "text/plain", "x"})[1]
				.contains("que define la tabla"));
		// Each configuration error is found before a connection is opened, so the counter reset in
		// clean stays at zero.
		assertEquals(0, TestDriver.connections);
	}

	@Test
	void dataBaseDigesterWritesTheBlobOfTheRow() throws Exception {
		Connection conx = mock(Connection.class);
		PreparedStatement select = mock(PreparedStatement.class);
		CallableStatement trim = mock(CallableStatement.class);
		ResultSet rs = mock(ResultSet.class);
		BLOB blob = mock(BLOB.class);
		ByteArrayOutputStream blobContent = new ByteArrayOutputStream();
		// Only this exact SQL text returns the statement mock; Mockito answers any other text with
		// null.
		when(conx.prepareStatement("SELECT DOC FROM DOCS WHERE ID=? FOR UPDATE")).thenReturn(select);
		when(conx.prepareCall(anyString())).thenReturn(trim);
		when(select.getResultSet()).thenReturn(rs);
		when(rs.next()).thenReturn(true);
		when(rs.getBlob("DOC")).thenReturn(blob);
		when(blob.getBinaryOutputStream()).thenReturn(blobContent);
		TestDriver.connection = conx;

		// The quoted OID reaches setString unchanged as the value bound to the placeholder.
		assertEquals("200", post("/upload?digesterID=db", new String[] {"OID", "42' OR '1'='1"}, new String[] {"file", "a.txt", "text/plain", "contenido"})[0]);
		assertEquals("contenido", blobContent.toString());
		verify(select).setString(1, "42' OR '1'='1");
		// 9 is the byte length of contenido, so the trim cuts the BLOB to the bytes just written.
		verify(conx).prepareCall("BEGIN DBMS_LOB.TRIM(?,9); END;");
		verify(trim).setBlob(1, blob);
		verify(conx).commit();
		verify(conx).close();

		// si falla la escritura del BLOB se cierra la conexion sin commit
		when(blob.getBinaryOutputStream()).thenReturn(new OutputStream() {
			public void write(int b) throws java.io.IOException { throw new java.io.IOException("ORA-1"); }
		});
		assertEquals("500", post("/upload?digesterID=db", new String[] {"OID", "7"}, new String[] {"file", "a.txt", "text/plain", "x"})[0]);
		verify(conx).rollback();
		// The counts include the first upload: one rollback, one more close, and still only the
		// first commit.
		verify(conx, times(2)).close();
		verify(conx, times(1)).commit();
	}
}
