package com.solmevo.r01f.log;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acceso a los loggers de r01f (java.util.logging)
 * El nivel de los loggers "r01f.*" se toma de la propiedad log/level del fichero r01f.properties.xml
 * y sus mensajes se muestran en la consola
 */
public abstract class R01FLog {
	private static Logger _root = null;

	/**
	 * Configura la primera vez el logger raiz de r01f
	 */
	private static synchronized void _init() {
		if (_root != null) return;
		_root = Logger.getLogger("r01f");
		String level = XMLProperties.get("r01f","log/level");
		Level theLevel = Level.parse(level != null ? level.trim() : "FINE");
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(theLevel);
		_root.setLevel(theLevel);
		_root.addHandler(handler);
		_root.setUseParentHandlers(false);
	}
	/**
	 * Obtiene el logger
	 * @param name nombre del logger (ej: r01f.util)
	 * @return el logger
	 */
	public static Logger to(final String name) {
		return getLogger(name);
	}
	/**
	 * Obtiene el logger
	 * @param name nombre del logger (ej: r01f.util)
	 * @return el logger
	 */
	public static Logger getLogger(final String name) {
		_init();
		return Logger.getLogger(name);
	}
	/**
	 * Obtiene el nivel de log en vigor para el logger (el suyo o el del primer padre que lo tenga)
	 * @param name nombre del logger
	 * @return el nivel
	 */
	public static Level getLogLevel(final String name) {
		Logger logger = getLogger(name);
		while (logger.getLevel() == null && logger.getParent() != null) logger = logger.getParent();
		return logger.getLevel() != null ? logger.getLevel() : Level.INFO;
	}
}
