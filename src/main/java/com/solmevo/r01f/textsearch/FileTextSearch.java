package com.solmevo.r01f.textsearch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Busca en el texto de un fichero
 */
public class FileTextSearch {
	protected TextSearchEventListener _listener;

	public FileTextSearch(final TextSearchEventListener listener) {
		_listener = listener;
	}
	/**
	 * Busca en el fichero (que se guarda en el contexto como "currentFile")
	 */
	public void doSearch(final Map context, final String fileName, final PatternMatchSearch search) throws IOException {
		context.put("currentFile", fileName);
		_listener.beforeFileProcesed(context, fileName);
		String text = new String(Files.readAllBytes(Paths.get(fileName)), "ISO-8859-1");
		_searchText(context, text, search);
		_listener.fileProcesed(context, fileName);
	}
	/**
	 * Busca en el texto del fichero
	 */
	protected void _searchText(final Map context, final String text, final PatternMatchSearch search) {
		search.doSearch(context, text);
	}
}
