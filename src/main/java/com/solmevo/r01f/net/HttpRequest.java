package com.solmevo.r01f.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <br/> extensión de la clase <code>BaseNetRequest</code> encargada de
 * gestionar el envío de información mediante el protocolo <em>HTTP</em>.
*/

public class HttpRequest extends BaseNetRequest {

	
	/** Crea un objeto para el envío de información. */
	public HttpRequest() {
		// Leaves the target URL unset, so setURL must be called before sending.
		super();
	}

	/**
	 * Construcción de un objeto para el envío de información, pasando la
	 * dirección de destino en formato string.
	 * 
	 * @param inURLStr
	 *            la dirección destinataria de la petición
	 * @throws MalformedURLException
	 *             si la dirección que se pasa como parámetro no es bien
	 *             formada según las definiciones de <em>URL</em>
	 */
	public HttpRequest(final String inURLStr) throws MalformedURLException {
		super(inURLStr);
	}

	/**
	 * Construcción de un objeto para el envío de información, pasando la
	 * dirección de destino en formato string.
	 * 
	 * @param inURLStr
	 *            la dirección destinataria de la petición
	 * @param proxyHost
	 *            la direccion IP del proxy a traves del cual debe hacerse la peticion
	 * @param proxyPort
	 *            el puerto del proxy            
	 * @throws MalformedURLException
	 *             si la dirección que se pasa como parámetro no es bien
	 *             formada según las definiciones de <em>URL</em>
	 */
	public HttpRequest(final String inURLStr, final String proxyHost,
			final String proxyPort) throws MalformedURLException {
		// The proxy host and port are stored by the base class. It routes plain http targets
		// through the proxy and leaves https targets unchanged.
		super(inURLStr, proxyHost, proxyPort);
	}

	/**
	 * Método para obtener la conexión.
	 * 
	 * @param url
	 *            la dirección del destino
	 * @throws IOException
	 *             si se produce un error obteniendo la conexión
	 */
	public HttpURLConnection getConnection(final URL url) throws IOException {
		// openConnection does not connect yet, so headers and the method can still be set. The
		// cast fails with ClassCastException for URL schemes that do not yield an
		// HttpURLConnection.
		return (HttpURLConnection) url.openConnection();
	}
}
