/*
 * Checked exception for failed reflection operations, carrying a message and optionally the
 * underlying cause.
 */
package com.solmevo.r01f.reflection;

/**
 * Error en una operacion de reflexion
 */
public class ReflectionException
	 extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectionException(final String msg) {
		super(msg);
	}
	public ReflectionException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
