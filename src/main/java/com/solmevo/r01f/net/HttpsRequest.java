/*
 * Builds HTTPS connections that can reach the target through a proxy tunnel. It picks JSSE classes
 * by reflection, using the JVM vendor string and the inherited jdkVersionHigher5 flag. setURL
 * binds the target URL to the handler returned by getURLStreamHandler, and getConnection opens it.
 * When proxyHost is set, getConnection finds a public setSSLSocketFactory method through
 * getSSLMethodByClassName or getCustomSSLMethod. It invokes that method with an
 * SSLTunnelSocketFactory built from the inherited proxy host, port, user and password. Failed
 * class, method or handler lookups surface as IOException.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.SSLSocketFactory;

/**
 * Clase de gestion de Conecciones Https
 */
public class HttpsRequest
extends BaseNetRequest {
	// ----------------------------------------------------------------------------------------------------
	//	Constantes
	// ----------------------------------------------------------------------------------------------------
	static boolean _streamHandlerSet  = false; 
	
	/**
	 * Names of connection classes whose public setSSLSocketFactory(SSLSocketFactory) is looked up
	 * by name; they are resolved only at call time with Class.forName, so a name absent from the
	 * classpath fails only on the path that needs it.
	 */
	static String _httpsDefaultClass = "javax.net.ssl.HttpsURLConnection";
	static String _httpsSunClass = "com.sun.net.ssl.HttpsURLConnection";
	static String _httpsIBMClass = "com.ibm.net.ssl.HttpsURLConnection";
	static String _httpsJdk15HiguerPatchClass = "com.solmevo.r01f.net.jsse.handler.HttpsURLConnectionImpl";
	
	/**
	 * Names of URLStreamHandler classes that getURLStreamHandler creates through their no-argument
	 * constructor; which one is used depends on the vendor string, proxyHost and
	 * jdkVersionHigher5.
	 */
	static String _sunURLHandler = "com.sun.net.ssl.internal.www.protocol.https.Handler";
	static String _ibmURLHandler = "com.ibm.net.ssl.internal.www.protocol.https.Handler";
	static String _jdk15HiguerPatchHandler = "com.solmevo.r01f.net.jsse.handler.Handler";
	static String _jdk15HiguerIbmURLHandler = "com.ibm.net.ssl.www2.protocol.https.Handler";
	
	// ----------------------------------------------------------------------------------------------------
	//	Constructores
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Constructor vacio
	 */
	public HttpsRequest() {
		
	}
	/** 
	 * Constructor por URL 
	 */
	public HttpsRequest(String inURLStr) throws MalformedURLException {
		super(inURLStr);
	}
	/**
	 * Constructor con parámetros para configurar el proxy
	 */
	public HttpsRequest(final String inURLStr,
							 final String proxyHost,
							 final String proxyPort) throws MalformedURLException {
		super(inURLStr,proxyHost,proxyPort);
	}
	// ----------------------------------------------------------------------------------------------------
	//	Métodos
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Set de la url
	 */
	@Override
	public void setURL(final String inURLStr) throws MalformedURLException {
		R01FLog.to("r01f.test").fine("Setting URL!");
		URLStreamHandler streamHandler;
		try { 
			// setURL may only throw MalformedURLException, so a handler lookup failure is
			// rewrapped with just its message; the original IOException survives only in the
			// printed stack trace.
			streamHandler = getURLStreamHandler(); 
		}catch (IOException e){ 
			e.printStackTrace();
			throw new MalformedURLException(e.getMessage());
		}
		
		// A null context makes inURLStr the whole address, and passing the handler means every
		// later openConnection on _targetURL goes through the chosen handler instead of the one
		// the JVM would pick for the scheme.
		_targetURL = new URL(null, inURLStr, streamHandler);
	}
	/**
	 * Establecer  la información de conección
	 */
	@Override
	public HttpURLConnection getConnection(final URL url) throws IOException {
		// Opened first with the URL's own handler; it is what is returned when there is no proxy,
		// and it is the object the older-JDK branches inspect and configure.
		URLConnection urlc = url.openConnection();

		if(proxyHost != null) {
			// On newer JDKs the URL is always rebuilt on the handler from getURLStreamHandler,
			// which with a proxy set is one of the two jdk15 handlers, and the factory is
			// installed through the _httpsJdk15HiguerPatchClass method that getCustomSSLMethod
			// returns in this case.
			if(jdkVersionHigher5) {
				URLStreamHandler streamHandler = getURLStreamHandler();
				// The spec is absolute, so the context URL adds nothing; the result is the same
				// address bound to the chosen handler, and urlc is left unused on this path.
				URL urlWrapped = new URL(url,url.toExternalForm(), streamHandler);
				URLConnection urlConnWrapped = urlWrapped.openConnection();
				Class[] argType = new Class[1]; 
				argType[0] = SSLSocketFactory.class;

				Object[] argValue = new Object[1]; 
				argValue[0] = new SSLTunnelSocketFactory(proxyHost, proxyPort, proxyUser, proxyPW);
				Method setSSLMethod = getCustomSSLMethod(argType);

				try { 
					// Method.invoke fails if urlConnWrapped is not an instance of the method's
					// declaring class; that, and any exception thrown inside setSSLSocketFactory,
					// becomes an IOException after all system properties are dumped to stderr.
					setSSLMethod.invoke(urlConnWrapped, argValue);
				}catch (Exception e){ 
					System.getProperties().list(System.err);
					throw new IOException("Error al establecer SSLTunnelSocketFactory : "+ e.getMessage());
				}
				R01FLog.to("r01f.test").info(":: HttpsRequest :: "+urlConnWrapped.getClass().getName());
				return (HttpURLConnection) urlConnWrapped;
			}else{
				// Older JDKs first try the connection as the URL's own handler made it: if its
				// class is a javax.net.ssl.HttpsURLConnection, or else a _httpsSunClass subtype,
				// the factory is set on urlc itself and execution falls through to return it.
				if (isHttpsDefaultClassInstance(urlc.getClass())){

					Class[] argType = new Class[1]; 
					argType[0] = SSLSocketFactory.class;

					Object[] argValue = new Object[1]; 
					argValue[0] = new SSLTunnelSocketFactory(proxyHost, proxyPort, proxyUser, proxyPW);
					// The method comes from the named class, not from urlc's class, so invoke
					// works on urlc only because the assignability test above passed.
					Method setSSLMethod = getSSLMethodByClassName(_httpsDefaultClass,argType);
					
					try { 
						setSSLMethod.invoke(urlc, argValue);
					}catch (Exception e){ 
						throw new IOException("Error al establecer SSLTunnelSocketFactory : "+ e.getMessage());
					} 	

				}else if(isSunClassInstance(urlc.getClass())){
					Class[] argType = new Class[1]; 
					argType[0] = SSLSocketFactory.class;

					Object[] argValue = new Object[1]; 
					argValue[0] = new SSLTunnelSocketFactory(proxyHost, proxyPort, proxyUser, proxyPW);
					Method setSSLMethod = getSSLMethodByClassName(_httpsSunClass,argType);

					try { 
						setSSLMethod.invoke(urlc, argValue);
					}catch (Exception e){ 
						System.getProperties().list(System.err);
						throw new IOException("Error al establecer SSLTunnelSocketFactory : "+_httpsSunClass + " of "+urlc.getClass().getName()+ e.getMessage());
					}
				}else{

					// Neither known type matched, so the URL is rebuilt on the vendor handler, and
					// getCustomSSLMethod, with jdkVersionHigher5 false here, picks the vendor
					// connection class or falls back to _httpsSunClass.
					URLStreamHandler streamHandler = getURLStreamHandler();

					URL urlWrapped = new URL(url,url.toExternalForm(), streamHandler);
					URLConnection urlConnWrapped = urlWrapped.openConnection();

					Class[] argType = new Class[1]; 
					argType[0] = SSLSocketFactory.class;

					Object[] argValue = new Object[1]; 
					argValue[0] = new SSLTunnelSocketFactory(proxyHost, proxyPort, proxyUser, proxyPW);
					Method setSSLMethod = getCustomSSLMethod(argType);

					try { 
						setSSLMethod.invoke(urlConnWrapped, argValue);
					}catch (Exception e){ 
						System.getProperties().list(System.err);
						throw new IOException("Error al establecer SSLTunnelSocketFactory : "+ e.getMessage());
					} 
					R01FLog.to("r01f.test").info(":: HttpsRequest :: "+urlConnWrapped.getClass().getName());
					return (HttpURLConnection) urlConnWrapped;


				} 
			}

		}
		R01FLog.to("r01f.test").info(":: HttpsRequest :: "+urlc.getClass().getName());
		// The cast throws ClassCastException if the handler's connection is not an
		// HttpURLConnection.
		return (HttpURLConnection) urlc;

	}
	/**
	 * ¿Es esta clase derivada de o la propia _httpsDefaultClass?
	 */
	private boolean isHttpsDefaultClassInstance(final Class classInstance){
		try {
			// Class.forName loads and initializes the named class; a missing class just means urlc
			// cannot be of that type, hence false rather than an error.
			Class httpsDefaultClass = Class.forName(_httpsDefaultClass);
			return httpsDefaultClass.isAssignableFrom(classInstance);
		}catch (ClassNotFoundException e) {
			return false;
		}
	}
	/**
	 * ¿Es esta clase derivada de o la propia _httpsSunClass?
	 */
	private boolean isSunClassInstance(final Class classInstance) {
		try {
			Class httpsDefaultClass = Class.forName(_httpsSunClass);
			return httpsDefaultClass.isAssignableFrom(classInstance);
		}catch (ClassNotFoundException e) {
			return false;
		}
	}
	@SuppressWarnings("unchecked")
	private Method getSSLMethodByClassName(final String className,final Class[] argType) throws IOException {
		Method m = null;
		try {
			// getMethod finds only public methods, inherited ones included, with exactly these
			// parameter types; each failure is printed and rethrown as IOException whose message
			// starts with the method name and className.
			m  = Class.forName(className).getMethod("setSSLSocketFactory", argType);
			
			
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new IOException("getSSLMethodByClassName"+"className:"+className + e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new IOException("getSSLMethodByClassName"+"className:"+className + e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IOException("getSSLMethodByClassName"+"className:"+className + e.getMessage());
		}
		return m;
	}
	@SuppressWarnings("unchecked")
	private Method getCustomSSLMethod(final Class[] argType) throws IOException {
		String szVendor = System.getProperty("java.vendor");

		try{
			// With a proxy on a newer JDK the vendor is ignored and the patch class is used;
			// otherwise the vendor decides, and a vendor matching neither test tries
			// _httpsSunClass and, if that lookup fails, reports the vendor instead.
			if(proxyHost != null) {
				if(jdkVersionHigher5) {
					return getSSLMethodByClassName(_httpsJdk15HiguerPatchClass,argType);
				}
			}
			if (-1<szVendor.indexOf("SUN")){
				return getSSLMethodByClassName(_httpsSunClass, argType);

			}else if (-1<szVendor.indexOf("IBM")){
				return getSSLMethodByClassName(_httpsIBMClass, argType);
			}else{
				try {
					return getSSLMethodByClassName(_httpsSunClass, argType);
				}catch (IOException e) {
					e.printStackTrace();
					System.getProperties().list(System.err);

					throw new IOException("JAVA VENDOR UNKNOWN!! :" + szVendor);
				} 

			}

		}catch (IOException e){ 
			throw e;
		}

	} 

	@SuppressWarnings("unchecked")	
	private URLStreamHandler getURLStreamHandler() throws IOException {
		String szVendor = System.getProperty("java.vendor");
		try{
			// Proxy on a newer JDK: a vendor containing IBM gets _jdk15HiguerIbmURLHandler, and
			// any other vendor gets the patch handler.
			if(proxyHost != null) {
				if(jdkVersionHigher5) {
					if (-1<szVendor.indexOf("IBM")){
						return (URLStreamHandler)Class.forName(_jdk15HiguerIbmURLHandler).newInstance();	
					}else{
						return (URLStreamHandler)Class.forName(_jdk15HiguerPatchHandler).newInstance();	
					}
					
				}
			}
			// Otherwise a vendor containing Sun gets _sunURLHandler, one containing IBM gets the
			// www2 handler on newer JDKs and _ibmURLHandler on older ones, and any other tries
			// _sunURLHandler. Example: proxy set, jdkVersionHigher5 false, vendor matching neither
			// test, _sunURLHandler absent: the ClassNotFoundException is caught inside, properties
			// are dumped to stderr, and the IOException names the vendor.
			if (-1<szVendor.indexOf("Sun")){
				return (URLStreamHandler)Class.forName(_sunURLHandler).newInstance();	
			}else if (-1<szVendor.indexOf("IBM")){
				if(jdkVersionHigher5) {
					return (URLStreamHandler)Class.forName(_jdk15HiguerIbmURLHandler).newInstance();	
				} else {
					return (URLStreamHandler)Class.forName(_ibmURLHandler).newInstance();	
				}
			}else{
				try {
					return (URLStreamHandler)Class.forName(_sunURLHandler).newInstance();	
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
					System.getProperties().list(System.err);

					throw new IOException("JAVA VENDOR UNKNOWN!! :" + szVendor);
				} 

			}

		}catch (InstantiationException e) {
		// Every reflective failure becomes an IOException carrying only the message; only the
		// instantiation case prints its stack trace.
		e.printStackTrace();throw new IOException(e.getMessage());
		}catch (IllegalAccessException e)
		{throw new IOException(e.getMessage());
		}catch (ClassNotFoundException e) 
		{throw new IOException(e.getMessage());
		} 

	}

}
