package com.solmevo.r01f.util;

import java.io.UnsupportedEncodingException;

/**
 * Codificacion de textos para urls (application/x-www-form-urlencoded)
 */
public abstract class URLEncoder {
	/**
	 * Codifica el texto con la codificacion de caracteres indicada
	 */
	public static String encode(final String str, final String encoding) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(str, encoding);
	}
}
