/*
 * JDBC driver for the tests: it claims URLs starting with jdbc:r01ftest:, counts each connect, and
 * hands back whatever Connection a test stored in the static field, the same object each time.
 */
package com.solmevo.r01f.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver JDBC de las pruebas (url jdbc:r01ftest:): da la conexion simulada que la prueba indica
 */
public class TestDriver implements Driver {
	/**
	 * Volatile because servlet threads read these fields while the test thread sets them.
	 */
	public static volatile Connection connection;
	public static volatile int connections = 0;

	static {
		// Registration happens when the class loads, so tests call Class.forName before using a
		// URL of this driver.
		try {
			DriverManager.registerDriver(new TestDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	public Connection connect(String url, Properties info) {
		// Returns null for other URLs so DriverManager tries its other drivers.
		if (!acceptsURL(url)) return null;
		connections++;
		return connection;
	}
	public boolean acceptsURL(String url) { return url.startsWith("jdbc:r01ftest:"); }
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }
	public Logger getParentLogger() { return null; }
}
