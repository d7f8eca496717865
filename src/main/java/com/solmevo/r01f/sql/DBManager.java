package com.solmevo.r01f.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Acceso a la base de datos de una conexion (propiedades driver, url, user y password)
 */
public class DBManager {
	private Properties _conxProps;

	public DBManager(final Properties conxProps) {
		_conxProps = conxProps;
	}
	/**
	 * OutputStream hacia el BLOB de la fila de la clave primaria; al cerrarlo se hace commit y se cierra la conexion
	 */
	public OutputStream getBLOBOutputStream(final String table, final String blobColumn, final Map pk) throws SQLException {
		return new BLOBOutputStream(_getConnection(), true, table, blobColumn, pk);
	}
	/**
	 * InputStream desde el BLOB de la fila de la clave primaria; al cerrarlo se cierra la conexion
	 */
	public InputStream getBLOBInputStream(final String table, final String blobColumn, final Map pk) throws SQLException {
		return new BLOBInputStream(_getConnection(), true, table, blobColumn, pk);
	}
	private Connection _getConnection() throws SQLException {
		String driver = _conxProps.getProperty("driver");
		try {
			if (driver != null) Class.forName(driver);
		} catch (ClassNotFoundException cnfEx) {
			throw new SQLException("No se encuentra el driver " + driver);
		}
		return DriverManager.getConnection(_conxProps.getProperty("url"),
										   _conxProps.getProperty("user"),
										   _conxProps.getProperty("password"));
	}
}
