package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.process.TimeoutController;
import com.solmevo.r01f.util.URLEncoder;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import java.util.Base64;

/**
 * <br/> clase encargada de enviar peticiones al servidor.
 */
public abstract class BaseNetRequest {

		
	/** Dirección destinataria de la petición */
	protected URL _targetURL = null;

	private Map _headers = null;

	private Map _parameters = null;

	/**
	 * Holds only HTTPCALL_POST or HTTPCALL_GET, because setSendMode stores any other value as
	 * POST. PUT is reachable only through sendUsingPut.
	 */
	private int _sendMode = HTTPCALL_POST;

	/**
	 * A value of -1 means the connection is obtained directly. Any other value, including 0, is
	 * passed to TimeoutController.
	 */
	private long _timeout = -1;	
		
	// Versión JDK
	private String jdkVersion = null;	
	/**
	 * True when the second dot-separated part of java.version is 5 or more. For example,
	 * "1.6.0_24" gives 6, so it is true. It stays false if that part is missing or is not a
	 * number.
	 */
	protected boolean jdkVersionHigher5 = false;
	
	public static final int HTTPCALL_POST = 0;

	public static final int HTTPCALL_GET = 1;
	
	public static final int HTTPCALL_PUT = 2;
	
	public static final String PROTOCOL = "http";

	// Variables para configuración de la conexión a través de Proxy
	protected String proxyHost = null;
	protected String proxyPort = null;
	protected String proxyUser = null;
	protected String proxyPW = null;
	protected String _contentType = null;
	
	/**
	 * The boundary "*****" must match the "--*****" markers that the multipart writers emit.
	 * _doRequest uses multipart only when the content type equals this exact string, ignoring
	 * case.
	 */
	public static String MULTIPART_FORM_DATA_FILES_CONTENT_TYPE =
	 		"multipart/form-data;boundary=*****";
	
	private static String _REQUEST_METHOD_PUT = "PUT";
	
	/**
	 * Leaves _targetURL null, so setURL must be called before any send.
	 */
	protected BaseNetRequest(){
		_obtainVersionInfo();
	}

	/**
	 * Construye un objeto de petición con la dirección que se pasa como
	 * parámetro.
	 * 
	 * @param inURLStr
	 *            la urlString de la la dirección destinataria de la petición
	 * @throws MalformedURLException
	 *             si la urlString que se pasa como parámetro no es una
	 *             dirección bien formada según el esquema de URLs
	 */
	public BaseNetRequest(final String inURLStr) throws MalformedURLException {
		_obtainVersionInfo();
		setURL(inURLStr);
	}

	/**
	 * Construye un objeto de petición con la dirección que se pasa como
	 * parámetro.
	 * 
	 * @param inURLStr
	 *            la urlString de la la dirección destinataria de la petición
	 *
	 * @param theProxyHost
	 *            la direccion IP del proxy a traves del cual debe hacerse la peticion
	 * @param theProxyPort
	 *            el puerto del proxy
	 * @throws MalformedURLException
	 *             si la urlString que se pasa como parámetro no es una
	 *             dirección bien formada según el esquema de URLs
	 */
	public BaseNetRequest(final String inURLStr, final String theProxyHost, final String theProxyPort) 
	throws MalformedURLException {
		_obtainVersionInfo();
		proxyHost = theProxyHost;
		proxyPort = theProxyPort;
		setURL(inURLStr);
	}

	/**
	 * Construye un objeto de petición con el objeto <code>URL</code> que se
	 * pasa como parámetro. Mediante el objeto <code>URL</code> se debe
	 * definir también el protocolo a usar en la petición.
	 * 
	 * @param inTargetURL
	 *            un objeto <code>java.net.URL</code> con la dirección de
	 *            destino
	 */
	public BaseNetRequest(final URL inTargetURL) {
		_obtainVersionInfo();
		_targetURL = inTargetURL;
	}

	/**
	 * Método Set de la dirección a la que se dirige la petición.
	 * 
	 * @param inURLStr
	 *            la dirección destinataria de la petición
	 * @throws MalformedURLException
	 *             si la dirección que se pasa como parámetro no es bien
	 *             formada según las definiciones de <em>URL</em>
	 */
	public void setURL(final String inURLStr) throws MalformedURLException {
		_targetURL = new URL(inURLStr);
	}

	/**
	 * Método de Set del modo de envío, <em>HTTP GET</em> o <em>HTTP POST</em>.
	 * 
	 * @param modeType
	 *            el modo establecido
	 * @return el modo anterior
	 */
	public int setSendMode(final int modeType) {
		// PUT and unknown values are stored as POST. The previous mode is returned either way.
		final int retValue = _sendMode;
		if ((modeType == HTTPCALL_GET) || (modeType == HTTPCALL_POST)) {
			_sendMode = modeType;
		} else {
			_sendMode = HTTPCALL_POST;
		}
		return retValue;
	}

	/**
	 * Método de Get del modo de envío configurado.
	 * 
	 * @return el modo de envío
	 */
	public int getSendMode() {
		return _sendMode;
	}

	/**
	 * Método para establecer el tiempo máximo (timeout) para obtener la
	 * conexión con el servidor. Si tiempo de espera a que el servidor responda
	 * es excedido se arroja una excepción.
	 * 
	 * @param newTimeout
	 *            el tiempo máximo de espera a la conexión con el servidor
	 */
	public void setTimeout(final long newTimeout) {
		_timeout = newTimeout;
	}

	/**
	 * Método para obtener el tiempo de espera para la conexión con el servidor.
	 * 
	 * @return el tiempo de espera para la conexión con el servidor
	 */
	public long getTimeout() {
		return _timeout;
	}

	/**
	 * Método para configurar un <em>content-type</em> para el envío.
	 * @param contentType el content-type
	 */
	public void setContenType(final String contentType) {
		_contentType = contentType;
	}

	/**
	 * Método encargado de enviar la información.
	 * 
	 * @return el <em>InputStream</em> proporcionado por el servidor
	 *         destinatario del envío
	 * @throws IOException
	 *             si se produce un error durante la comunicación.
	 */
	public InputStream send() throws IOException {
		return _doRequest(_sendMode);
	}

	/**
	 * Método encargado de enviar la información mediante el método
	 * <em>HTTP GET</em>.
	 * 
	 * @return el <em>InputStream</em> proporcionado por el servidor
	 *         destinatario del envío
	 * @throws IOException
	 *             si se produce un error durante la comunicación.
	 */
	public InputStream sendUsingGet() throws IOException {
		return _doRequest(HTTPCALL_GET);
	}

	/**
	 * Método encargado de enviar la información mediante el método
	 * <em>HTTP POST</em>.
	 * 
	 * @return el <em>InputStream</em> proporcionado por el servidor
	 *         destinatario del envío
	 * @throws IOException
	 *             si se produce un error durante la comunicación.
	 */
	public InputStream sendUsingPost() throws IOException {
		return _doRequest(HTTPCALL_POST);
	}

	/**
	 * Método encargado de enviar la información mediante el método
	 * <em>HTTP PUT</em>.
	 * 
	 * @return el <em>InputStream</em> proporcionado por el servidor
	 *         destinatario del envío
	 * @throws IOException
	 *             si se produce un error durante la comunicación.
	 */
	public InputStream sendUsingPut() throws IOException {
		return _doRequest(HTTPCALL_PUT);
	}

	/**
	 * Metodo para introducir un parámetro dentro de la llamada HTTP.
	 * Se usa un Object en el parámetro valor para permitir tanto el uso de Strings,
	 * como el de InputStreams, lo cual es necesario para permitir enviar
	 * ficheros por HTTP
	 * 
	 * @param name
	 *            nombre del parámetro
	 * @param value
	 *            valor del parámetro. Este valor puede ser un tipo String o un InputStream
	 * @return el valor anterior del parámetro en caso de que ya existiera un
	 *         parámetro con el mismo nombre, en caso contrario (o si no era un
	 *         String) se devuelve <em>null</em>
	 */
	public String putParameter(final String name, final Object value) {
		if (_parameters == null) {
			_parameters = new HashMap();
		}
		// A second put with the same name replaces the earlier value. Null values are kept but
		// skipped when the body is built.
		final Object previous = _parameters.put(name, value);
		return (previous instanceof String) ? (String) previous : null;
	}

	/**
	 * Método para introducir una cookie dentro de la cabecera HTTP
	 * 
	 * @param name
	 *            nombre de la cookie
	 * @param value
	 *            valor de la cookie
	 */
	public void setCookie(final String name, final String value) {
		if (_headers == null) {
			_headers = new HashMap();
		}
		// All cookies go into one Cookie header joined by "; ". For example, a=1 then b=2 gives
		// "a=1; b=2". Repeating a name adds it again rather than replacing it.
		final String existingCookies = (String) _headers.get("Cookie");
		if (existingCookies == null) {
			setHeader("Cookie", new StringBuffer().append(name).append("=")
					.append(value).toString());
		} else {
			setHeader("Cookie", new StringBuffer(existingCookies).append("; ")
					.append(name).append("=").append(value).toString());
		}
	}

	/**
	 * Método para introducir el user y el password para poder acceder a una
	 * uri que está protegida por autenticación de usuario y password.
	 * El user y password serán codificados en base 64.
	 * 
	 * @param name
	 *            nombre del usuario
	 * @param password
	 *            password
	 */
	public void setURIAuthorization(final String name, final String password) {
		final Base64.Encoder encoder = Base64.getEncoder();
		// Encoded as name:password using the platform default charset. A null argument is appended
		// as the text "null".
		final String authString = new StringBuffer().append(name).append(":").append(
				password).toString();
		final String authStringEncoded = encoder.encodeToString(authString.getBytes());
		this.setHeader("Authorization", new StringBuffer("Basic ").append(
				authStringEncoded).toString());
	}

	/**
	 * Método para introducir el user y el password para poder acceder a un host
	 * que está protegida por autenticación de usuario y password.
	 * El user y password serán codificados en base 64.
	 * 
	 * @param name
	 *            nombre del usuario
	 * @param password
	 *            password
	 */
	public void setProxyAuthorization(final String name, final String password) {
		// Both values are required. Otherwise no header is set and the stored proxy credentials
		// stay as they were.
		if (name != null && password != null) {
			proxyUser = name;
			proxyPW = password;
			final Base64.Encoder encoder = Base64.getEncoder();
			final String authString = new StringBuffer(name).append(":").append(
					password).toString();
			final String authStringEncoded = encoder.encodeToString(authString
					.getBytes());
			this.setHeader("Proxy-Authorization", new StringBuffer("Basic ")
					.append(authStringEncoded).toString());
		}
	}

	/**
	 * Método para obtener una nueva conexión.
	 * 
	 * @param url
	 *            la urlString de la dirección de destino
	 * @return un objeto (HttpConnection HttpsConnection) 
	 * @throws IOException
	 *             si se produce un error obteniendo la conexión
	 */
	public abstract HttpURLConnection getConnection(final URL url)
			throws IOException;

	/**
	 * Método para la invocación base de la llamada
	 * 
	 * @param sendMode
	 *            el modo de envío
	 * @return el <em>InputStream</em> proporcionado por el servidor destino
	 * @throws IOException
	 *             si se produce un error en el envío
	 */
	private InputStream _doRequest(final int sendMode) throws IOException {
		HttpURLConnection conx = null;
		URL url = null;
		
		if (sendMode == HTTPCALL_GET) {
			
			String completeURL = null;

			if (_getParameterString() == null || _getParameterString().equalsIgnoreCase("")) {
				completeURL = _targetURL.toExternalForm();
			} else {
				completeURL = _targetURL.toExternalForm();
				if (completeURL.indexOf("?") < 0) {
					completeURL = new StringBuffer(completeURL).append("?").toString();
				} else {
					completeURL = new StringBuffer(completeURL).append("&").toString();
				}
				completeURL = new StringBuffer(completeURL).append(_getParameterString()).toString();		 
				R01FLog.to("r01f.test").fine(new StringBuffer().append("completeURL: ").append(completeURL).toString());
			}
			
			R01FLog.to("r01f.test").fine("Proxy Logic _doRequest");
			// The parameters go in the query string of completeURL; the target URL's handler is kept.
			if (proxyHost == null) {
				url = new URL(_targetURL, completeURL);
			} else {
				// For plain http through a proxy, the connection goes to the proxy host and port,
				// with the whole target URL as the file part. https targets do not take this path.
				// proxyPort must parse as an int, or NumberFormatException is thrown.
				if (completeURL.startsWith("https")) {
					url = new URL(_targetURL, completeURL);
				} else {
					url = new URL(PROTOCOL, proxyHost, Integer.parseInt(proxyPort), completeURL);
				}
			}
		
			conx = _getConnection(url);
			if (conx == null) {
				throw new IOException(new StringBuffer(
			    "No se ha podido obtener una conexión con '").append(
			    _targetURL.toExternalForm()).append("'").toString());
			}
		
			conx.setDoInput(true);
			conx.setUseCaches(false);
			// Must run before _sendHeaders, because headers reach the connection only there.
			_setHostHeader(_targetURL.toExternalForm());

			_sendHeaders(conx);
			// getInputStream performs the request. The caller owns and must close the returned
			// stream.
			return conx.getInputStream();
		} else {

			if ((sendMode == HTTPCALL_POST) || (sendMode == HTTPCALL_PUT)) {
			
				if (proxyHost == null) {
					url = new URL(_targetURL.toExternalForm());
				} else {
					if (_targetURL.toExternalForm().startsWith("https")) {
						url = new URL(_targetURL.toExternalForm());					
					} else {
						url = new URL(PROTOCOL, proxyHost, Integer.parseInt(proxyPort), _targetURL.toExternalForm());
					}
				}
				conx = _getConnection(url);
				if (conx == null) {
					throw new IOException(new StringBuffer(
							"No se ha podido obtener una conexión con '").append(
							_targetURL.toExternalForm()).append("'").toString());
				}
				// With doOutput set, HttpURLConnection defaults to POST. PUT is set explicitly
				// below.
				conx.setDoOutput(true);
				conx.setDoInput(true);
				conx.setUseCaches(true);			
				
				// When no content type is configured, the body is form-urlencoded.
				if (_contentType == null) {
					conx.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
				} else {
					conx.setRequestProperty("Content-Type", _contentType);
				}
				
				if (sendMode == HTTPCALL_PUT) {
					conx.setRequestMethod(_REQUEST_METHOD_PUT);
				}
				
				// Every request property and the method must be set before getOutputStream. That
				// call connects, and later changes throw IllegalStateException.
				_setHostHeader(_targetURL.toExternalForm());
				_sendHeaders(conx);			
				DataOutputStream out = new DataOutputStream(conx.getOutputStream());
				// Only the exact multipart content type sends InputStream values. With any other
				// type, only String parameters are written and streams are dropped.
				if (_contentType != null && _contentType.equalsIgnoreCase(MULTIPART_FORM_DATA_FILES_CONTENT_TYPE)) {
					writeToDataOutputStream(out);
			    } else {
				    // writeBytes keeps only the low 8 bits of each char.
				    out.writeBytes(_getParameterString());
			    }			    
				out.flush();
				out.close();
				return conx.getInputStream();						
			}
		}
		// Reached only for a mode other than GET, POST or PUT, and no connection is opened.
		return null;
	}

	/**
	 * Acts only with a proxy and a non-https target. The parameter is the string form of the
	 * target URL. The JDK drops a user-set Host header unless the JVM starts with
	 * sun.net.http.allowRestrictedHeaders=true, so a severe log is written when that property is
	 * absent. The request still proceeds.
	 */
	private void _setHostHeader(String targetURLStr) throws MalformedURLException {
		// Ultimo paso, poner el HOST-HEADER con el destino real
		if (proxyHost != null) {
			if (!targetURLStr.startsWith("https")) {
				
				String destinationHost = (new URL(targetURLStr)).getHost();
				this.setHeader("host", destinationHost);
				
				// Version JDK (desde Java 9 la version ya no empieza por "1.")
				if (jdkVersionHigher5 || !jdkVersion.startsWith("1.")) {
					// Verificar si se ha configurado el Bug
					String restrictedHostsActivateProperty = System.getProperty("sun.net.http.allowRestrictedHeaders");
					boolean restrictedHostsActivate = false;
					if (restrictedHostsActivateProperty != null &&
							restrictedHostsActivateProperty.equalsIgnoreCase("true")) {
						restrictedHostsActivate = true;
					}
			
					if (!restrictedHostsActivate) {
					 	String msgBug = "  Bug : El siguiente Bug 7022056 registrado para versiones de Java >= 1.6.0_24 [ No ocurre en la versión 1.6.0_13]";
					 	msgBug = new StringBuffer(msgBug).append("\n No permite introducir una cabecera HOST Header: hay que activa la propiedad -Dsun.net.http.allowRestrictedHeaders=true [A nivel de VM . No System.setProperty]").toString();
				        msgBug = new StringBuffer(msgBug).append("\nEl Host Header es necesario para aquellas Hosts Destino que son Host Virtuales. Su no inclusión puede originar un Error 404").toString();
				 		msgBug = new StringBuffer(msgBug).append("\n Link del Bug: http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=7022056").toString();
				 		R01FLog.to("r01f.util").severe(new StringBuilder().append("[ Conexión HTTP vía Proxy ] Atención BUG 7022056 ]\n").append(msgBug).toString());			 		
				 	}
				}
			}
		} 			
	}
	
	/**
	 * Método privado encargado de intentar obtener una nueva conexión con el
	 * servidor.
	 * 
	 * @param url
	 *            la urlString de la dirección de destino
	 * @return un objeto de tipo <code>HttpConnection</code> o
	 *         <code>HttpsConnection</code>
	 * @throws IOException
	 *             si se produce un error obteniendo la conexión o ha sido
	 *             excedido el tiempo máximo para su obtención
	 */
	private HttpURLConnection _getConnection(final URL url) 
	throws IOException {
		
		HttpURLConnection conx = null;
		
		// Si no se especifica un timeout, obtener la conexión directamente
		if (_timeout == -1) {
			conx = getConnection(url);
		} else {
			// Obtener la conexión en una tarea controlada por el timeout
			try {
				// Inside doit, conx refers to the task's own field, not the local variable. That
				// is why the result is read back from task.conx after execute.
				final ObtainConnectionTask task = new ObtainConnectionTask() {
					public void doit() throws IOException {
						conx = getConnection(url);
					}
				};

				TimeoutController.execute(task, _timeout);
				conx = task.conx;
				// run() catches the IOException in the worker, and it is rethrown here in the
				// caller's thread.
				if (task.ioException != null)
					throw task.ioException;
			} catch (final TimeoutController.TimeoutException timeOutEx) {
				throw new IOException(new StringBuffer(
				"No se ha podido obtener la conexión con el host '")
				.append(url.toString()).append(
						"' en el tiempo especificado: ").append(_timeout)
						.append(" msg").toString());
			}
		}		
		return conx;
	}

	/**
	 * Método que permite establecer una propiedad en cabecera HTTP (request
	 * header).
	 * 
	 * @param name
	 *            nombre de la propiedad
	 * @param value
	 *            valor de la propiedad
	 */
	public void setHeader(final String name, final String value) {
		if (_headers == null) {
			_headers = new HashMap();
		}
		// Replaces any value with the same name. Names are compared case-sensitively, so "host"
		// and "Host" are separate entries.
		_headers.put(name, value);
	}

	/** Método privado para el envío de las propiedades. */
	private void _sendHeaders(final URLConnection conx) {
		if (_headers != null) {
			// Iteration order is unspecified. setRequestProperty replaces earlier values, so each
			// name is sent once.
			final Iterator it = _headers.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry me = (Map.Entry) it.next();
				conx.setRequestProperty((String) me.getKey(), (String) me
						.getValue());
			}
		}
	}

	/** Obtiene los parámetros concatenados con el separador '&'. */
	private String _getParameterString() {

		// Only String values are encoded, as name=value in ISO-8859-1 and separated by '&'. Null
		// and InputStream values are skipped. Returns "" when there are no parameters.
		try {

			if (_parameters == null) {

				return "";
			}
			final StringBuffer sb = new StringBuffer("");

			final Iterator it = _parameters.entrySet().iterator();

			while (it.hasNext()) {

				final Map.Entry me = (Map.Entry) it.next();

				final String paramName = (String) me.getKey();

				Object paramValue = me.getValue();

				if (paramValue == null) {
					continue;
				}
				//Comprobación de si el parametro es String. Si es String
				//se añade a la request; en otro caso se ignora

				if (paramValue instanceof String) {

					sb.append(URLEncoder.encode(paramName, "ISO-8859-1"));
					sb.append('=');

					sb.append(URLEncoder.encode(
							(String) paramValue, "ISO-8859-1"));

					if (it.hasNext()) {
						sb.append('&');
					}
				}
			}
			return sb.toString();
		} catch (final UnsupportedEncodingException ueEx) {
			// An unsupported charset yields an empty parameter string instead of an exception.
			return "";
		}
	}

	
	/**
	 * Writes each non-null parameter as a multipart part. InputStream values become file parts,
	 * and any other value is cast to String. The body ends with the closing marker "--*****--".
	 * Any error is printed and thrown as IOException, so no response is read for a broken body.
	 */
	public void writeToDataOutputStream(DataOutputStream dos) throws IOException {

		try {

			if (_parameters == null) {

				return;
			}

			final Iterator it = _parameters.entrySet().iterator();

			while (it.hasNext()) {

				final Map.Entry me = (Map.Entry) it.next();

				final String paramName = (String) me.getKey();

				Object paramValue = me.getValue();

				if (paramValue == null) {
					continue;
				}

				if(paramValue instanceof InputStream) {								
					// Los InputStream se envían como archivo
					writeFileToDataOutputStream(dos,paramName,(InputStream)paramValue);
				} else {
					writeParamToDataOutputStream(dos,paramName, (String) paramValue);
				}
			}
			dos.writeBytes("--*****" + "--" + "\r\n");			
		} catch (Exception ueEx) {
			ueEx.printStackTrace();
			throw new IOException("Error al escribir el cuerpo multipart: " + ueEx, ueEx);
		}
	}
	
	/**
	 * Writes one text part, using the value's bytes in the platform default charset. Reads are
	 * capped at 1024*1024 = 1048576 bytes per chunk.
	 */
	public static void writeParamToDataOutputStream(DataOutputStream dos,String name, String value)
		throws IOException
	{
		
		InputStream fileInputStream = null;
    
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		    
		int maxBufferSize = 1024*1024;

		try {
			fileInputStream = new ByteArrayInputStream(value.getBytes());
			
			dos.writeBytes(twoHyphens + boundary + lineEnd);
		    dos.writeBytes("Content-Disposition: form-data; name=\"" + name +"\"" + lineEnd);		    
		    dos.writeBytes(lineEnd);
		    		    
		    // For a ByteArrayInputStream, available() is the number of bytes not yet read.
		    int bytesAvailable = fileInputStream.available();
			
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			
			// read file and write it into form...
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			
			while (bytesRead > 0)
			{		
			    dos.write(buffer, 0, bufferSize);	
			    bytesAvailable = fileInputStream.available();	
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);	
			}
			dos.writeBytes(lineEnd);		    
						
		} catch (MalformedURLException ex) {

			System.out.println("From ServletCom CLIENT REQUEST:" + ex );
		} catch (IOException ioe) {

			System.out.println("From ServletCom CLIENT REQUEST:" + ioe );
			throw ioe;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ex) {					
				}
			}
		}
	}

	/**
	 * Writes one file part whose filename is the name plus ".xml". For example, "doc" gives
	 * "doc.xml", whatever the content. The stream is closed here, so the caller's stream is
	 * consumed.
	 */
	public static void writeFileToDataOutputStream(DataOutputStream dos,String name, InputStream fileInputStream)
		throws IOException
	{
	    String exsistingFileName = name + ".xml";
	    
	    String lineEnd = "\r\n";
	    String twoHyphens = "--";
	    String boundary =  "*****";

	    
	    int maxBufferSize = 1024*1024;

		try {
		    		    
			dos.writeBytes(twoHyphens + boundary + lineEnd);
		    dos.writeBytes("Content-Disposition: form-data; name=\"" + name +"\";" + " filename=\"" + exsistingFileName +"\"" + lineEnd);
		    dos.writeBytes(lineEnd);
		    		    
		    int bytesAvailable = fileInputStream.available();
			
			// available() puede dar menos de lo que queda: se lee hasta el final del stream
			int bufferSize = Math.max(Math.min(bytesAvailable, maxBufferSize), 8192);
			byte[] buffer = new byte[bufferSize];
			
			// read file and write it into form...
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			
			while (bytesRead != -1)
			{		
			    dos.write(buffer, 0, bytesRead);	
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);	
			}
		    dos.writeBytes(lineEnd);
						
		} catch (MalformedURLException ex) {

			System.out.println("From ServletCom CLIENT REQUEST:" + ex );
		} catch (IOException ioe) {

			System.out.println("From ServletCom CLIENT REQUEST:" + ioe );
			throw ioe;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ex) {					
				}
			}
		}
	}
	
	/**
	 * Fills jdkVersion and jdkVersionHigher5. Any parsing failure is ignored, and the flag stays
	 * false. From Java 9 on the second number is "0" or missing, so the flag stays false and
	 * HttpsRequest keeps its javax.net.ssl branch; _setHostHeader checks the version itself.
	 */
	private void _obtainVersionInfo() {
		
		try	 {
			// Calcular versión Java para el BUG referente al HOST HEADER

			jdkVersion = System.getProperty("java.version");
			final String[] versionCod = jdkVersion.split("\\.");
			final int versionNum = new Integer(versionCod[1]).intValue();
			
			if (versionNum >= 5)
				jdkVersionHigher5 = true;
			
		} catch (final Exception e) {;}		
	}
	
	/**
	 * Tarea Runnable para ser lanzada desde el controlador de período de espera
	 */
	abstract class ObtainConnectionTask implements Runnable {

		public HttpURLConnection conx;

		public IOException ioException;

		public abstract void doit() throws IOException;

		/**
		 * Only IOException is captured. Runtime exceptions escape run() and are not reported
		 * through ioException.
		 */
		public void run() {
		
			try {
				doit();
			} catch (final IOException ioEx) {
				ioException = ioEx;
			}
		}
	}
}
