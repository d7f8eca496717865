package com.solmevo.r01f.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import oracle.sql.BLOB;

/**
 * OutputStream que escribe en un BLOB en BD
 */
public class BLOBOutputStream
	 extends OutputStream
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
	private PreparedStatement _stmtBlock = null;
	private ResultSet _rsBlock = null;
	private BLOB _blob = null;
	
	/**
	 * OutputStream del BLOB de la base de datos
	 */
	private OutputStream _blobOutputStream = null;
	
	/**
	 * Tamaño del BLOB 
	 */
	private long _blobSize = 0;
	
	/**
	 * Si ha fallado la ultima escritura (al cerrar no se hace commit)
	 */
	private boolean _writeFailed = false;
	
	/**
	 * Constructor
	 * @param conx conexion a  la base de datos
	 * @param endConnection si se hace commit y se cierra la conexion al cerrar el stream
	 * @param tableName nombre de la tabla que contiene el BLOB
	 * @param lobColumnName columna que contiene el BLOB
	 * @param pk clave primaria de acceso a la fila
	 * @throws SQLException si hay algun error al obtener el OutputStream hacia el BLOB 
	 */
	BLOBOutputStream(final Connection conx,final boolean endConnection,
			   	   	 final String tableName,final String lobColumnName,
			   	   	 final Map pk)
	  throws SQLException
	{
		_conx = conx;
		_endConnection = endConnection;
		
		_tableName = tableName;
		_lobColumnName = lobColumnName;
		_pk = pk;			
		
		try {
			_blobOutputStream = _obtainBLOBOutputStream();
		} catch(SQLException sqlEx) {
			// No hay stream que cerrar: liberar aqui los recursos JDBC (y la conexion sin commit)
			try {
				if(_rsBlock != null) _rsBlock.close();
				if(_stmtBlock != null) _stmtBlock.close();
				if(_endConnection) {
					_conx.rollback();
					BDConnectionHelpper.closeConnection(_conx);
				}
			} catch(SQLException closeEx) { }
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
	 * Escribir un byte en el OutputStream
	 * @param b
	 * @throws IOException
	 */
	public void write(int b)
			throws IOException
	{
		if (_blobOutputStream == null)
			throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");

		_writeFailed = true;
		_blobOutputStream.write(b);
		_writeFailed = false;
		_blobSize++;
	}
	/**
	 * Escribir un buffer de bytes en el OutputStream
	 * @param b
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	public void write(byte[] b, int off, int len)
			throws IOException
	{
		if (_blobOutputStream == null)
			throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
		
		_writeFailed = true;
		_blobOutputStream.write(b,off,len);
		_writeFailed = false;
		_blobSize += len;
	}
	/**
	 * Escribir un buffer de bytes en el OutputStream
	 * @param b
	 * @throws IOException
	 */
	public void write(byte[] b)
			throws IOException
	{
		if (_blobOutputStream == null)
			throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
		
		_writeFailed = true;
		_blobOutputStream.write(b);
		_writeFailed = false;
		_blobSize += b.length;			
	}
	/**
	 * Flush del OutputStream
	 * @throws IOException
	 */
	public void flush()
			throws IOException
	{
		if (_blobOutputStream == null)
			throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");

		_blobOutputStream.flush();
	}
	/**
	 * Cerrar los recursos JDBC generados
	 * @throws IOException
	 */
	public void close()
			throws IOException
	{

		// Cerrar el outputStream
		if (_blobOutputStream == null)
			throw new IOException("No se puede escribir ya que el blob o el outputStream son nulos");
		boolean written = false;
		try {
			_blobOutputStream.flush();
			_blobOutputStream.close();
			_blobOutputStream = null;
			// Truncar el blob al numero de bytes escritos
			_truncateBLOB();											
			written = !_writeFailed;
		} catch(SQLException sqlEx) {
			throw new IOException("Error SQL al cerrar el BLOB: No se ha podido comprimir...\n" + sqlEx.toString());
		} finally {
			// Cerrar recursos
			try {
				if(_blob != null) {
					if(_blob.isOpen())
					  _blob.close();
					_blob = null;
				}
				if(_stmtBlock != null) {
					_stmtBlock.close();
					_stmtBlock = null;
					if(_rsBlock != null) {
					  _rsBlock.close();
					  _rsBlock = null;
					}
				}
				if(_endConnection && _conx != null) {
					// si no se ha podido escribir, volcar o truncar el BLOB no se hace commit
					if(written) _conx.commit(); else _conx.rollback();
					BDConnectionHelpper.closeConnection(_conx);
					_conx = null;
				}
			} catch(SQLException sqlEx) {
				throw new IOException("Error SQL cerrar el BLOB: No se ha cerrar algun recurso...\n" + sqlEx.toString());
			}
		}
	}
	/**
	 * Devuelve un OuputStream hacia el Blob de la base de datos
	 * @return
	 * @throws SQLException
	 */
	OutputStream _obtainBLOBOutputStream()
		  throws SQLException
	{
		// Pasar a no AutoCommit
		_conx.setAutoCommit(false);
		
		String sqlBlock = 
			  LOBHelpper.composeSelectForUpdateSQL(_tableName,_lobColumnName,_pk);
		_stmtBlock = _conx.prepareStatement(sqlBlock);
		int i = 1;
		for(Iterator it = _pk.values().iterator(); it.hasNext(); ) _stmtBlock.setString(i++,(String)it.next());
		_stmtBlock.execute();
		_rsBlock = _stmtBlock.getResultSet();
		if(_rsBlock.next()) {
			_blob = LOBHelpper.castBlob(_rsBlock.getBlob(_lobColumnName));
			if(_blob == null) 
				throw new SQLException(
						  "No se ha podido obtener un BLOB de la columna '" +_lobColumnName+ "' " +
						  "de la tabla '" +_tableName+ "'. " +
						  "Probablemente antes hay que inicializar el BLOB con un EMPTY_BLOB()");
			return _blob.getBinaryOutputStream();
		} else	
			throw new SQLException(
						  "No se ha encontrado la fila que contiene el CLOB. Es correcta la clave primaria suministrada?");
	}
	/**
	 * Truncar el BLOB 
	 * @throws SQLException
	 */
	void _truncateBLOB()
	  throws SQLException
	{
		PreparedStatement stmtTrim = null;
		try {
			  stmtTrim = _conx.prepareCall(
										"BEGIN DBMS_LOB.TRIM(?,"+_blobSize+"); END;");
			stmtTrim.setBlob(1,_rsBlock.getBlob(_lobColumnName));
			stmtTrim.execute();
		  } finally {
			  if (stmtTrim != null)
				  stmtTrim.close();				  
			  stmtTrim = null;
		  }
	}
}
