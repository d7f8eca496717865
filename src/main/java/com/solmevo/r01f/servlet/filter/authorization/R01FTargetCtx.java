package com.solmevo.r01f.servlet.filter.authorization;

import java.io.Serializable;
import java.util.Map;

/**
 * Autorizacion de un target: su configuracion y los recursos autorizados (por oid)
 */
public class R01FTargetCtx
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public R01FTargetCfg targetCfg;
	public Map<String,R01FResourceCtx> authorizedResources;

	public R01FTargetCtx(final R01FTargetCfg newTargetCfg, final Map<String,R01FResourceCtx> newAuthorizedResources) {
		targetCfg = newTargetCfg;
		authorizedResources = newAuthorizedResources;
	}
}
