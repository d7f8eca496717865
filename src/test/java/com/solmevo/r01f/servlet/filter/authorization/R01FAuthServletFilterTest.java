/*
 * Runs R01FAuthServletFilter in front of an echo servlet on Jetty, one filter per application
 * path, each chosen by its appCode init parameter. The servlet prints the authorization context's
 * override flag and user name. The tests cover granted, forbidden, error and redirect responses,
 * session reuse, configuration reload from local addresses only, the application provider called
 * directly, and main's logged configuration. The data-file system property is set before Jetty
 * starts, so every filter sees it when it initializes.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.FilterHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solmevo.r01f.servlet.JettyServer;

/**
 * El filtro delante de un servlet que contesta con el usuario del contexto de autorizacion.
 * Aplicaciones: r01fauth (R01FAppAuthProvider y el sustituto de XLNets), r01fauthLogin (LoginProvider),
 * r01fauthOverride y r01fauthBad; propiedades y datos de XLNets en src/test/resources
 */
class R01FAuthServletFilterTest {
	static JettyServer jetty;

	public static class EchoServlet extends HttpServlet {
		/**
		 * Reads the context the filter stores under the attribute R01FAuthCtx; its "OK <override>
		 * <user name>" output is what the tests compare.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			R01FAuthCtx ctx = (R01FAuthCtx)req.getAttribute("R01FAuthCtx");
			res.getWriter().print("OK " + ctx.override + " " + ctx.user.name);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("r01f.xlnets.data", "src/test/resources/xlnets-test.xml");
		jetty = new JettyServer();
		for (String app : new String[] {"r01fauth", "r01fauthLogin", "r01fauthOverride", "r01fauthBad", "r01fauthNoLogin", "r01fauthInit"}) {
			FilterHolder filter = jetty.context.addFilter(R01FAuthServletFilter.class, "/" + app + "/*", java.util.EnumSet.of(DispatcherType.REQUEST));
			filter.setInitParameter("appCode", app);
		}
		jetty.context.addServlet(EchoServlet.class, "/*");
		jetty.start();
	}
	@AfterAll
	static void stop() throws Exception {
		jetty.server.stop();
	}

	@Test
	void allowsAndRestrictsThroughXLNets() throws Exception {
		// A public page is allowed with override true and no user name.
		assertEquals("OK true null", jetty.get("/r01fauth/public/page")[1]);
		assertEquals("OK false Usuario de prueba", jetty.get("/r01fauth/func")[1]);
		// el primer patron que casa: /func esta concedido, /fun casa con el siguiente y no
		assertEquals("403", jetty.get("/r01fauth/fun")[0]);
		assertEquals("403", jetty.get("/r01fauth/denied")[0]);
		assertEquals("200", jetty.get("/r01fauth/obj")[0]);
		String[] noTarget = jetty.get("/r01fauth/none");
		// A path matching no target is a 500 whose body explains it.
		assertEquals("500", noTarget[0]);
		assertTrue(noTarget[1].contains("NO ha verificado ning"), noTarget[1]);
		// An application with no provider configured reports that in the response.
		assertTrue(jetty.get("/r01fauthBad/x")[1].contains("No se ha configurado el provider de autorizacion"));
		assertEquals("OK true null", jetty.get("/r01fauthOverride/secure")[1]);
		// un recurso de tipo desconocido no impide autorizar los demas
		assertEquals("200", jetty.get("/r01fauth/mixed")[0]);
		// si falla el init del provider no se usa
		assertEquals("500", jetty.get("/r01fauthInit/x?user=ana")[0]);
	}

	/**
	 * Sends the cookie when given. Returns {status, body for 200 only, cookie}, where the cookie
	 * is the name=value part of Set-Cookie or else the one passed in, so chained calls keep one
	 * session.
	 */
	static String[] getWithCookie(String path, String cookie) throws Exception {
		HttpURLConnection conx = (HttpURLConnection)new URL(jetty.url(path)).openConnection();
		if (cookie != null) conx.setRequestProperty("Cookie", cookie);
		int code = conx.getResponseCode();
		String setCookie = conx.getHeaderField("Set-Cookie");
		return new String[] {String.valueOf(code), code == 200 ? new String(conx.getInputStream().readAllBytes()) : "",
							 setCookie != null ? setCookie.split(";")[0] : cookie};
	}

	@Test
	void anAllowedPageKeepsTheSessionContext() throws Exception {
		String[] func = getWithCookie("/r01fauth/func", null);
		assertEquals("OK false Usuario de prueba", func[1]);
		// The session from /func is reused for later paths.
		assertEquals("OK true null", getWithCookie("/r01fauth/public/page", func[2])[1]);
		assertEquals("OK false Usuario de prueba", getWithCookie("/r01fauth/func", func[2])[1]);
		// A context kept in the session does not grant other targets.
		assertEquals("403", getWithCookie("/r01fauth/denied", func[2])[0]);
	}

	@Test
	void reloadsTheConfigurationOnlyForLocalRequests() throws Exception {
		javax.servlet.FilterConfig config = mock(javax.servlet.FilterConfig.class);
		when(config.getInitParameter("appCode")).thenReturn("r01fauthOverride");
		// The filter is built by hand with a mocked config, outside Jetty.
		R01FAuthServletFilter filter = new R01FAuthServletFilter();
		filter.init(config);
		try (com.solmevo.r01f.LogCapture log = new com.solmevo.r01f.LogCapture("r01f.auth")) {
			// The non-local address goes first. Because log.all accumulates, its check requires
			// that no reload message has been logged yet. The chain must be called in both cases.
			for (String addr : new String[] {"192.0.2.10", "127.0.0.1"}) {
				HttpServletRequest req = mock(HttpServletRequest.class);
				when(req.getParameter("r01fReload")).thenReturn("true");
				when(req.getRemoteAddr()).thenReturn(addr);
				when(req.getServerName()).thenReturn("localhost");
				when(req.getRequestURI()).thenReturn("/secure");
				javax.servlet.FilterChain chain = mock(javax.servlet.FilterChain.class);
				filter.doFilter(req, mock(HttpServletResponse.class), chain);
				verify(chain).doFilter(any(), any());
				assertEquals(addr.startsWith("127"), log.all().contains("REINICIALIZANDO"), addr);
			}
		}
	}

	@Test
	void redirectsToLoginAndReusesTheSessionContext() throws Exception {
		LoginProvider.contexts = 0;
		LoginProvider.authorizations = 0;
		String[] login = jetty.get("/r01fauthLogin/secure");
		assertEquals("302", login[0]);
		// The redirect points at the provider's login page, with the original URL as the query
		// value.
		assertTrue(login[2].endsWith("/login.html?N38API=" + jetty.url("/r01fauthLogin/secure")), login[2]);
		// sin loginPage en el provider: la de r01f, si no xlnetsLoginURL
		assertTrue(jetty.get("/r01fauthNoLogin/x")[2].endsWith("/n38/login?N38API=" + jetty.url("/r01fauthNoLogin/x")));

		// Only this request carries the user parameter; the two after it rely on the session
		// cookie.
		HttpURLConnection first = (HttpURLConnection)new URL(jetty.url("/r01fauthLogin/secure?user=ana")).openConnection();
		assertEquals("OK false ana", new String(first.getInputStream().readAllBytes()));
		String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
		for (int i = 0; i < 2; i++) {
			HttpURLConnection again = (HttpURLConnection)new URL(jetty.url("/r01fauthLogin/secure")).openConnection();
			again.setRequestProperty("Cookie", cookie);
			assertEquals("OK false ana", new String(again.getInputStream().readAllBytes()));
		}
		assertEquals(3, LoginProvider.contexts);
		// authorize ran once for the three granted secure requests, so the later ones reuse the
		// target result kept in the session.
		assertEquals(1, LoginProvider.authorizations);
		HttpURLConnection forbidden = (HttpURLConnection)new URL(jetty.url("/r01fauthLogin/closed")).openConnection();
		forbidden.setRequestProperty("Cookie", cookie);
		// /closed lacks "secure", so the provider grants nothing and the answer is 403 despite the
		// session.
		assertEquals(403, forbidden.getResponseCode());
	}

	@Test
	void appProviderBuildsTheUserAndAuthorizesObjectInstances() {
		R01FAuthCfg cfg = new R01FAuthCfg();
		// The configuration is loaded directly, without a filter.
		cfg.loadConfig("r01fauth");
		R01FAppAuthProvider provider = new R01FAppAuthProvider();
		R01FAuthCtx ctx = provider.getContext(cfg);
		assertEquals("S-1", ctx.user.uid);
		assertEquals("12345678Z", ctx.user.attributes.get("DNI"));
		assertEquals("UNI", ctx.user.orgNode.oid);
		assertEquals("ORG", ctx.user.orgNode.parent.parent.oid);
		assertNotNull(ctx.getProfile("perfilA"));

		R01FTargetCfg objTarget = cfg.getTargets().get(".*/obj");
		Map<String, R01FResourceCtx> resources = provider.authorize(ctx, objTarget).authorizedResources;
		// The comparator puts obj1 first and orders the rest naturally, giving [obj1, inst1,
		// inst2].
		assertEquals("[obj1, inst1, inst2]", resources.keySet().stream().sorted((a, b) -> a.equals("obj1") ? -1 : a.compareTo(b)).toList().toString());
		// Instances link to their object through parentOid.
		assertEquals("obj1", resources.get("inst2").parentOid);
		R01FResourceAuthorization auth = resources.get("obj1").authorizations.get("aut1");
		assertEquals("leer", auth.actions);
		// The authorization holds the same profile instance the context returns.
		assertSame(ctx.getProfile("perfilA"), auth.profile);

		// override: los recursos salen solo de la configuracion
		R01FAuthCtx overrideCtx = new R01FAuthCtx(true, null, Map.of("appCode", "r01fauth"), null, null);
		R01FTargetCtx target = provider.authorize(overrideCtx, cfg.getTargets().get(".*/denied"));
		assertEquals("Denegada", target.authorizedResources.get("funcNo").nameEs);
		// una aplicacion que XLNets no conoce no tiene sesion
		cfg.getProvider("appProvider").getInitParams().setProperty("appCode", "otra");
		assertNull(provider.getContext(cfg));
	}

	@Test
	void mainLogsTheConfigurationOfR01l() {
		try (com.solmevo.r01f.LogCapture log = new com.solmevo.r01f.LogCapture("r01f.auth")) {
			R01FAuthServletFilter.main(new String[0]);
			assertTrue(log.all().contains("RESTRICT .*/r01l/.* [function:r01lFuncListas]"), log.all());
		}
	}
}
