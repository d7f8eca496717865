package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.xlnets.R01FXLNetsDescripcion;

import java.io.Serializable;
import java.util.Map;

/**
 * Configuracion de un target: patron de uri, tipo de acceso (ALLOW/RESTRICT) y recursos que lo autorizan
 */
public class R01FTargetCfg
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int ALLOW_KIND = 0;
	public static final int RESTRICT_KIND = 1;
	public static final String ALLOW_KIND_STR = "ALLOW";
	public static final String RESTRICT_KIND_STR = "RESTRICT";

	public String uriPattern;
	public int kind = ALLOW_KIND;
	/**
	 * Recursos por oid
	 */
	public Map<String,ResourceCfg> resources;

	public String getURIPattern() {
		return uriPattern;
	}
	public String getKind() {
		return kind == RESTRICT_KIND ? RESTRICT_KIND_STR : ALLOW_KIND_STR;
	}
	public String toString() {
		return getKind() + " " + uriPattern + " " + (resources != null ? resources.values() : "[]");
	}
	/**
	 * Recurso (funcion u objeto de XLNets) que autoriza el acceso al target
	 */
	public static class ResourceCfg
	  implements Serializable {
		private static final long serialVersionUID = 1L;

		public String oid;
		public String type;		// function / object
		public R01FXLNetsDescripcion name;

		public String getOID() {
			return oid;
		}
		public String getType() {
			return type;
		}
		public String toString() {
			return type + ":" + oid;
		}
	}
}
