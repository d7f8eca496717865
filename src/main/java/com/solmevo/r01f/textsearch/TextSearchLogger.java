/*
 * Search-event listener that writes one line per match, to the given SimpleLogger if there is one
 * and otherwise to the r01f.test channel of R01FLog; its other four events do nothing.
 */
package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.log.SimpleLogger;

import java.util.Map;

/**
 * Clase que se encarga de realizar el logging a un log.
 */
public class TextSearchLogger
	 implements TextSearchEventListener {

	private SimpleLogger _logger = null;
	/**
	 * Read once when the class loads, keeping only the first character of the platform separator.
	 */
	private static char _fileSeparator = 
					System.getProperty("file.separator").charAt(0);
//////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTORES
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor vacio
	 */	 
	public TextSearchLogger() {
		super();
	}
	/**
	 * Constructor dando el logger donde se harán las trazas
	 * @param logger
	 */
	public TextSearchLogger(final SimpleLogger logger) {
		_logger = logger;
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	METODOS DE LA INTERFAZ
//////////////////////////////////////////////////////////////////////////////////////////
	public void searchSuccess(final Map context,final String url) {
		String fileName = (String)context.get("currentFile");
		// For a file /a/b.txt and url u on a '/' platform, this gives the path |a|b.txt and the
		// line |a|b.txt|/a/b.txt|u. A missing currentFile entry gives null|null|u.
		String filePath = fileName == null ? null : fileName.replace(_fileSeparator,'|'); 
		String msg = (filePath==null?"null":filePath) + "|" + (fileName==null?"null":fileName) + "|" + url;
		if (_logger != null) _logger.writeln(msg);
		else R01FLog.to("r01f.test").fine(msg);
	}
	public void beforeFileProcesed(final Map context,final String fileName) {
	}
	public void fileProcesed(Map context,String fileName) {
	}
	public void enteringDirectory(Map context,String dirName) {
	}
	public void exitingDirectory(Map context,String dirName) {
	}

}
