/*
 * Creates an EJB by reflectively calling the public create method of its home interface that
 * matches argTypes; the local and remote entry points differ only in the home type they accept.
 */
package com.solmevo.r01f.ejb;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;

/**
 * Crea los EJBs llamando al metodo create de su interfaz home con los argumentos indicados
 */
public abstract class EJBAdapter {
	public static Object createLocalEJB(final EJBLocalHome home, final Class[] argTypes, final Object[] args) throws Throwable {
		return _create(home, argTypes, args);
	}
	public static Object createRemoteEJB(final EJBHome home, final Class[] argTypes, final Object[] args) throws Throwable {
		return _create(home, argTypes, args);
	}
	private static Object _create(final Object home, final Class[] argTypes, final Object[] args) throws Throwable {
		try {
			return home.getClass().getMethod("create", argTypes).invoke(home, args);
		} catch (InvocationTargetException itEx) {
			// The EJB's own exception is unwrapped from the reflection wrapper so callers see what
			// create threw.
			throw itEx.getTargetException();
		}
	}
}
