/*
 * Manual test harness that sends HTTP and HTTPS requests, optionally through a proxy, and echoes
 * the response line by line to standard output and the "r01f.test" logger. main posts a parameter
 * map that holds both strings and an open file stream, as multipart form data, through HttpClient.
 * The private helpers do the same kind of call with HttpRequest or HttpsRequest, by GET or POST.
 * _testHTTClient first reads optional proxy settings from XMLProperties and applies them to the
 * client. Every path ends in the same read-and-log loop, either _doLog or an inline copy in main,
 * which throws IOException when no response stream came back.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Test3 {
/////////////////////////////////////////////////////////////////////////////////////////
// 	FIELDS
/////////////////////////////////////////////////////////////////////////////////////////
	private static String _fileSeparator = System.getProperty("file.separator");
/////////////////////////////////////////////////////////////////////////////////////////
// 	MAIN
/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] argv) throws Exception {
		String fileName = "D://datos//1294141106099.zip"; 
		
		// The file stream becomes a parameter value under "holderCertDataList", next to plain
		// String values, so the map has mixed value types.
		FileInputStream fis = new FileInputStream(fileName);
		
		String urlToPost = "http://203.0.113.6:8088/pruebas/ReceiveUpload.aspx";
		
		Map parametersToPost = new HashMap();
		parametersToPost.put("module","certGatewayDev");
		parametersToPost.put("function","multipleHolderCert");
		parametersToPost.put("holderCertDataList",fis);
		HttpClient httpClient = new HttpClient(urlToPost, parametersToPost);
		// The multipart content type is chosen after construction and before sendPostHttpCall, so
		// the call below is made with it.
		httpClient.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
		
		InputStream is = httpClient.sendPostHttpCall();
		// A null response is turned into an IOException here, so the reader below is never built
		// on null.
		if (is==null) throw new IOException("InputStream null!!!");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String inputLine = null;
		System.out.println("Connection OK");
		R01FLog.to("r01f.test").fine("Connection OK");
		try {
		// Each response line goes to standard output and is also logged at fine level, until
		// readLine returns null at end of stream.
		while ((inputLine = reader.readLine()) != null) {
			System.out.println(inputLine);
			R01FLog.to("r01f.test").fine(inputLine);
		}
		} finally {
		// Closing in finally releases the reader even when readLine throws partway through the
		// response.
		reader.close();
		}
		R01FLog.to("r01f.test").fine("---Fin---");
		System.out.println("Connection OK after while: Close");
	}
/////////////////////////////////////////////////////////////////////////////////////////
// 	PRIVATE
/////////////////////////////////////////////////////////////////////////////////////////
	private static void _test_HTTP_NOProxy(final String url) throws IOException {
		HttpRequest req = new HttpRequest(url);
		InputStream is = req.sendUsingGet();
		_doLog(is);
	}
	private static void _test_HTTPS_NOProxy(final String url) throws IOException {
		HttpsRequest req = new HttpsRequest(url,null,null);
		InputStream is = req.sendUsingGet();
		_doLog(is);
	}
	private static void _test_HTTP_Proxy(final String url,final String proxyHost,final String proxyPort,
						 	 final String proxyUser,final String proxyPwd) throws IOException {
		HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
		// Credentials are set only when both user and password are non-null; if either is null,
		// the proxy is used without authorization.
		if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
		req.setTimeout(200000L);
		R01FLog.to("r01f.test").fine("Hacer conexion. !!!!!!!.");
		InputStream is = req.sendUsingPost();
		_doLog(is);
	}
	public static void _test_HTTPS_Proxy(final String url,final String proxyHost,final String proxyPort,
						 	 final String proxyUser,final String proxyPwd) throws IOException {
		// javax.net.debug=all is the JSSE system property for full TLS debug output; it is set for
		// the whole JVM before the request is sent.
		System.setProperty("javax.net.debug", "all");
		HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);
		if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
		InputStream is = req.sendUsingPost();
		_doLog(is);
	}
	public static void _testHTTClient() throws IOException {
		String urlToPost = "https://www.savings-bank.example/";
		System.setProperty("javax.net.debug", "all");  
		Map parametersToPost = new HashMap();
		parametersToPost.put("PN","AON");
		parametersToPost.put("PE","1");
		parametersToPost.put("IDIOMA","02");
		parametersToPost.put("CANAL","I");
		parametersToPost.put("DEMO","0");
		parametersToPost.put("ENTORNO","1");
		HttpClient httpClient = new HttpClient(urlToPost, parametersToPost);
		
		String proxyHost = null;
		String proxyPort = null;
		String proxyUsr = null;
		String proxyPwd = null;
		
		// The proxy settings are read only when the proxy node exists. Without it, the request
		// is sent directly.
		if (XMLProperties.getPropertyNode("p12j","accesoEntidadFinanciera/proxy" ) != null) {
			// Only the value "true", in any letter case, turns the proxy on; any other value
			// leaves proxyHost and proxyPort null, and the post goes direct.
			String proxyRequired = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/@required");
			R01FLog.to("r01f.test").fine("proxyRequired =" + proxyRequired);
			if (proxyRequired.equalsIgnoreCase("true")) {
				R01FLog.to("r01f.test").fine("Proxy required");
				proxyHost = 	XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/host");
				proxyPort = 	XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/port");
				R01FLog.to("r01f.test").fine("proxyHost:" + proxyHost);
				R01FLog.to("r01f.test").fine("proxyPort:" + proxyPort);
				// Host and port are applied before the authorization check, so a proxy without
				// credentials is still used.
				httpClient.setProxyHost(proxyHost,proxyPort);
				
				// The authorization node is checked only inside the proxy-required branch;
				// credentials are never read when no proxy is used.
				if (XMLProperties.getPropertyNode("p12j","accesoEntidadFinanciera/proxy/authorization"  ) != null) {
					String  authorizationRequired = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/authorization/@required");
					if (authorizationRequired.equalsIgnoreCase("true")) {
						R01FLog.to("r01f.test").fine("Set!!!!");
						proxyUsr = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/authorization/usr");
						proxyPwd = XMLProperties.getProperty("p12j","accesoEntidadFinanciera/proxy/authorization/pwd");
						httpClient.setProxyAuthorization(proxyUsr,proxyPwd);
					}
				}
				
			}
	 	}
		
		// This is reached whether or not a proxy was configured.
		InputStream is = httpClient.sendPostHttpCall();
		_doLog(is);
	}
	/**
	 * Shared reader for every helper: it rejects a null stream, echoes each line to stdout and the
	 * log, and closes the reader in finally.
	 */
	private static void _doLog(final InputStream is) throws IOException {		
		if (is==null) throw new IOException("InputStream null!!!");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String inputLine = null;
		System.out.println("Connection OK");
		R01FLog.to("r01f.test").fine("Connection OK");
		try {
		while ((inputLine = reader.readLine()) != null) {
			System.out.println(inputLine);
			R01FLog.to("r01f.test").fine(inputLine);
		}
		} finally {
		reader.close();
		}
		R01FLog.to("r01f.test").fine("---Fin---");
		System.out.println("Connection OK after while: Close");
	}
	/**
	 * The same steps as _test_HTTP_Proxy: optional credentials, the same timeout, then a POST
	 * whose response goes to _doLog.
	 */
	private static void _test_HTTP_Proxy_POST(final String url,final String proxyHost,final String proxyPort,
			 	 final String proxyUser,final String proxyPwd) throws IOException {
		HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
		if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
		req.setTimeout(200000L);
		R01FLog.to("r01f.test").fine("Hacer conexion. !!!!!!!.");
		InputStream is = req.sendUsingPost();
		_doLog(is);
	}

}
