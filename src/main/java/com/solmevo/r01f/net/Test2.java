/*
 * Fetches one fixed HTTPS page by hand through a proxy tunnel and logs each of its lines, with
 * JSSE debug tracing on. main binds the URL to the URLStreamHandler that getURLStreamHandler picks
 * from the vendor string, then opens the connection. It installs an SSLTunnelSocketFactory built
 * from the public static proxy settings and then reads the response. Exceptions outside the stream
 * fetch end in main's outer catch, which logs them and prints their stack trace.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;
import javax.net.ssl.HttpsURLConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import java.util.Base64;

/**
 * Clase de test
 */
public class Test2 
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	//    Constantes
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static String proxyHost = "proxy.intranet.example";
	/**
	 * Public and mutable; main reads these when building the tunnel factory and the
	 * Proxy-Authorization value.
	 */
	public static String proxyPort = "8080";    				
	public static String proxyUser = "proxyuser";
	public static String proxyPW = "PROXY_PASSWORD";

	static String _httpsDefaultClass = "javax.net.ssl.HttpsURLConnection";
	static String _httpsSunClass = "com.sun.net.ssl.HttpsURLConnection";
	static String _httpsIBMClass = "com.ibm.net.ssl.HttpsURLConnection";
	static String _sunURLHandler = "com.sun.net.ssl.internal.www.protocol.https.Handler";
	static String _ibmURLHandler = "com.ibm.net.ssl.internal.www.protocol.https.Handler";

	///////////////////////////////////////////////////////////////////////////////////////////////
	//    MAIN
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void main(final String[] args) {
		try {
			System.setProperty("javax.net.debug","all");
			String urlst = "https://net.kutxa.net/";

			URLStreamHandler streamHandler;
			try { 
				streamHandler = getURLStreamHandler(); 
			}catch (IOException e){ 
				e.printStackTrace();
				throw new MalformedURLException(e.getMessage());
			}

			// With a null context the string is the whole address, and the given handler, not the
			// JVM's default for https, opens the connection.
			URL urlWrapped = new URL(null, urlst, streamHandler);
			URLConnection urlc = urlWrapped.openConnection();
			R01FLog.to("r01f.test").fine(urlc.getClass().getName());
			// proxyHost starts non-null, so the tunnel is installed unless another class clears
			// the public field.
			if(proxyHost != null) {
				// A connection of another type gets the tunnel through its own setSSLSocketFactory.
				if(urlc instanceof HttpsURLConnection) {
					R01FLog.to("r01f.test").fine("instanceof com.sun.net.ssl.HttpsURLConnection !!!!!!!!");
					((HttpsURLConnection)urlc).setSSLSocketFactory(new SSLTunnelSocketFactory(proxyHost, proxyPort, proxyUser, proxyPW));
				}
				else {
					R01FLog.to("r01f.test").fine("Default!!!!");
					// getMethod on the runtime class finds a public
					// setSSLSocketFactory(SSLSocketFactory), inherited ones included; if there is
					// none, NoSuchMethodException goes to the outer catch and nothing is read.
					urlc.getClass().getMethod("setSSLSocketFactory", new Class[] {javax.net.ssl.SSLSocketFactory.class}).invoke(urlc, new Object[] {new SSLTunnelSocketFactory(proxyHost, proxyPort, proxyUser, proxyPW)});
					R01FLog.to("r01f.test").fine("Otro");
				}
			}

			// Basic proxy credentials are "user:password" in Base64. For example, "a:b" encodes to
			// "YTpi", giving "Basic YTpi". getBytes uses the platform charset. Over https they go
			// only in the tunnel's CONNECT, never inside the encrypted request to the server.
			Base64.Encoder encoder = Base64.getEncoder();
			String authString = proxyUser + ":" + proxyPW;
			String authStringEncoded = encoder.encodeToString(authString.getBytes());
			if (!(urlc instanceof HttpsURLConnection)) urlc.setRequestProperty("Proxy-Authorization", "Basic " + authStringEncoded);

			// With doOutput false no body is written, and for an HTTP connection getInputStream
			// then sends the request as a GET.
			urlc.setDoOutput(false);
			urlc.setDoInput(true);
			urlc.setUseCaches(true);

			// A failed fetch is only logged: is then stays null, building the reader below throws
			// NullPointerException, and the outer catch logs Error!.
			InputStream is = null;
			try{
				is = urlc.getInputStream();
			}catch (Exception ex){
				R01FLog.to("r01f.test").fine("ERROR LECTURAA!!");
				ex.printStackTrace();
			}

			R01FLog.to("r01f.test").fine("Empezar a Leer!");
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String inputLine = null;
			R01FLog.to("r01f.test").fine("OK");
			try {
			// Each response line is passed to the r01f.test log through fine, one call per line,
			// until readLine returns null at end of stream.
			while ((inputLine = in.readLine()) != null){
				R01FLog.to("r01f.test").fine(inputLine);

			}
			} finally {
			// Closing the stream also releases the reader, also when a read fails.
			if (is != null) {
				is.close();
			}
			}

		} catch (Exception ex){
			R01FLog.to("r01f.test").fine("Error!");
			ex.printStackTrace();
		}
	} 



	@SuppressWarnings("unchecked")
	private static URLStreamHandler getURLStreamHandler() throws IOException {
		// The vendor alone decides: a vendor containing Sun gets _sunURLHandler, checked first,
		// one containing IBM gets _ibmURLHandler, and any other tries _sunURLHandler.
		String szVendor = System.getProperty("java.vendor");
		try{
			if (-1<szVendor.indexOf("Sun")){
				return (URLStreamHandler)Class.forName(_sunURLHandler).newInstance();	
			}
			if (-1<szVendor.indexOf("IBM")){
				return (URLStreamHandler)Class.forName(_ibmURLHandler).newInstance();	
			}
			try {
				return (URLStreamHandler)Class.forName(_sunURLHandler).newInstance();	
			}catch (ClassNotFoundException e) {
				System.getProperties().list(System.err);
				throw new IOException("JAVA VENDOR UNKNOWN!! :" + szVendor);
			}
		}catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}catch (IllegalAccessException e)
		{throw new IOException(e.getMessage());
		}catch (ClassNotFoundException e) 
		{throw new IOException(e.getMessage());
		} 

	}



}
