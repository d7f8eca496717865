/*
 * Authorization provider for the tests. getContext builds a user context from the user request
 * parameter and returns null without it. authorize grants resource r1 only to targets whose
 * pattern contains "secure". Static counters record every call so tests can see how often each
 * runs. init throws when initFails is true.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Provider de las pruebas: hay contexto si la peticion trae ?user=; autoriza los targets con "secure"
 */
public class LoginProvider extends R01FBaseAuthProvider {
	/**
	 * Static and unsynchronized; tests reset them before counting.
	 */
	public static int contexts = 0;
	public static int authorizations = 0;

	public void init(java.util.Properties initParams) {
		super.init(initParams);
		// The check runs after super.init.
		if ("true".equals(initParams.getProperty("initFails"))) throw new IllegalStateException("init");
	}
	public R01FAuthCtx getContext(R01FAuthCfg authCfg) {
		contexts++;
		String user = _request.getParameter("user");
		// No user parameter means no context.
		if (user == null) return null;
		// Copies the provider's init parameter "param" into a mutable attribute map under "init".
		Map<String, String> attrs = new HashMap<>(Collections.singletonMap("init", _initParams.getProperty("param")));
		// The first argument is the override flag, which the echo servlet prints as false here.
		return new R01FAuthCtx(false, new R01FUserCtx(user, user, null, null), attrs, new Date(), null);
	}
	public R01FTargetCtx authorize(R01FAuthCtx authCtx, R01FTargetCfg targetCfg) {
		authorizations++;
		// Targets without "secure" get a context with no resources.
		if (!targetCfg.uriPattern.contains("secure")) return new R01FTargetCtx(targetCfg, null);
		R01FResourceCtx res = new R01FResourceCtx("r1", "es", "eu", "function", null, null);
		return new R01FTargetCtx(targetCfg, Collections.singletonMap("r1", res));
	}
}
