package com.solmevo.r01f.textsearch;

import java.util.Map;

/**
 * Busca solo en los trozos del fichero entre un inicio y un fin (ej: dentro de las etiquetas &lt; ... &gt;)
 */
public class FilteredFileTextSearch
	 extends FileTextSearch {
	private String _begin;
	private String _end;

	public FilteredFileTextSearch(final String begin, final String end, final TextSearchEventListener listener) {
		super(listener);
		_begin = begin;
		_end = end;
	}
	protected void _searchText(final Map context, final String text, final PatternMatchSearch search) {
		int from = 0;
		int start;
		while ((start = text.indexOf(_begin, from)) >= 0) {
			int end = text.indexOf(_end, start + _begin.length());
			if (end < 0) break;
			search.doSearch(context, text.substring(start + _begin.length(), end));
			from = end + _end.length();
		}
	}
}
