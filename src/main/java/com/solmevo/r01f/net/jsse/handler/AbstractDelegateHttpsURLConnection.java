package com.solmevo.r01f.net.jsse.handler;

import java.io.IOException;
import java.net.URL;

/**
 * Base de las conexiones https delegadas: la del JDK (sun.net.www.protocol.https)
 */
abstract class AbstractDelegateHttpsURLConnection
	 extends sun.net.www.protocol.https.AbstractDelegateHttpsURLConnection {

	protected AbstractDelegateHttpsURLConnection(final URL url, final sun.net.www.protocol.http.Handler handler) throws IOException {
		super(url, handler);
	}
}
