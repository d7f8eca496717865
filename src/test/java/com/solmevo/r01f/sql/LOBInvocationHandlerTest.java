package com.solmevo.r01f.sql;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Con database/useWeblogicLOBS=false (r01f.properties.xml) los manejadores usan el LOB de oracle tal cual
 */
class LOBInvocationHandlerTest {
	@Test
	void handlersForwardEachCallToTheOracleLob() throws Exception {
		BLOB blob = mock(BLOB.class);
		when(blob.length()).thenReturn(7L);
		when(blob.getBytes(1, 2)).thenReturn(new byte[] {1, 2});
		Blob proxy = (Blob)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Blob.class}, new BLOBInvocationHandler(blob));
		assertEquals(7L, proxy.length());
		assertArrayEquals(new byte[] {1, 2}, proxy.getBytes(1, 2));

		CLOB clob = mock(CLOB.class);
		when(clob.getSubString(1, 3)).thenReturn("abc");
		when(clob.length()).thenThrow(new SQLException("cerrado"));
		Clob clobProxy = (Clob)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Clob.class}, new CLOBInvocationHandler(clob));
		assertEquals("abc", clobProxy.getSubString(1, 3));
		// las excepciones del LOB llegan tal cual
		assertEquals("cerrado", assertThrows(SQLException.class, clobProxy::length).getMessage());
	}
}
