package com.solmevo.r01f.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

/**
 *  Clase para la gestión de peticiones a través del protocolo HTTP. 
 */

public class HttpClient {
	
	private static final int NETPROTOCOL_HTTP = 0;

	private static final int NETPROTOCOL_HTTPS = 1;

	private int _netProtocol = NETPROTOCOL_HTTP;

	private String _targetURL;
	
	private Map _parameters;
	
	/**
	 * The default of -1 is forwarded to BaseNetRequest, where it means the connection is obtained
	 * without a timeout.
	 */
	private long _timeout = -1;
	
	//Parameteros a insertar para el proxy
	private String _proxyHost = null;

	private String _proxyPort = null;

	private String _usrProxy = null;
	
	private String _pwdProxy = null;
	
	private String _contentType = null;
	
	public static String MULTIPART_FORM_DATA_FILES_CONTENT_TYPE =
 		"multipart/form-data;boundary=*****";
	
	/**
	 * Se crea un objeto <em>HttpClient</em> con la dirección de destino con
	 * valores por defecto.
	 * 
	 * @param inTargetURL
	 */
	public HttpClient(final String inTargetURL) {
		_targetURL = inTargetURL.trim();

		if ((!_targetURL.startsWith("http://") )
				&& (!_targetURL.startsWith("https://"))) {
			_targetURL = new StringBuffer("http://").append(_targetURL)
					.toString();
		}

		if (_targetURL.startsWith("http://")) {
			_netProtocol = NETPROTOCOL_HTTP;
		} else if (_targetURL.startsWith("https://")) {
			_netProtocol = NETPROTOCOL_HTTPS;
		}
	}

	/**
	 * Se crea un objeto <em>HttpClient</em> con la dirección de destino y el
	 * protocolo a utilizar.
	 * 
	 * @param inNetProtocol
	 *            el protocolo de transmisión (http o https)
	 * @param inTargetURL
	 *            la dirección destino
	 * @throws MalformedURLException
	 *             si el protocolo indicado no es válido
	 */
	public HttpClient(final String inNetProtocol, final String inTargetURL)
			throws MalformedURLException {
		// The protocol name is compared ignoring case. Anything other than http or https is
		// rejected.
		if (inNetProtocol.equalsIgnoreCase("http")) {
			_netProtocol = NETPROTOCOL_HTTP;
		} else if (inNetProtocol.equalsIgnoreCase("https")) {
			_netProtocol = NETPROTOCOL_HTTPS;
		} else {
			throw new MalformedURLException(
					"Solo se permiten los protocolos 'http' o 'https'");
		}

		_targetURL = inTargetURL.trim();
		// A missing scheme is taken from the requested protocol.
		if (!(_targetURL.startsWith("http://"))
				&& (!_targetURL.startsWith("https://"))) {
			if (_netProtocol == NETPROTOCOL_HTTP) {
				_targetURL = new StringBuffer("http://").append(_targetURL)
						.toString();
			} else if (_netProtocol == NETPROTOCOL_HTTPS) {
				_targetURL = new StringBuffer("https://").append(_targetURL)
						.toString();
			}
		}

		if (((_targetURL.startsWith("http://")) && (_netProtocol == NETPROTOCOL_HTTPS))
				|| ((_targetURL.startsWith("https://")) && (_netProtocol == NETPROTOCOL_HTTP)))
			throw new MalformedURLException(
					new StringBuffer(
							"El protocolo indicado en la llamada al constructro no coincide con el indicado en la url '")
							.append(_targetURL).append("'").toString());
	}

	/**
	 * Se crea un objeto <em>HttpClient</em> con la dirección de destino y el
	 * protocolo a utilizar y un mapa de parámetros.
	 * 
	 * @param inNetProtocol
	 *            el protocolo de transmisión (http o https)
	 * @param inTargetURL
	 *            la dirección destino
	 * @param inParameters
	 *            los parámetros a agregar en el envío
	 * @throws MalformedURLException
	 *             si el protocolo no es válido
	 */
	public HttpClient(final String inNetProtocol, final String inTargetURL,
			final Map inParameters) throws MalformedURLException {
		this(inNetProtocol, inTargetURL);
		// The map is kept by reference, so changes made before a send are included in that send.
		_parameters = inParameters;
	}

	/**
	 * Se crea un objeto <em>HttpClient</em> con la dirección de destino y un
	 * mapa de parámetros.
	 * 
	 * @param inTargetURL
	 *            la dirección destino
	 * @param inParameters
	 *            los parámetros a agregar en el envío
	 */
	public HttpClient(final String inTargetURL, final Map inParameters) {
		this(inTargetURL);
		_parameters = inParameters;
	}

	/**
	 * Método para ajustar el tiempo de espera a que el servidor de respuesta.
	 * 
	 * @param timeout
	 *            el timeout
	 */
	public void setConnectionTimeout(final long timeout) {
		_timeout = timeout;
	}

	/**
	 * Método para obtener el tiempo de espera configurado.
	 * 
	 * @return el timeout
	 */
	public long getConnectionTimeout() {
		return _timeout;
	}

	/**
	 * Método para configurar un <em>content-type</em> para el envío.
	 * @param contentType el content-type
	 */
	public void setContentType(final String contentType) {
		_contentType = contentType;
	}
	
	/**
	 * Método para abrir una llamada HTTP por defecto, que
	 * utilizará un método HTTP_POST.
	 * 
	 * @return contenido devuelto por el servidor destino
	 * @throws IOException
	 *             si se produce un error en el envío
	 */
	public InputStream sendHttpCall() throws IOException {
		// The default call uses POST.
		return _doHttpCall(HttpRequest.HTTPCALL_POST);
	}

	/**
	 * Método para abrir una llamada HTTP que utilizará el método
	 * de envío HTTP_GET.
	 * 
	 * @return contenido devuelto por el servidor destino
	 * @throws IOException
	 *             si se produce un error en el envío
	 */
	public InputStream sendGetHttpCall() throws IOException {
		return _doHttpCall(HttpRequest.HTTPCALL_GET);
	}

	/**
	 * Método para abrir una llamada HTTP que utilizará el método de
	 * envío HTTP_POST.
	 * 
	 * @return contenido devuelto por el servidor destino
	 * @throws IOException
	 *             si se produce un error en el envío
	 */
	public InputStream sendPostHttpCall() throws IOException {
		return _doHttpCall(HttpRequest.HTTPCALL_POST);
	}

	/**
	 * Método para abrir una llamada HTTP que utilizará el método de
	 * envío PUT. Se inserta en la llamada el content-type definido así
	 * como la colección de parámetros definida en parameters.
	 * 
	 * @return contenido devuelto por el servidor destino
	 * @throws IOException
	 *             si se produce un error en el envío
	 */
	public InputStream sendPutHttpCall() throws IOException {
		return _doHttpCall(HttpRequest.HTTPCALL_PUT);
	}

	/**
	 * Método para establecer los datos necesarios para usar un proxy en la
	 * llamada.
	 * @param proxy la dirección del proxy
	 * @param port el puerto del proxy
	 */
	public void setProxyHost(final String proxy, final String port) {
		_proxyHost = proxy;
		_proxyPort = port;
	}
	
	/**
	 * Método para establecer la autorización en una llamada cuando 
	 * existe un proxy.
	 * @param user
	 * @param password
	 */
	public void setProxyAuthorization(final String user, final String password) {
		_usrProxy = user;
		_pwdProxy = password;
	}

	/**
	 * Método para realizar la llamada con los parámetros configurados.
	 * 
	 * @param sendMode
	 *            el modo de envío (HTTPCALL_GET, HTTPCALL_POST o HTTPCALL_PUT)
	 * @return la respuesta del servidor externo desde donde se atiende la petición
	 * @throws IOException
	 *             si se produce un error en el envío
	 */
	private InputStream _doHttpCall(final int sendMode) throws IOException {
		// A new request object is built on every call, so headers and parameters are not carried
		// between calls.
		BaseNetRequest netRequest = null;
		
		if (_netProtocol == NETPROTOCOL_HTTP) {
			// The proxy is used only when both host and port are set.
			if (_proxyHost != null && _proxyPort != null) {
				netRequest = new HttpRequest(_targetURL,_proxyHost, _proxyPort);
			} else {
				netRequest = new HttpRequest(_targetURL);
			}
		} else if (_netProtocol == NETPROTOCOL_HTTPS) {
			if (_proxyHost != null && _proxyPort != null) {
				netRequest = new HttpsRequest(_targetURL, _proxyHost, _proxyPort);
			} else {
				netRequest = new HttpsRequest(_targetURL);			
			}
		}
		
		if (netRequest != null) {
			netRequest.setTimeout(_timeout);
			if (_contentType != null) {
				netRequest.setContenType(_contentType);
			}
			// Entries are copied as they are, so String and InputStream values keep their type.
			// Null values are skipped later when the body is built.
			if (_parameters != null) {
				final Iterator it = _parameters.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry me = (Map.Entry) it.next();
					netRequest.putParameter((String) me.getKey(), me.getValue());
				}
			}
			// Autenticación del proxy
			if (_usrProxy != null && _pwdProxy != null) {
				netRequest.setProxyAuthorization(_usrProxy, _pwdProxy);
			}

			if (sendMode == HttpRequest.HTTPCALL_GET) {
				return netRequest.sendUsingGet();
			} else if (sendMode == HttpRequest.HTTPCALL_POST) {
				return netRequest.sendUsingPost();
			} else if (sendMode == HttpRequest.HTTPCALL_PUT) {
				return netRequest.sendUsingPut();			
			}
		}
		// Reached only when the protocol or the send mode is unrecognised.
		return null;
	}
}
