package com.solmevo.r01f.ejb;

/**
 * Error al localizar un servicio (EJB) en JNDI
 */
public class ServiceLocatorException
	 extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceLocatorException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
