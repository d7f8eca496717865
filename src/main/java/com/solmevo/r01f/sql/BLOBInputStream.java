package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.BLOB;

/**
 * InputStream que lee de un BLOB en BD
 */
public class BLOBInputStream 
	 extends InputStream
{
	// coneexion a BD
	Connection _conx = null;
	boolean _endConnection = true;
	
	// tabla que contiene el BLOB
	String _tableName = null;
	
	// columna que contiene el BLOB
	String _lobColumnName = null;
	
	// clave primaria de la tabla
	Map _pk = null;
	
	// objetos JDBC
	PreparedStatement _stmtRead = null;
	ResultSet _rsRead = null;
	BLOB _blob = null;
	
	/**
	 * InputStream del BLOB de la base de datos
	 */
	private InputStream _blobInputStream = null;

	/**
	 * Constructor
	 * @param conx conexion a  la base de datos
	 * @param endConnection si se cierra la conexion al cerrar el stream
	 * @param tableName nombre de la tabla que contiene el BLOB
	 * @param lobColumnName columna que contiene el BLOB
	 * @param pk clave primaria de acceso a la fila
	 * @throws SQLException si hay algun error al obtener el InputStream hacia el BLOB 
	 */
	BLOBInputStream(final Connection conx,final boolean endConnection,
		   	  	final String tableName,final String lobColumnName,final Map pk) 
		throws SQLException
	{
		_conx = conx;
		_endConnection = endConnection;
		_tableName = tableName;
		_lobColumnName = lobColumnName;
		_pk = pk;
		
		try {
			_blobInputStream = _obtainBLOBInputStream();
		} catch(SQLException sqlEx) {
			// No se devuelve el stream: cerrar aqui lo que se ha abierto
			try {
				close();
			} catch(IOException ioEx) { }
			throw sqlEx;
		}
	 }
	/**
	 * Cerrar los recursos
	 */
	public void finalize()
	{
		try {
			close();	
		} catch(Exception ex) { }
	}
	/**
	 * Leer el siguiente byte del blob
	 * @return
	 * @throws IOException
	 */
	public int read()
		throws IOException
	{
		int b = -1;
		if (_blobInputStream != null)
			b = _blobInputStream.read();
		
		return b;
	}
	/**
	 * Lee un buffer completo
	 * @param b
	 * @param off
	 * @param len
	 * @return
	 * @throws IOException
	 */
	public int read(byte[] b,int off,int len)
			throws IOException
	{
		int readed = -1;
		if (_blobInputStream != null)
			readed = _blobInputStream.read(b,off,len);

		return readed;
	}
	public int read(byte[] b)
			throws IOException
	{
		int readed = -1;
		if (_blobInputStream != null)
			readed = _blobInputStream.read(b);

		return readed;
	}
	/**
	 * Salta una determinada cantidad de bytes
	 * @param len
	 * @return
	 * @throws IOException
	 */
	public long skip(long len)
			throws IOException
	{
		long skiped = -1;
		if (_blobInputStream != null)
			skiped = _blobInputStream.skip(len);

		return skiped;
	}
	/**
	 * Devuelve el bloque (en bytes) disponible en el buffer
	 * @return
	 * @throws IOException
	 */
	public int available()
			throws IOException
	{
		int available = 0;
		if (_blobInputStream != null)
			available = _blobInputStream.available();

		return available;
	}
	/**
	 * Close stream
	 * @throws IOException
	 */
	public void close()
			throws IOException
	{
		if (_blobInputStream != null) {
			_blobInputStream.close();
			_blobInputStream = null;
		}
		
		try {
			if(_blob != null) {
				if(_blob.isOpen())
				  _blob.close();
				_blob = null;
			}
			if(_rsRead != null) {
			  _rsRead.close();
			  _rsRead = null;
			}
			if(_stmtRead != null) {
			  _stmtRead.close();
			  _stmtRead = null;
			}
			if(_endConnection && _conx != null) {
			  BDConnectionHelpper.closeConnection(_conx);
			  _conx = null;
			}
		} catch(SQLException sqlEx) {
			throw new IOException("Error al cerrar la conexion a BD: " + sqlEx.toString());
		}
	}
	/**
	 * Devuelve un InputStream desde el Blob de la base de datos
	 * @return
	 * @throws SQLException
	 */
	InputStream _obtainBLOBInputStream()
	  throws SQLException
	{
		String sql = 
			LOBHelpper.composeSelectSQL(_tableName,_lobColumnName,
					   				_pk);
		_stmtRead = _conx.prepareStatement(sql);
		// pk
		int i = 1;
		for(Iterator it = _pk.values().iterator(); it.hasNext(); ) {
			_stmtRead.setString(i,(String)it.next());
			i++;
		}
		// read
		_stmtRead.executeQuery();
		_rsRead = _stmtRead.getResultSet();
		if(_rsRead.next()) {
			_blob = LOBHelpper.castBlob(_rsRead.getBlob(_lobColumnName));
			if(_blob == null) 
				throw new SQLException(
						  "No se ha podido obtener un BLOB de la columna '" +_lobColumnName+ "' " +
						  "de la tabla '" +_tableName+ "'. " +
						  "Probablemente antes hay que inicializar el BLOB con un EMPTY_BLOB()");
			return _blob.getBinaryStream();
		} else	
			throw new SQLException(
						  "No se ha encontrado la fila que contiene el CLOB. Es correcta la clave primaria suministrada?");
	}
}
