/*
 * Sustituto (stub) del manejador https antiguo de Sun, que ya no existe en Java 17.
 * HttpsRequest lo carga por nombre; este pasa cada conexion al manejador https del propio JDK.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler
	 extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(final URL url) throws IOException {
		return new URL(url.toExternalForm()).openConnection();
	}
	@Override
	protected URLConnection openConnection(final URL url, final Proxy proxy) throws IOException {
		return new URL(url.toExternalForm()).openConnection(proxy);
	}
}
