/*
 * Runs the serializer servlets in an embedded Jetty and checks what reaches their workers. The
 * plain servlet is checked through the log lines it writes, and the test servlet through the texts
 * a recording queue collects. The last test calls init directly with a hand-built ServletConfig
 * and checks the message of each configuration error.
 */
package com.solmevo.r01f.servlet.serializer;

import static org.junit.jupiter.api.Assertions.*;

import javax.servlet.ServletException;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

import com.solmevo.r01f.LogCapture;
import com.solmevo.r01f.process.RecordingQueue;
import com.solmevo.r01f.servlet.JettyServer;

/**
 * Los servlets del serializador en Jetty; propiedades en src/test/resources/r01fweb.properties.xml
 */
class SerializerServletTest {

	@Test
	void serializerServletLogsEachTxt() throws Exception {
		JettyServer jetty = new JettyServer();
		jetty.context.addServlet(SerializerServlet.class, "/serializer");
		jetty.start();
		try (LogCapture log = new LogCapture("r01f.process")) {
			assertEquals("200", jetty.get("/serializer?txt=uno")[0]);
			jetty.get("/serializer?txt=dos");
			// Processing is asynchronous, so the test polls up to 100 times at 20 ms, about two
			// seconds, until both log lines have arrived.
			for (int i = 0; i < 100 && log.messages.size() < 2; i++) Thread.sleep(20);
			assertEquals("[Procesado: uno, Procesado: dos]", log.messages.toString());
		} finally {
			jetty.server.stop();
		}
	}

	@Test
	void serializerTestServletPushesToTheConfiguredWorker() throws Exception {
		RecordingQueue.reset();
		JettyServer jetty = new JettyServer();
		ServletHolder holder = jetty.context.addServlet(SerializerTestServlet.class, "/test");
		holder.setInitParameter("appCode", "r01fweb");
		holder.setInitParameter("instance", "ok");
		jetty.start();
		try {
			jetty.get("/test?txt=a");
			// A request without txt must add nothing to the queue, so only a and b are expected.
			jetty.get("/test");
			jetty.get("/test?txt=b");
			RecordingQueue.await(2);
			assertEquals("[a, b]", RecordingQueue.processed.toString());
		} finally {
			jetty.server.stop();
		}
	}

	private static String initError(String appCode, String instance) {
		java.util.Map<String, String> params = new java.util.HashMap<>();
		params.put("appCode", appCode);
		params.put("instance", instance);
		// The config answers the two init parameters from the map, returns a null servlet context
		// and an empty name list, which is enough for init to reach its checks.
		ServletException ex = assertThrows(ServletException.class, () -> new SerializerTestServlet().init(new javax.servlet.ServletConfig() {
			public String getServletName() { return "test"; }
			public javax.servlet.ServletContext getServletContext() { return null; }
			public String getInitParameter(String name) { return params.get(name); }
			public java.util.Enumeration<String> getInitParameterNames() { return java.util.Collections.emptyEnumeration(); }
		}));
		return ex.getMessage();
	}

	@Test
	void initRefusesBadConfigurations() {
		assertTrue(initError(null, null).contains("No se ha especificado el codigo de aplicacion"));
		// Each instance names an entry of the test properties that breaks one check, and the
		// message fragment shows which check failed.
		assertTrue(initError("r01fweb", "negative").contains("limite inferior o superior"));
		assertTrue(initError("r01fweb", "noWorker").contains("NO es valido"));
		assertTrue(initError("r01fweb", "unknown").contains("La clase no existe"));
		assertTrue(initError("r01fweb", "notQueue").contains("no es una subclase"));
		assertTrue(initError("r01fweb", "abstract").contains("No se puede instanciar"));
	}
}
