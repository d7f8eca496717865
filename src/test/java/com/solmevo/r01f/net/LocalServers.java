package com.solmevo.r01f.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Servidores locales (loopback) de las pruebas: http y https que devuelven lo que reciben,
 * y un proxy http con CONNECT que anota las cabeceras de cada peticion
 */
public class LocalServers {
	/** Ultima peticion recibida por el servidor de eco: metodo, uri, cabeceras y cuerpo */
	public static volatile String lastRequest;

	/**
	 * Builds "METHOD URI", then one "name: first value" line per header with the name lower-cased,
	 * then a blank line and the body. ISO-8859-1 maps every byte to one character, so encoded
	 * bodies are kept byte for byte.
	 */
	static void echo(HttpExchange ex) throws java.io.IOException {
		StringBuffer sb = new StringBuffer(ex.getRequestMethod()).append(' ').append(ex.getRequestURI()).append('\n');
		// Header order follows the server's header map, so tests use contains rather than
		// comparing the whole text.
		ex.getRequestHeaders().forEach((k, v) -> sb.append(k.toLowerCase()).append(": ").append(v.get(0)).append('\n'));
		sb.append('\n').append(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
		// Stored before replying, so the value is set by the time the client's call returns.
		lastRequest = sb.toString();
		byte[] out = ("OK " + ex.getRequestMethod()).getBytes();
		// The length is declared before the body is written; close ends the exchange.
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
	public static HttpServer http() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", LocalServers::echo);
		server.start();
		return server;
	}
	/**
	 * Servidor https con un almacen de claves de usar y tirar; el JVM pasa a confiar en el
	 */
	public static HttpsServer https(File dir) throws Exception {
		File ks = new File(dir, "test.jks");
		Process p = new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "t", "-dname", "CN=localhost",
				"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "JKS",
				"-keystore", ks.getPath(), "-storepass", "secreto", "-keypass", "secreto").inheritIO().start();
		p.waitFor();
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(new FileInputStream(ks), "secreto".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(store, "secreto".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		// The same store feeds the trust managers, so the self-signed certificate is trusted.
		tmf.init(store);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Both defaults change for the whole JVM, so every later TLS connection in the test run
		// uses this context.
		SSLContext.setDefault(ctx);
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", LocalServers::echo);
		server.start();
		return server;
	}

	/**
	 * Proxy http: CONNECT abre un tunel; cualquier otra peticion (url absoluta) se reenvia al destino
	 */
	public static class Proxy extends Thread {
		/**
		 * Bound to loopback on a free port with a backlog of 50.
		 */
		public final ServerSocket server;
		/** Cabecera de cada peticion recibida */
		public final List<String> heads = new CopyOnWriteArrayList<>();

		/**
		 * The thread starts in the constructor and is a daemon, so it never keeps the JVM alive.
		 */
		public Proxy() throws Exception {
			server = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
			setDaemon(true);
			start();
		}
		public int port() {
			return server.getLocalPort();
		}
		/**
		 * Each accepted client gets its own daemon thread. Any exception, including the one accept
		 * throws once the socket is closed, ends the loop.
		 */
		public void run() {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					Thread t = new Thread(() -> handle(client));
					t.setDaemon(true);
					t.start();
				} catch (Exception ex) {
					return;
				}
			}
		}
		/**
		 * Reads one byte at a time up to the blank line that ends the head, so body bytes stay
		 * unread in the stream. If the stream ends first, whatever was read is returned.
		 */
		private static String readHead(InputStream in) throws Exception {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				head.write(c);
				if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) break;
			}
			return head.toString("ISO-8859-1");
		}
		private void handle(Socket client) {
			try (client) {
				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				String head = readHead(in);
				heads.add(head);
				// The request line splits into method, target and version.
				String[] requestLine = head.split("\r\n")[0].split(" ");
				if (requestLine[0].equals("CONNECT")) {
					String[] target = requestLine[1].split(":");
					try (Socket remote = new Socket(target[0], Integer.parseInt(target[1]))) {
						// The client is told the tunnel is open before any bytes are relayed.
						out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
						out.flush();
						// A second thread copies server to client while this one copies client to
						// server. After the client side ends, join waits up to 5000 ms before the
						// sockets close.
						Thread back = new Thread(() -> { try { remote.getInputStream().transferTo(out); } catch (Exception e) { } });
						back.start();
						in.transferTo(remote.getOutputStream());
						back.join(5000);
					}
				} else {
					java.net.URL url = new java.net.URL(requestLine[1]);
					int length = 0;
					// The absolute URL is rewritten to path plus query, sent as HTTP/1.0.
					StringBuffer fwd = new StringBuffer(requestLine[0]).append(' ').append(url.getFile()).append(" HTTP/1.0\r\n");
					for (String line : head.substring(head.indexOf("\r\n") + 2).split("\r\n")) {
						// substring(15) skips "content-length:"; for "Content-Length: 3" the
						// length becomes 3, and exactly that many body bytes are read after the
						// head.
						if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
						// Only lines starting with "connection" are dropped; every other header
						// line, Proxy-Authorization included, is forwarded.
						if (line.contains(":") && !line.toLowerCase().startsWith("connection")) fwd.append(line).append("\r\n");
					}
					// Connection: close makes the server close after replying, so transferTo can
					// return.
					fwd.append("Connection: close\r\n\r\n");
					try (Socket remote = new Socket(url.getHost(), url.getPort())) {
						remote.getOutputStream().write(fwd.toString().getBytes("ISO-8859-1"));
						remote.getOutputStream().write(in.readNBytes(length));
						remote.getInputStream().transferTo(out);
					}
				}
			} catch (Exception ex) {
				// Errors are printed, and the client socket is still closed by the
				// try-with-resources.
				ex.printStackTrace();
			}
		}
	}
}
