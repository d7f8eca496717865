package com.solmevo.r01f.businessdelegate;

/**
 * Error en la configuracion de un business delegate
 */
public class BzdConfigException
	 extends Exception {
	private static final long serialVersionUID = 1L;

	public BzdConfigException(final String msg) {
		super(msg);
	}
}
