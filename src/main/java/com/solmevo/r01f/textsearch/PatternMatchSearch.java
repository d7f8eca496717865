package com.solmevo.r01f.textsearch;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Busca una expresion regular en un texto avisando al listener de cada coincidencia
 */
public class PatternMatchSearch {
	private Pattern _pattern;
	private TextSearchEventListener _listener;

	public PatternMatchSearch(final String regExp, final TextSearchEventListener listener) {
		_pattern = Pattern.compile(regExp);
		_listener = listener;
	}
	/**
	 * Busca en el texto
	 * @return el numero de coincidencias
	 */
	public int doSearch(final Map context, final String text) {
		int found = 0;
		Matcher m = _pattern.matcher(text);
		while (m.find()) {
			_listener.searchSuccess(context, m.group());
			found++;
		}
		return found;
	}
}
