/*
 * Checks the JDBC Blob and Clob proxies built on BLOBInvocationHandler and CLOBInvocationHandler,
 * and the BLOB streams of DBManager. Both use mocked Oracle LOBs, and DBManager gets a mocked
 * connection handed out by TestDriver. The DBManager tests check that each stream, and each
 * failure to open one, closes its statement and connection. They also check that a failed trim at
 * close ends in rollback rather than commit.
 */
package com.solmevo.r01f.sql;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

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
		// The proxy exposes java.sql.Blob, and its calls go through the handler to the mocked
		// oracle.sql.BLOB.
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

	@Test
	void dbManagerReadsTheBlobOfTheRowAndClosesTheConnection() throws Exception {
		// Registers TestDriver so that the jdbc:r01ftest:mem URL below is answered with the mock
		// connection.
		Class.forName(TestDriver.class.getName());
		Connection conx = mock(Connection.class);
		PreparedStatement select = mock(PreparedStatement.class);
		ResultSet rs = mock(ResultSet.class);
		BLOB blob = mock(BLOB.class);
		when(conx.prepareStatement("SELECT DOC FROM DOCS WHERE ID=?")).thenReturn(select);
		when(select.getResultSet()).thenReturn(rs);
		when(rs.next()).thenReturn(true);
		when(rs.getBlob("DOC")).thenReturn(blob);
		when(blob.getBinaryStream()).thenReturn(new ByteArrayInputStream("contenido".getBytes()));
		TestDriver.connection = conx;
		Properties conxProps = new Properties();
		conxProps.setProperty("url", "jdbc:r01ftest:mem");

		// Closing the stream is what closes the connection, as verified after the try block.
		try (InputStream is = new DBManager(conxProps).getBLOBInputStream("DOCS", "DOC", Map.of("ID", "42"))) {
			assertEquals("contenido", new String(is.readAllBytes()));
		}
		verify(select).setString(1, "42");
		verify(conx).close();
	}

	@Test
	void blobStreamsReleaseTheConnectionWhenTheRowOrTheTrimFails() throws Exception {
		Class.forName(TestDriver.class.getName());
		Connection conx = mock(Connection.class);
		PreparedStatement select = mock(PreparedStatement.class);
		PreparedStatement selectForUpdate = mock(PreparedStatement.class);
		ResultSet rs = mock(ResultSet.class);
		when(conx.prepareStatement("SELECT DOC FROM DOCS WHERE ID=?")).thenReturn(select);
		when(conx.prepareStatement("SELECT DOC FROM DOCS WHERE ID=? FOR UPDATE")).thenReturn(selectForUpdate);
		when(select.getResultSet()).thenReturn(rs);
		when(selectForUpdate.getResultSet()).thenReturn(rs);
		TestDriver.connection = conx;
		Properties conxProps = new Properties();
		conxProps.setProperty("url", "jdbc:r01ftest:mem");
		DBManager db = new DBManager(conxProps);

		// ninguna fila: el constructor falla y cierra lo que ha abierto
		assertThrows(SQLException.class, () -> db.getBLOBInputStream("DOCS", "DOC", Map.of("ID", "1")));
		verify(select).close();
		assertThrows(SQLException.class, () -> db.getBLOBOutputStream("DOCS", "DOC", Map.of("ID", "1")));
		verify(selectForUpdate).close();
		verify(conx).rollback();
		// One close for each failed constructor; only the output path, which selected FOR UPDATE,
		// rolls back.
		verify(conx, times(2)).close();

		// el DBMS_LOB.TRIM falla al cerrar: no se hace commit
		BLOB blob = mock(BLOB.class);
		java.sql.CallableStatement trim = mock(java.sql.CallableStatement.class);
		when(rs.next()).thenReturn(true);
		when(rs.getBlob("DOC")).thenReturn(blob);
		when(blob.getBinaryOutputStream()).thenReturn(new java.io.ByteArrayOutputStream());
		when(conx.prepareCall(anyString())).thenReturn(trim);
		// The trim runs when the output stream is closed, and its failure comes out of close as an
		// IOException.
		when(trim.execute()).thenThrow(new SQLException("ORA-22920"));
		java.io.OutputStream os = db.getBLOBOutputStream("DOCS", "DOC", Map.of("ID", "1"));
		os.write("abc".getBytes());
		assertThrows(java.io.IOException.class, os::close);
		// Counts are cumulative: no commit at all, a second rollback and a third close.
		verify(conx, never()).commit();
		verify(conx, times(2)).rollback();
		verify(conx, times(3)).close();
	}
}
