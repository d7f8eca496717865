/*
 * Sustituto (stub) del envoltorio de LOBs de WebLogic, que no se sirve en ningun repositorio:
 * un java.sql.Clob que da el objeto del fabricante (el Clob de oracle) que envuelve.
 */
package weblogic.jdbc.wrapper;

public interface Clob
	 extends java.sql.Clob {
	/**
	 * El LOB del fabricante envuelto
	 */
	public Object getVendorObj();
}
