/*
 * Tests the EJB business delegate against home interfaces bound in an in-memory JNDI context. Each
 * home is a dynamic proxy whose create method returns a CalcBean tagged "remoto" or "local", and
 * the delegate is a Calc proxy routed through the handler under test. The origin in a result shows
 * which home a configuration chose. The static counters creates and CalcBean.calls count the beans
 * and attempts a call used.
 */
package com.solmevo.r01f.businessdelegate;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * El business delegate sobre EJBs cuyos interfaces home estan en JNDI (simple-jndi en memoria, jndi.properties);
 * configuracion en src/test/resources/r01fbzd.properties.xml
 */
class EJBBusinessDelegateTest {
	public interface Calc {
		String add(int a, int b) throws Exception;
		String fail(String kind) throws Exception;
	}
	public interface CalcHome extends EJBHome {
		CalcBean create() throws RemoteException;
	}
	public interface CalcLocalHome extends EJBLocalHome {
		CalcBean create();
	}
	public static class CalcBean implements Calc {
		static final AtomicInteger calls = new AtomicInteger();
		final String origin;
		CalcBean(String origin) { this.origin = origin; }
		public String add(int a, int b) { return origin + ":" + (a + b); }
		/**
		 * Each kind follows one path: "ejb" wraps the business exception in an EJBException,
		 * "remote" nests it under two RemoteExceptions and an EJBException, "once" fails only
		 * while the counter is at its first call, and "other" throws an exception outside those
		 * wrappers.
		 */
		public String fail(String kind) throws Exception {
			if (kind.equals("ejb")) throw new EJBException(new IllegalArgumentException("negocio"));
			if (kind.equals("remote")) throw new RemoteException("r", new RemoteException("r2", new EJBException(new IllegalArgumentException("remoto"))));
			if (kind.equals("once") && calls.incrementAndGet() == 1) throw new EJBException("falla una vez");
			if (kind.equals("other")) throw new IllegalStateException("otro");
			return "ok";
		}
	}
	static final AtomicInteger creates = new AtomicInteger();

	static Object home(Class<?> homeClass, String origin) {
		return Proxy.newProxyInstance(homeClass.getClassLoader(), new Class<?>[] {homeClass}, (p, m, a) -> {
			// Any home method other than create throws, and each create increments the shared
			// creates counter before returning a new bean.
			if (!m.getName().equals("create")) throw new UnsupportedOperationException(m.getName());
			creates.incrementAndGet();
			return new CalcBean(origin);
		});
	}
	static Calc delegate(BaseBusinessDelegateInvocationHandler handler) {
		return (Calc)Proxy.newProxyInstance(Calc.class.getClassLoader(), new Class<?>[] {Calc.class}, handler);
	}

	@BeforeAll
	static void bind() throws Exception {
		InitialContext ctx = new InitialContext();
		// rebind instead of bind lets the names be bound again without a
		// NameAlreadyBoundException.
		ctx.rebind("CalcRemoteHome", home(CalcHome.class, "remoto"));
		ctx.rebind("CalcLocalHome", home(CalcLocalHome.class, "local"));
	}

	@Test
	void forwardsEachCallToTheConfiguredEJB() throws Exception {
		Calc calc = delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "remote"));
		assertEquals("remoto:5", calc.add(2, 3));
		// factoria de contexto sin url, usuario ni password
		assertEquals("remoto:1", delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "anonymous")).add(0, 1));
	}

	@Test
	void choosesLocalOnlyWhenItIsBound() throws Exception {
		assertEquals("local:2", delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "local")).add(1, 1));
		// The localUnbound configuration yields remoto:2, so its call reached the remote home.
		assertEquals("remoto:2", delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "localUnbound")).add(1, 1));
		// configuracion en los argumentos
		assertEquals("local:3", delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "argsLocal", true,
				"CalcLocalHome", CalcLocalHome.class, null, null, null, null)).add(1, 2));
		// Here the home is given by class name, together with context factory, URL, user and
		// password, instead of the Class object used in the local case.
		assertEquals("remoto:3", delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "argsRemote", false,
				"CalcRemoteHome", CalcHome.class.getName(), "org.osjava.sj.MemoryContextFactory", "memoria", "u", "p")).add(1, 2));
	}

	@Test
	void unwrapsTheEJBExceptionsAndRetries() throws Exception {
		Calc calc = delegate(new EJBBusinessDelegateInvocationHandler("r01fbzd", "remote"));
		assertEquals("negocio", assertThrows(IllegalArgumentException.class, () -> calc.fail("ejb")).getMessage());
		assertEquals("remoto", assertThrows(IllegalArgumentException.class, () -> calc.fail("remote")).getMessage());
		// An exception outside the EJB and remote wrappings reaches the caller as an
		// InvocationTargetException whose target is the original IllegalStateException.
		assertTrue(assertThrows(InvocationTargetException.class, () -> calc.fail("other")).getTargetException() instanceof IllegalStateException);

		CalcBean.calls.set(0);
		int before = creates.get();
		assertEquals("ok", calc.fail("once"));
		assertEquals(2, CalcBean.calls.get());
		// The first attempt fails and one retry succeeds: two fail calls and two creates, so each
		// attempt gets a fresh bean from the home.
		assertEquals(before + 2, creates.get());
	}

	@Test
	void refusesAMissingRemoteConfiguration() {
		BzdConfigException ex = assertThrows(BzdConfigException.class, () -> new EJBBusinessDelegateInvocationHandler("r01fbzd", "missing"));
		// The constructor itself rejects this configuration, before any call is made, and names
		// remoteJndiName in the message.
		assertTrue(ex.getMessage().contains("remoteJndiName"));
	}
}
