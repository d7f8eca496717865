package com.solmevo.r01f.servlet.upload;

/**
 * Error al tratar un part de una subida
 */
public class PartDigesterException
	 extends Exception {
	private static final long serialVersionUID = 1L;

	public PartDigesterException(final String msg) {
		super(msg);
	}
}
