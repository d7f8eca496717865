package com.solmevo.r01f.servlet.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Lee, part a part, una peticion multipart/form-data (se rechazan las peticiones mayores que maxSize)
 */
public class MultipartParser {
	private ServletInputStream _in;
	private String _boundary;
	private boolean _lastPart = false;
	private byte[] _buf = new byte[8192];

	public MultipartParser(final HttpServletRequest request, final int maxSize) throws IOException {
		String type = request.getContentType();
		if (type == null || !type.toLowerCase().startsWith("multipart/form-data"))
			throw new IOException("La peticion no es multipart/form-data");
		int boundaryPos = type.indexOf("boundary=");
		if (boundaryPos < 0) throw new IOException("La peticion multipart no indica el boundary");
		_boundary = "--" + type.substring(boundaryPos + 9).replace("\"", "").split(";")[0].trim();
		int length = request.getContentLength();
		if (length > maxSize)
			throw new IOException("El tamaño de la peticion (" + length + " bytes) supera el maximo permitido (" + maxSize + " bytes)");
		_in = new LimitedServletInputStream(request.getInputStream(), length < 0 ? maxSize : length);
		// Saltar hasta el primer boundary
		String line;
		do {
			line = _readLine();
			if (line == null) throw new IOException("No se encuentra el boundary de la peticion multipart");
		} while (!line.startsWith(_boundary));
	}
	/**
	 * Lee el siguiente part
	 * @return el part o null si no hay mas
	 */
	public Part readNextPart() throws IOException {
		if (_lastPart) return null;
		// Cabeceras
		String name = null;
		String fileName = null;
		String contentType = null;
		String line;
		while ((line = _readLine()) != null && line.length() > 0) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = _headerValue(line, "name");
				fileName = _headerValue(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				contentType = line.substring(13).trim();
			}
		}
		if (line == null) return null;
		// Contenido hasta la linea del siguiente boundary (una linea larga llega en varios trozos)
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		boolean lineStart = true;
		while (true) {
			int len = _in.readLine(_buf, 0, _buf.length);
			if (len == -1) throw new IOException("La peticion multipart no esta completa");
			String text = new String(_buf, 0, len, "ISO-8859-1");
			if (lineStart && text.startsWith(_boundary)) {
				_lastPart = text.startsWith(_boundary + "--");
				break;
			}
			content.write(_buf, 0, len);
			lineStart = _buf[len - 1] == '\n';
		}
		// el CRLF anterior al boundary no es del contenido
		byte[] bytes = content.toByteArray();
		int size = bytes.length >= 2 && bytes[bytes.length - 2] == '\r' && bytes[bytes.length - 1] == '\n' ? bytes.length - 2 : bytes.length;
		if (fileName == null) return new ParamPart(name, new String(bytes, 0, size, "ISO-8859-1"));
		// Solo el nombre del fichero, sin la ruta del cliente
		fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		return new FilePart(name, fileName, contentType, java.util.Arrays.copyOf(bytes, size));
	}
	/**
	 * Lee una linea de cabecera (sin el CRLF), null al final del stream
	 */
	private String _readLine() throws IOException {
		StringBuffer sb = new StringBuffer();
		int len;
		do {
			len = _in.readLine(_buf, 0, _buf.length);
			if (len == -1) return sb.length() > 0 ? sb.toString() : null;
			sb.append(new String(_buf, 0, len, "ISO-8859-1"));
		} while (sb.charAt(sb.length() - 1) != '\n');
		int end = sb.length() - 1;
		if (end > 0 && sb.charAt(end - 1) == '\r') end--;
		return sb.substring(0, end);
	}
	/**
	 * Valor de un atributo (name="valor") de una cabecera
	 */
	private static String _headerValue(final String header, final String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + attr + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}
}
