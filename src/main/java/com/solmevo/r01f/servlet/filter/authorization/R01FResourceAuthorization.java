/*
 * Serializable record of what one profile may do on a resource: the resource oid and names plus an
 * actions string.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;

/**
 * Autorizacion de un recurso para un perfil: las acciones permitidas
 */
public class R01FResourceAuthorization
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public String nameEs;
	public String nameEu;
	public String actions;
	/**
	 * Serializing this object also serializes the referenced R01FProfileCtx.
	 */
	public R01FProfileCtx profile;

	public R01FResourceAuthorization(final String newOid, final String newNameEs, final String newNameEu,
									 final String newActions, final R01FProfileCtx newProfile) {
		oid = newOid;
		nameEs = newNameEs;
		nameEu = newNameEu;
		actions = newActions;
		profile = newProfile;
	}
	public String getOID() {
		return oid;
	}
}
