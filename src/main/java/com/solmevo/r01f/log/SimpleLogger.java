package com.solmevo.r01f.log;

/**
 * Logger sencillo de lineas de texto
 */
public interface SimpleLogger {
	/**
	 * Abre el log
	 */
	public void start() throws java.io.IOException;
	/**
	 * Escribe una linea
	 */
	public void writeln(String msg);
	/**
	 * Cierra el log
	 */
	public void stop();
}
