/*
 * Sustituto (stub) del envoltorio de LOBs de WebLogic, que no se sirve en ningun repositorio:
 * un java.sql.Blob que da el objeto del fabricante (el Blob de oracle) que envuelve.
 */
package weblogic.jdbc.wrapper;

public interface Blob
	 extends java.sql.Blob {
	/**
	 * El LOB del fabricante envuelto
	 */
	public Object getVendorObj();
}
