/*
 * Looks up EJB home interfaces in JNDI with an environment built once from optional properties,
 * checks that each found object is an instance of the expected home class, and turns naming or
 * type failures into ServiceLocatorException. Each lookup opens its own InitialContext and closes
 * it afterwards.
 */
package com.solmevo.r01f.ejb;

import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Localiza los interfaces home de los EJBs en JNDI
 * Las propiedades del contexto: factory, url, user y password (sin propiedades el contexto por defecto)
 */
public class ServiceLocator {
	/**
	 * Holds only the properties that were given, so with null or missing properties InitialContext
	 * uses its defaults.
	 */
	private Hashtable _env = new Hashtable();

	private ServiceLocator(final Properties props) {
		if (props == null) return;
		_put(Context.INITIAL_CONTEXT_FACTORY, props.getProperty("factory"));
		_put(Context.PROVIDER_URL, props.getProperty("url"));
		_put(Context.SECURITY_PRINCIPAL, props.getProperty("user"));
		_put(Context.SECURITY_CREDENTIALS, props.getProperty("password"));
	}
	private void _put(final String key, final String value) {
		if (value != null) _env.put(key, value);
	}
	public static ServiceLocator getInstance(final Properties props) {
		return new ServiceLocator(props);
	}
	/**
	 * Dice si en el nombre JNDI hay un interfaz home local
	 */
	public boolean checkLocalHomeInterface(final String jndiName) {
		try {
			// Any lookup failure counts as not local, so an unknown name gives false instead of an
			// exception.
			return _lookup(jndiName, _env) instanceof EJBLocalHome;
		} catch (ServiceLocatorException slEx) {
			return false;
		}
	}
	public EJBLocalHome getLocalHome(final String jndiName, final Class homeClass) throws ServiceLocatorException {
		return (EJBLocalHome)_check(_lookup(jndiName, _env), jndiName, homeClass);
	}
	public EJBHome getRemoteHome(final String jndiName, final Class homeClass) throws ServiceLocatorException {
		return (EJBHome)_check(_lookup(jndiName, _env), jndiName, homeClass);
	}
	/**
	 * Interfaz home remoto en el servidor de la url indicada
	 */
	public EJBHome getRemoteHome(final String jndiName, final String url, final Class homeClass) throws ServiceLocatorException {
		// Copied so the url override applies to this lookup only and the shared _env keeps its own
		// provider url.
		Hashtable env = new Hashtable(_env);
		env.put(Context.PROVIDER_URL, url);
		return (EJBHome)_check(_lookup(jndiName, env), jndiName, homeClass);
	}
	private Object _lookup(final String jndiName, final Hashtable env) throws ServiceLocatorException {
		try {
			Context ctx = new InitialContext(env);
			try {
				return ctx.lookup(jndiName);
			} finally {
				// The context is closed even when lookup throws; the found object is returned
				// after the close.
				ctx.close();
			}
		} catch (NamingException nEx) {
			throw new ServiceLocatorException("No se encuentra " + jndiName + " en JNDI: " + nEx, nEx);
		}
	}
	private static Object _check(final Object home, final String jndiName, final Class homeClass) throws ServiceLocatorException {
		// isInstance is false for null as well, so a name bound to null is reported as the wrong
		// type.
		if (!homeClass.isInstance(home))
			throw new ServiceLocatorException("El objeto " + jndiName + " de JNDI no es un " + homeClass.getName(), null);
		return home;
	}
}
