package com.solmevo.r01f.servlet.filter.authorization;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Provider de autorizacion: da el contexto de autorizacion del usuario y autoriza los targets
 */
public abstract class R01FBaseAuthProvider {
	/**
	 * Parametros de inicializacion de la configuracion del provider
	 */
	protected Properties _initParams = null;
	/**
	 * La peticion que esta procesando el filtro
	 */
	protected ServletRequest _request = null;

	public void init(final Properties initParams) {
		_initParams = initParams;
	}
	public void setRequest(final ServletRequest request) {
		_request = request;
	}
	/**
	 * Contexto de autorizacion del usuario (null si no esta autenticado)
	 */
	public abstract R01FAuthCtx getContext(R01FAuthCfg authCfg);
	/**
	 * Autoriza el acceso al target: el contexto del target con los recursos autorizados
	 */
	public abstract R01FTargetCtx authorize(R01FAuthCtx authCtx, R01FTargetCfg targetCfg);
	/**
	 * Redirige a la pagina de login
	 */
	public void redirectToLogin(final ServletResponse res, final String loginPage) throws IOException {
		((HttpServletResponse)res).sendRedirect(loginPage);
	}
}
