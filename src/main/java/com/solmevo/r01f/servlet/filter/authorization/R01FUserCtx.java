/*
 * Serializable holder for an authorization user; the four-argument constructor stores its values
 * as given, and callers may also set the public fields directly.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Usuario del contexto de autorizacion (vacio para el acceso anonimo)
 */
public class R01FUserCtx
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
	public String name;
	public Map<String,String> attributes;
	public R01FOrgNodeCtx orgNode;

	/**
	 * Every field stays null with this constructor.
	 */
	public R01FUserCtx() {
	}
	public R01FUserCtx(final String newUid, final String newName, final Map<String,String> newAttributes, final R01FOrgNodeCtx newOrgNode) {
		uid = newUid;
		name = newName;
		attributes = newAttributes;
		orgNode = newOrgNode;
	}
}
