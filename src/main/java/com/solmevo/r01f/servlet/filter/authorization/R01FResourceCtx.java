/*
 * Serializable resource in an authorization context: oid, optional parent oid, two names, type,
 * subtype and its authorizations keyed by oid.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Recurso autorizado (una instancia de objeto lleva el oid de su tipo de objeto como padre)
 */
public class R01FResourceCtx
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	/**
	 * Left null when the six-argument constructor is used.
	 */
	public String parentOid;
	public String nameEs;
	public String nameEu;
	public String type;
	public String subType;
	/**
	 * Autorizaciones por oid
	 */
	public Map<String,R01FResourceAuthorization> authorizations;

	public R01FResourceCtx(final String newOid, final String newNameEs, final String newNameEu, final String newType,
						   final String newSubType, final Map<String,R01FResourceAuthorization> newAuthorizations) {
		// Passes a null parentOid so both constructors assign the fields in one place.
		this(newOid, null, newNameEs, newNameEu, newType, newSubType, newAuthorizations);
	}
	public R01FResourceCtx(final String newOid, final String newParentOid, final String newNameEs, final String newNameEu,
						   final String newType, final String newSubType, final Map<String,R01FResourceAuthorization> newAuthorizations) {
		oid = newOid;
		parentOid = newParentOid;
		nameEs = newNameEs;
		nameEu = newNameEu;
		type = newType;
		subType = newSubType;
		// The map is stored as passed, not copied, so later changes by the caller show up here.
		authorizations = newAuthorizations;
	}
	public String getOID() {
		return oid;
	}
}
