package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Conexiones a base de datos configuradas en las propiedades de la aplicacion:
 * database/connections/connection[@id='..'] con driver, url, user y password
 */
public abstract class BDConnectionHelpper {
	/**
	 * Propiedades de la conexion
	 */
	public static Properties obtainConnectionProperties(final String appCode, final String connection) throws SQLException {
		Properties props = XMLProperties.getProperties(appCode, "database/connections/connection[@id='" + connection + "']");
		if (props == null) throw new SQLException("No se ha configurado la conexion '" + connection + "' en el fichero " + appCode + ".properties.xml");
		return props;
	}
	/**
	 * Cierra la conexion
	 */
	public static void closeConnection(final Connection conx) throws SQLException {
		if (conx != null && !conx.isClosed()) conx.close();
	}
}
