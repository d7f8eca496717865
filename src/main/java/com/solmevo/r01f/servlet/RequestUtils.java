package com.solmevo.r01f.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utilidades de las peticiones de los servlets
 */
public abstract class RequestUtils {
	/**
	 * Redirige a la pagina (una pagina que empieza por / es relativa a la aplicacion web)
	 */
	public static void redirect(final ServletConfig config, final HttpServletRequest request,
								final HttpServletResponse response, final String page) throws IOException {
		response.sendRedirect(page.startsWith("/") ? request.getContextPath() + page : page);
	}
}
