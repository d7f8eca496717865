/*
 * Exercises HttpClient and HttpRequest against the local echo server from LocalServers. Each check
 * looks first at the reply "OK <method>" and then at LocalServers.lastRequest, the recorded
 * request line, lower-cased headers and body. The server is started once for the class and stopped
 * after all tests. Because lastRequest is a single static field, each assertion on it must come
 * right after its own call. The read and params helpers are shared with HttpsRequestTest.
 */
package com.solmevo.r01f.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Clientes http contra un servidor local (y un proxy local)
 */
class HttpClientTest {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = LocalServers.http();
		// Port 0 lets the OS choose a free port, so the base URL is built from the address
		// actually bound.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}
	@AfterAll
	static void stop() {
		server.stop(0);
	}
	/**
	 * Reads the whole reply and closes the stream through try-with-resources, decoding with the
	 * platform default charset.
	 */
	static String read(InputStream is) throws IOException {
		try (is) {
			return new String(is.readAllBytes());
		}
	}
	/**
	 * Alternating key/value arguments go into an insertion-ordered map, so query strings and
	 * bodies keep the order given; an odd count throws ArrayIndexOutOfBoundsException. Raw types
	 * let values be strings or streams.
	 */
	static Map params(Object... kv) {
		Map map = new LinkedHashMap();
		for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
		return map;
	}

	@Test
	void getPostAndPutWithEncodedParameters() throws Exception {
		// The parameters are appended to the existing query with &, and the space in the value is
		// sent as +.
		assertEquals("OK GET", read(new HttpClient(base + "/get?x=0", params("a", "1", "b", "ñ y")).sendGetHttpCall()));
		assertTrue(LocalServers.lastRequest.startsWith("GET /get?x=0&a=1&b=%F1+y\n"), LocalServers.lastRequest);

		// This URL has no scheme yet still reaches the server. The plain send is a form-encoded
		// POST, and the & inside a value is escaped as %26.
		assertEquals("OK POST", read(new HttpClient("127.0.0.1:" + server.getAddress().getPort() + "/post", params("a", "1", "b", "c&d")).sendHttpCall()));
		assertTrue(LocalServers.lastRequest.startsWith("POST /post\n"), LocalServers.lastRequest);
		assertTrue(LocalServers.lastRequest.contains("content-type: application/x-www-form-urlencoded\n"));
		assertTrue(LocalServers.lastRequest.endsWith("\n\na=1&b=c%26d"), LocalServers.lastRequest);

		// The three-argument constructor takes the scheme separately from the address.
		assertEquals("OK PUT", read(new HttpClient("http", base + "/put", params("a", "1")).sendPutHttpCall()));
		assertTrue(LocalServers.lastRequest.startsWith("PUT /put\n") && LocalServers.lastRequest.endsWith("\n\na=1"));
		// Giving https or ftp as the separate scheme is rejected with MalformedURLException.
		assertThrows(java.net.MalformedURLException.class, () -> new HttpClient("https", base));
		assertThrows(java.net.MalformedURLException.class, () -> new HttpClient("ftp", base));
	}

	@Test
	void multipartSendsFieldsAndFiles() throws Exception {
		// A stream value turns that parameter into a file part, while string values stay plain
		// form fields.
		HttpClient client = new HttpClient(base + "/multi", params("name", "valor", "doc", new ByteArrayInputStream("<a/>".getBytes())));
		client.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
		read(client.sendPostHttpCall());
		String body = LocalServers.lastRequest.substring(LocalServers.lastRequest.indexOf("\n\n") + 2);
		assertEquals("--*****\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nvalor\r\n"
				+ "--*****\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"doc.xml\"\r\n\r\n<a/>\r\n"
				+ "--*****--\r\n", body);

		// un stream cuyo available() no dice lo que queda se envia entero
		client = new HttpClient(base + "/multi", params("doc", new ByteArrayInputStream("<b/>".getBytes()) {
			public int available() { return 0; }
		}));
		client.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
		read(client.sendPostHttpCall());
		assertTrue(LocalServers.lastRequest.contains("filename=\"doc.xml\"\r\n\r\n<b/>\r\n"), LocalServers.lastRequest);
		// un parametro que no se puede escribir o leer es un error, no un cuerpo a medias
		client = new HttpClient(base + "/multi", params("n", Integer.valueOf(1)));
		client.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
		assertThrows(IOException.class, client::sendPostHttpCall);
		client = new HttpClient(base + "/multi", params("doc", new InputStream() {
			public int read() throws IOException { throw new IOException("disco"); }
		}));
		client.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
		assertThrows(IOException.class, client::sendPostHttpCall);
		// un parametro que ya tenia un stream se puede cambiar
		HttpRequest request = new HttpRequest(base + "/multi");
		request.putParameter("doc", new ByteArrayInputStream(new byte[0]));
		// Replacing a stream parameter with a string must not throw, and putParameter returns null
		// in this case.
		assertNull(request.putParameter("doc", "x"));
	}

	@Test
	void headersCookiesAndBasicAuthorization() throws Exception {
		HttpRequest request = new HttpRequest(base + "/h");
		request.setCookie("a", "1");
		request.setCookie("b", "2");
		request.setHeader("X-Test", "t");
		request.setURIAuthorization("u", "p");
		request.setSendMode(HttpRequest.HTTPCALL_PUT);
		// Setting PUT leaves the reported mode at POST.
		assertEquals(HttpRequest.HTTPCALL_POST, request.getSendMode());
		// sendUsingGet sends a GET whatever mode is stored.
		assertEquals("OK GET", read(request.sendUsingGet()));
		String req = LocalServers.lastRequest;
		// The echo server lower-cases header names. Both cookies arrive in one header joined by ";
		// ", and the Basic value is derived from the user and password set above.
		assertTrue(req.contains("cookie: a=1; b=2\n") && req.contains("x-test: t\n") && req.contains("authorization: Basic dTpw\n"), req);
	}

	@Test
	void connectionTimeout() throws Exception {
		HttpClient client = new HttpClient(base + "/t", params("a", "1"));
		client.setConnectionTimeout(5000);
		assertEquals("OK GET", read(client.sendGetHttpCall()));

		// Overriding getConnection with a 3000 ms sleep makes the 200 ms timeout expire before any
		// connection is opened.
		HttpRequest slow = new HttpRequest(base + "/t") {
			public HttpURLConnection getConnection(URL url) throws IOException {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return super.getConnection(url);
			}
		};
		slow.setTimeout(200);
		IOException ex = assertThrows(IOException.class, slow::sendUsingGet);
		// The error message must carry the configured timeout value.
		assertTrue(ex.getMessage().contains("en el tiempo especificado: 200"), ex.getMessage());
	}

	@Test
	void plainHttpThroughAProxy() throws Exception {
		LocalServers.Proxy proxy = new LocalServers.Proxy();
		try {
			HttpClient client = new HttpClient(base + "/p", params("a", "1"));
			// The proxy port is passed as a String.
			client.setProxyHost("127.0.0.1", String.valueOf(proxy.port()));
			client.setProxyAuthorization("u", "p");
			assertEquals("OK GET", read(client.sendGetHttpCall()));
			String head = proxy.heads.get(0);
			// Through a plain proxy, the request line carries the absolute URL, query included.
			assertTrue(head.startsWith("GET " + base + "/p?a=1 HTTP/1.1\r\n"), head);
			// Header name case is not fixed, so either spelling of Host is accepted.
			assertTrue(head.contains("\r\nhost: 127.0.0.1\r\n") || head.contains("\r\nHost: 127.0.0.1\r\n"), head);
			assertTrue(head.contains("Proxy-Authorization: Basic dTpw\r\n"), head);
			// sin -Dsun.net.http.allowRestrictedHeaders=true se avisa de que la cabecera Host se pierde
			String allow = System.clearProperty("sun.net.http.allowRestrictedHeaders");
			try (com.solmevo.r01f.LogCapture log = new com.solmevo.r01f.LogCapture("r01f.util")) {
				read(client.sendGetHttpCall());
				assertTrue(log.all().contains("7022056"), log.all());
			} finally {
				System.setProperty("sun.net.http.allowRestrictedHeaders", allow);
			}

			assertEquals("OK POST", read(client.sendPostHttpCall()));
			// Index 2 because the two GETs above recorded heads 0 and 1.
			assertTrue(proxy.heads.get(2).startsWith("POST " + base + "/p HTTP/1.1\r\n"));
			// lastRequest shows what the echo server received after the proxy forwarded the body.
			assertTrue(LocalServers.lastRequest.endsWith("\n\na=1"));
		} finally {
			// Closing the ServerSocket makes accept throw, which ends the proxy's loop.
			proxy.server.close();
		}
	}
}
