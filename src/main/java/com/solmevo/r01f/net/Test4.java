/*
 * Sends an HTTP GET through a proxy by hand: the URL's host and port are the proxy's, and its file
 * part is the full target URL. Headers collect in the static _headers map through _setHeader and
 * setProxyAuthorization. _sendHeaders then copies them onto the connection. That order is
 * required, because URLConnection does not accept new request properties once getInputStream has
 * connected. The response is echoed by _doLog.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import java.util.Base64;

public class Test4 {
/////////////////////////////////////////////////////////////////////////////////////////
//	FIELDS
/////////////////////////////////////////////////////////////////////////////////////////	
	private static final String PROTOCOL = "http";
	/**
	 * Created on the first _setHeader call and never cleared, so headers stay for later calls in
	 * the same JVM; a repeated name replaces the earlier value.
	 */
	private static Map _headers = null;
/////////////////////////////////////////////////////////////////////////////////////////
// 	MAIN
/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] argv) throws NumberFormatException, IOException {
		String completeURL = "http://www.youth-portal.example/rss/eus/";
		String proxyPort = "8080";
		String proxyHost = "proxy.example";

		String proxyUser = "PROXY_USER";
		String proxyPwd = "PROXY_PASSWORD";
		
		URL url = new URL(PROTOCOL,proxyHost,Integer.parseInt(proxyPort),completeURL);
		System.out.println(new URL(completeURL).getHost());
		HttpURLConnection conx = _getConnection(url);
		// This only adds a header to the static map; the connection is not touched until
		// _sendHeaders.
		setProxyAuthorization(proxyUser,proxyPwd);
		
		// The Host header names the target site, because the connection's own host is the proxy.
		_setHeader("host", "www.youth-portal.example");
		_sendHeaders(conx);
		// The request is sent here, since getInputStream connects with the default GET method and
		// the headers already applied.
		InputStream is = conx.getInputStream();
		
		_doLog(is);
	}
/////////////////////////////////////////////////////////////////////////////////////////
// 	PRIVATE
/////////////////////////////////////////////////////////////////////////////////////////		
	private static HttpURLConnection _getConnection(final URL url) throws IOException {
		return (HttpURLConnection)url.openConnection();
	}
	
    /**
     * Sets the associated credentials to the HTTP request if 
     * needed
     */
	public static void setProxyAuthorization(final String name,final String password) {  
		//	  Set Proxy authorization if necessary
		if (name != null && password != null) {
			Base64.Encoder encoder = Base64.getEncoder();
			String authString = name + ":" + password;
			// For example, the name "u" and password "p" give "u:p", which encodes to "dTpw", so
			// the header is "Basic dTpw"; getBytes uses the platform default charset.
			String authStringEncoded = encoder.encodeToString(authString.getBytes());
			_setHeader("Proxy-Authorization", "Basic " + authStringEncoded);
		}
		
	}
    /**
     * Sets up the headers from the headers Map on
     * the URLConnection
     * @param conx the URLConnection
     */
	private static void _sendHeaders(final URLConnection conx) {
		// When no header was ever set, the map is null and the connection keeps its default
		// headers.
		if( _headers != null ){
			Iterator it = _headers.entrySet().iterator();
			while (it.hasNext() ){
				Map.Entry me = (Map.Entry) it.next();
				// Keys and values are cast to String, so every entry must hold Strings, or a
				// ClassCastException is thrown.
				conx.setRequestProperty((String) me.getKey(), (String) me.getValue());
			}
		}
	}		
    /**
     * Sets up a request header
     * @param name the name of the header
     * @param value the value for the header
     */
	private static void _setHeader(final String name, final String value) {
		if( _headers == null ) _headers = new HashMap();
		_headers.put(name, value);
	}
	/**
	 * Throws IOException on a null stream, echoes each line to stdout and the log, then closes the
	 * reader and logs the end marker.
	 */
	private static void _doLog(final InputStream is) throws IOException {		
		if (is==null) throw new IOException("InputStream null!!!");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String inputLine = null;
		System.out.println("Connection OK");
		R01FLog.to("r01f.test").fine("Connection OK");
		while ((inputLine = reader.readLine()) != null) {
			System.out.println(inputLine);
			R01FLog.to("r01f.test").fine(inputLine);
		}
		reader.close();
		R01FLog.to("r01f.test").fine("---Fin---");
	}
}
