package com.solmevo.r01f.reflection;

import java.lang.reflect.InvocationTargetException;

/**
 * Utilidades de reflexion
 */
public abstract class ReflectionUtils {
	/**
	 * Obtiene la definicion de una clase a partir de su nombre
	 */
	public static Class getObjectClassDef(final String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
	/**
	 * Crea una instancia de la clase con su constructor sin argumentos
	 */
	public static Object getObjectInstance(final String className) throws ReflectionException {
		try {
			return getObjectClassDef(className).getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			throw new ReflectionException("No se ha podido crear una instancia de la clase " + className + ": " + ex, ex);
		}
	}
	/**
	 * Invoca un metodo publico del objeto
	 * @return lo que devuelve el metodo
	 */
	public static Object invokeMethod(final Object obj, final String methodName,
									  final Class[] argTypes, final Object[] args) throws ReflectionException {
		try {
			return obj.getClass().getMethod(methodName, argTypes).invoke(obj, args);
		} catch (InvocationTargetException itEx) {
			throw new ReflectionException("Error en el metodo " + methodName + ": " + itEx.getCause(), itEx.getCause());
		} catch (Exception ex) {
			throw new ReflectionException("No se ha podido invocar el metodo " + methodName + ": " + ex, ex);
		}
	}
}
