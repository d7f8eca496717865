package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Contexto de autorizacion del usuario (se guarda en la sesion y en la request como R01FAuthCtx)
 */
public class R01FAuthCtx
  implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Si es true los recursos se autorizan solo con la configuracion
	 */
	public boolean override;
	public R01FUserCtx user;
	public Map<String,String> attributes;
	public Date creationDate;
	public Map<String,R01FProfileCtx> profiles;
	/**
	 * Targets ya autorizados por patron de uri
	 */
	public Map<String,R01FTargetCtx> authorizedTargets;

	public R01FAuthCtx(final boolean newOverride, final R01FUserCtx newUser, final Map<String,String> newAttributes,
					   final Date newCreationDate, final Map<String,R01FProfileCtx> newProfiles) {
		override = newOverride;
		user = newUser;
		attributes = newAttributes;
		creationDate = newCreationDate;
		profiles = newProfiles;
	}
	/**
	 * La autorizacion ya obtenida para el patron de uri (null si no se tiene)
	 */
	public R01FTargetCtx getTargetAuth(final String uriPattern) {
		return authorizedTargets != null ? authorizedTargets.get(uriPattern) : null;
	}
	public String getAttribute(final String name) {
		return attributes != null ? attributes.get(name) : null;
	}
	public R01FProfileCtx getProfile(final String oid) {
		return profiles != null ? profiles.get(oid) : null;
	}
}
