package com.solmevo.r01f.net.jsse.handler;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/*
    Delegate connection that takes its hostname verifier and SSL socket
    factory from a wrapped HttpsURLConnection
 */
class DelegateHttpsURLConnection extends AbstractDelegateHttpsURLConnection {

    /**
     * Connection that supplies the SSL settings
     */
	private HttpsURLConnection httpsURLConnection;
	@Override
	protected HostnameVerifier getHostnameVerifier() {
		// Both getters read the wrapped connection at call time, so later changes to its verifier
		// or factory are picked up.
		return httpsURLConnection.getHostnameVerifier();
	}
	@Override
	protected SSLSocketFactory getSSLSocketFactory() {
		return httpsURLConnection.getSSLSocketFactory();
	}
	DelegateHttpsURLConnection(URL url, sun.net.www.protocol.http.Handler handler,
	                                  HttpsURLConnection httpsurlconnection)
	                     throws IOException
	{
	    // The wrapped connection must be non-null, or both getters throw NullPointerException.
	    super (url, handler);
	    this.httpsURLConnection = httpsurlconnection;
	}
}
