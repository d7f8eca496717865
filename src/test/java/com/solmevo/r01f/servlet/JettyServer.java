/*
 * Embedded Jetty on a free loopback port with one session-enabled servlet context at "/". Tests
 * add filters and servlets to the context and then call start. get issues a plain GET without
 * following redirects and returns the status, body and Location header.
 */
package com.solmevo.r01f.servlet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty en un puerto libre de loopback para las pruebas de los servlets
 */
public class JettyServer {
	/**
	 * Port 0; the real port is read back only after start.
	 */
	public final Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
	public final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);

	public JettyServer() {
		context.setContextPath("/");
		server.setHandler(context);
	}
	public JettyServer start() throws Exception {
		server.start();
		return this;
	}
	public String url(String path) {
		// getURI is only meaningful once the server has started.
		return "http://127.0.0.1:" + server.getURI().getPort() + path;
	}
	/**
	 * GET: codigo de respuesta y cuerpo
	 */
	public String[] get(String path) throws Exception {
		// Returns {status, body, Location}, where Location is null when there is no redirect.
		HttpURLConnection conx = (HttpURLConnection)new URL(url(path)).openConnection();
		// Redirects are not followed, so a 302 and its Location stay visible.
		conx.setInstanceFollowRedirects(false);
		int code = conx.getResponseCode();
		// From 400 upward the body comes from the error stream; if that is null, the body is "".
		InputStream is = code < 400 ? conx.getInputStream() : conx.getErrorStream();
		String body = is == null ? "" : new String(is.readAllBytes(), "UTF-8");
		return new String[] {String.valueOf(code), body, conx.getHeaderField("Location")};
	}
}
