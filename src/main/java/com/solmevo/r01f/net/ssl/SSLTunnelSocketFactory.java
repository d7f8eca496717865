package com.solmevo.r01f.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Base64;

import javax.net.ssl.SSLSocketFactory;

/**
 * Factoria de sockets SSL a traves de un tunel abierto en un proxy http con CONNECT
 * (con la cabecera Proxy-Authorization si se indican usuario y password)
 */
public class SSLTunnelSocketFactory
	 extends SSLSocketFactory {

	private final String _tunnelHost;
	private final int _tunnelPort;
	private final String _proxyUser;
	private final String _proxyPW;
	private final SSLSocketFactory _factory = (SSLSocketFactory)SSLSocketFactory.getDefault();

	public SSLTunnelSocketFactory(final String proxyHost, final String proxyPort,
								  final String proxyUser, final String proxyPW) {
		_tunnelHost = proxyHost;
		_tunnelPort = Integer.parseInt(proxyPort);
		_proxyUser = proxyUser;
		_proxyPW = proxyPW;
	}
	/**
	 * Socket sin conectar: al conectarlo se conecta al proxy y abre el tunel hasta el destino
	 */
	@Override
	public Socket createSocket() {
		return new Socket() {
			@Override
			public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
				super.connect(new InetSocketAddress(_tunnelHost, _tunnelPort), timeout);
				InetSocketAddress target = (InetSocketAddress)endpoint;
				_doTunnelHandshake(this, target.getHostString(), target.getPort());
			}
		};
	}
	/**
	 * Establece SSL sobre el socket (ya tunelado); sin socket se abre el tunel
	 */
	@Override
	public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
		Socket tunnel = s;
		if (tunnel == null) {
			tunnel = new Socket(_tunnelHost, _tunnelPort);
			_doTunnelHandshake(tunnel, host, port);
		}
		return _factory.createSocket(tunnel, host, port, autoClose);
	}
	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		return createSocket(null, host, port, true);
	}
	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
		return createSocket(host, port);
	}
	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return createSocket(host.getHostName(), port);
	}
	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		return createSocket(address.getHostName(), port);
	}
	@Override
	public String[] getDefaultCipherSuites() {
		return _factory.getDefaultCipherSuites();
	}
	@Override
	public String[] getSupportedCipherSuites() {
		return _factory.getSupportedCipherSuites();
	}
	/**
	 * Pide al proxy el tunel (CONNECT host:port) y comprueba que lo concede (respuesta 200)
	 */
	private void _doTunnelHandshake(final Socket tunnel, final String host, final int port) throws IOException {
		StringBuffer msg = new StringBuffer("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
		if (_proxyUser != null && _proxyPW != null) {
			msg.append("Proxy-Authorization: Basic ")
			   .append(Base64.getEncoder().encodeToString((_proxyUser + ":" + _proxyPW).getBytes()))
			   .append("\r\n");
		}
		msg.append("\r\n");
		OutputStream out = tunnel.getOutputStream();
		out.write(msg.toString().getBytes("ISO-8859-1"));
		out.flush();

		// Leer la cabecera de la respuesta hasta la linea en blanco
		InputStream in = tunnel.getInputStream();
		StringBuffer reply = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			reply.append((char)c);
			if (reply.length() >= 4 && reply.substring(reply.length() - 4).equals("\r\n\r\n")) break;
		}
		String statusLine = reply.toString().split("\r\n")[0];
		if (!statusLine.matches("HTTP/\\d\\.\\d 200.*")) {
			tunnel.close();
			throw new IOException("No se ha podido abrir el tunel a traves del proxy " + _tunnelHost + ":" + _tunnelPort
								  + ". El proxy responde: " + statusLine);
		}
	}
}
