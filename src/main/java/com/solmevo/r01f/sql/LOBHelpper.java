package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.sql.Blob;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.BLOB;

/**
 * Utilidades para los LOBs (las claves primarias van como parametros ? en el orden del mapa)
 */
public abstract class LOBHelpper {
	/**
	 * SELECT de la columna LOB de la fila de la clave primaria
	 */
	public static String composeSelectSQL(final String table, final String lobColumn, final Map pk) {
		StringBuffer sql = new StringBuffer("SELECT ").append(lobColumn).append(" FROM ").append(table).append(" WHERE ");
		for (Iterator it = pk.keySet().iterator(); it.hasNext(); ) {
			sql.append(it.next()).append("=?");
			if (it.hasNext()) sql.append(" AND ");
		}
		return sql.toString();
	}
	/**
	 * SELECT ... FOR UPDATE de la columna LOB de la fila de la clave primaria
	 */
	public static String composeSelectForUpdateSQL(final String table, final String lobColumn, final Map pk) {
		return composeSelectSQL(table, lobColumn, pk) + " FOR UPDATE";
	}
	/**
	 * Obtiene el BLOB de oracle (el subyacente si se usan los LOBs de weblogic)
	 */
	public static BLOB castBlob(final Blob blob) {
		if (blob == null) return null;
		if (XMLProperties.getBoolean("r01f","database/useWeblogicLOBS")) return (BLOB)((weblogic.jdbc.wrapper.Blob)blob).getVendorObj();
		return (BLOB)blob;
	}
}
