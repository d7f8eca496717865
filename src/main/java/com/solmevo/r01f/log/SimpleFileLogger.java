package com.solmevo.r01f.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Logger de lineas de texto en un fichero (en la consola si no se indica fichero)
 */
public class SimpleFileLogger
	 implements SimpleLogger {

	private String _file = null;
	private PrintWriter _out = null;

	public SimpleFileLogger(final String file) {
		_file = file;
	}
	public void start() throws IOException {
		_out = _file != null ? new PrintWriter(new FileWriter(_file)) : new PrintWriter(System.out);
	}
	public void writeln(final String msg) {
		_out.println(msg);
	}
	public void stop() {
		if (_file != null) _out.close();
		else _out.flush();
	}
}
