/*
 * Serializable profile value holding an oid and two names, nameEs and nameEu, all public and set
 * by the constructor.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;

/**
 * Perfil del usuario
 */
public class R01FProfileCtx
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public String nameEs;
	public String nameEu;

	public R01FProfileCtx(final String newOid, final String newNameEs, final String newNameEu) {
		oid = newOid;
		nameEs = newNameEs;
		nameEu = newNameEu;
	}
}
