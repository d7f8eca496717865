/*
 * Serializable organization node with an oid, two names (nameEs, nameEu) and a reference to its
 * parent node, so nodes form a chain walked through parent.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;

/**
 * Nodo de la organizacion (entidad, departamento, unidad...) con su padre
 */
public class R01FOrgNodeCtx
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String oid;
	public String nameEs;
	public String nameEu;
	public R01FOrgNodeCtx parent;

	public R01FOrgNodeCtx(final String newOid, final String newNameEs, final String newNameEu, final R01FOrgNodeCtx newParent) {
		oid = newOid;
		nameEs = newNameEs;
		nameEu = newNameEu;
		parent = newParent;
	}
}
