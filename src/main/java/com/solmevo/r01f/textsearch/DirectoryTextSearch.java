package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Map;

/**
 * Busca en los ficheros de un directorio (y sus subdirectorios) cuyo nombre verifica una expresion
 */
public class DirectoryTextSearch {
	private TextSearchEventListener _listener;

	public DirectoryTextSearch(final TextSearchEventListener listener) {
		_listener = listener;
	}
	/**
	 * Recorre el directorio buscando en cada fichero
	 * @param fileFilterExpr expresion regular que han de verificar los nombres de los ficheros (null: todos)
	 */
	public void doSearch(final Map context, final String dir, final String fileFilterExpr,
						  final PatternMatchSearch search, final FileTextSearch fileSearch) throws IOException {
		DirectoryWalkerEventListener dirListener = new DirectoryWalkerEventListener() {
			public void enteringDirectory(final File theDirectory) {
				_listener.enteringDirectory(context, theDirectory.getPath());
			}
			public void exitingDirectory(final File theDirectory) {
				_listener.exitingDirectory(context, theDirectory.getPath());
			}
			public void file(final File theFile) {
			}
		};
		FileFilter filter = new FileFilter() {
			public boolean accept(final File file) {
				return fileFilterExpr == null || file.getName().matches(fileFilterExpr);
			}
		};
		DirectoryWalker walker = new DirectoryWalker(dir, dirListener, filter);
		while (walker.hasNext()) {
			File item = (File)walker.next();
			if (item.isFile()) fileSearch.doSearch(context, item.getPath(), search);
		}
	}
}
