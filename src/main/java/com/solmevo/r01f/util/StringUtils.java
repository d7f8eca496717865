package com.solmevo.r01f.util;

import java.util.Properties;

/**
 * Utilidades de tratamiento de cadenas
 */
public abstract class StringUtils {
	/**
	 * Comprueba si una cadena es nula o vacia
	 */
	public static boolean isEmptyString(final String str) {
		return str == null || str.length() == 0;
	}
	/**
	 * Comprueba si un StringBuffer es nulo o vacio
	 */
	public static boolean isEmptyStringBuffer(final StringBuffer sb) {
		return sb == null || sb.length() == 0;
	}
	/**
	 * Sustituye todas las apariciones literales de oldStr por newStr
	 */
	public static String replaceString(final String str, final String oldStr, final String newStr) {
		if (str == null || isEmptyString(oldStr)) return str;
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int pos;
		while ((pos = str.indexOf(oldStr, from)) >= 0) {
			sb.append(str, from, pos).append(newStr);
			from = pos + oldStr.length();
		}
		sb.append(str.substring(from));
		return sb.toString();
	}
	/**
	 * Completa la cadena por la derecha con el caracter indicado hasta la longitud indicada
	 * (una cadena nula se completa desde vacio)
	 */
	public static String rPadWithChar(final String str, final char padChar, final int length) {
		StringBuffer sb = new StringBuffer(str != null ? str : "");
		while (sb.length() < length) sb.append(padChar);
		return sb.toString();
	}
	/**
	 * Sustituye las variables delimitadas por el caracter indicado (ej: $nombre$) por su valor
	 * en las propiedades; las variables sin valor se dejan como estan
	 */
	public static String replaceVariableValues(final String str, final char delim, final Properties vars) {
		if (str == null || vars == null) return str;
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = str.indexOf(delim, from)) >= 0) {
			int end = str.indexOf(delim, start + 1);
			if (end < 0) break;
			sb.append(str, from, start);
			String value = vars.getProperty(str.substring(start + 1, end));
			if (value != null) {
				sb.append(value);
				from = end + 1;
			} else {
				sb.append(str, start, end);
				from = end;
			}
		}
		sb.append(str.substring(from));
		return sb.toString();
	}
}
