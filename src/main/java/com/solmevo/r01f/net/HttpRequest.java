package com.solmevo.r01f.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <br/> extensi?n de la clase <code>BaseNetRequest</code> encargada de
 * gestionar el env?o de informaci?n mediante el protocolo <em>HTTP</em>.
*/

public class HttpRequest extends BaseNetRequest {

	
	/** Crea un objeto para el env?o de informaci?n. */
	public HttpRequest() {
		// Leaves the target URL unset, so setURL must be called before sending.
		super();
	}

	/**
	 * Construcci?n de un objeto para el env?o de informaci?n, pasando la
	 * direcci?n de destino en formato string.
	 * 
	 * @param inURLStr
	 *            la direcci?n destinataria de la petici?n
	 * @throws MalformedURLException
	 *             si la direcci?n que se pasa como par?metro no es bien
	 *             formada seg?n las definiciones de <em>URL</em>
	 */
	public HttpRequest(final String inURLStr) throws MalformedURLException {
		super(inURLStr);
	}

	/**
	 * Construcci?n de un objeto para el env?o de informaci?n, pasando la
	 * direcci?n de destino en formato string.
	 * 
	 * @param inURLStr
	 *            la direcci?n destinataria de la petici?n
	 * @param proxyHost
	 *            la direccion IP del proxy a traves del cual debe hacerse la peticion
	 * @param proxyPort
	 *            el puerto del proxy            
	 * @throws MalformedURLException
	 *             si la direcci?n que se pasa como par?metro no es bien
	 *             formada seg?n las definiciones de <em>URL</em>
	 */
	public HttpRequest(final String inURLStr, final String proxyHost,
			final String proxyPort) throws MalformedURLException {
		// The proxy host and port are stored by the base class. It routes plain http targets
		// through the proxy and leaves https targets unchanged.
		super(inURLStr, proxyHost, proxyPort);
	}

	/**
	 * M?todo para obtener la conexi?n.
	 * 
	 * @param url
	 *            la direcci?n del destino
	 * @throws IOException
	 *             si se produce un error obteniendo la conexi?n
	 */
	public HttpURLConnection getConnection(final URL url) throws IOException {
		// openConnection does not connect yet, so headers and the method can still be set. The
		// cast fails with ClassCastException for URL schemes that do not yield an
		// HttpURLConnection.
		return (HttpURLConnection) url.openConnection();
	}
}
