/*
 * Sends requests over TLS to the local https echo server, both directly and through the local
 * proxy's CONNECT tunnel. LocalServers.https generates a keystore in the class's temporary
 * directory and makes the whole JVM trust it, so the server must exist before any request. Replies
 * and recorded requests are checked the same way as in HttpClientTest, whose read helper is
 * reused.
 */
package com.solmevo.r01f.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

/**
 * Peticiones https a un servidor local, directas y por el tunel CONNECT de un proxy local
 */
class HttpsRequestTest {
	@TempDir static File tmp;
	static HttpsServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = LocalServers.https(tmp);
		base = "https://127.0.0.1:" + server.getAddress().getPort();
	}
	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void directHttps() throws Exception {
		HttpsRequest request = new HttpsRequest(base + "/s");
		request.putParameter("a", "1");
		assertEquals("OK GET", HttpClientTest.read(request.sendUsingGet()));
		// The parameter goes into the query of the GET.
		assertTrue(LocalServers.lastRequest.startsWith("GET /s?a=1\n"), LocalServers.lastRequest);

		Map params = new HashMap();
		params.put("b", "2");
		// An https URL given as one string is accepted, unlike https passed as a separate scheme.
		assertEquals("OK POST", HttpClientTest.read(new HttpClient(base + "/s", params).sendPostHttpCall()));
		assertTrue(LocalServers.lastRequest.endsWith("\n\nb=2"));
	}

	@Test
	void httpsThroughAProxyTunnel() throws Exception {
		LocalServers.Proxy proxy = new LocalServers.Proxy();
		try {
			HttpClient client = new HttpClient(base + "/tunel", new HashMap());
			client.setProxyHost("127.0.0.1", String.valueOf(proxy.port()));
			client.setProxyAuthorization("u", "p");
			assertEquals("OK GET", HttpClientTest.read(client.sendGetHttpCall()));
			String head = proxy.heads.get(0);
			// For https the proxy sees only CONNECT host:port with HTTP/1.0; the path travels
			// encrypted inside the tunnel and is not recorded.
			assertTrue(head.startsWith("CONNECT 127.0.0.1:" + server.getAddress().getPort() + " HTTP/1.0\r\n"), head);
			assertTrue(head.contains("Proxy-Authorization: Basic dTpw\r\n"), head);
		} finally {
			proxy.server.close();
		}
		// un proxy que no escucha: la conexion falla
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		// This constructor takes the proxy host and port as strings.
		HttpsRequest request = new HttpsRequest(base + "/x", "127.0.0.1", String.valueOf(closed.getLocalPort()));
		assertThrows(IOException.class, request::sendUsingGet);
	}
}
