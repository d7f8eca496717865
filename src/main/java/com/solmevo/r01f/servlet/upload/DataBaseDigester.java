/*
 * Stores an uploaded file part in a BLOB column of a database row. setConfig supplies the
 * properties, digestParamPart records the OID parameter, and digestFilePart validates the
 * configuration, gets connection properties for appCode and connection, and streams the file into
 * table.blobColumn for the row whose oidColumn matches that OID. The OID part must be digested
 * before the file part. The stored OID stays set for later file parts.
 */
package com.solmevo.r01f.servlet.upload;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.sql.BDConnectionHelpper;
import com.solmevo.r01f.sql.DBManager;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DataBaseDigester
	  extends BaseDigester
   implements PartDigester  {

	/**
	 * Holds the configuration; it is null until setConfig is called, and digestFilePart rejects
	 * that state.
	 */
	private Properties _props = null;
	/**
	 * Holds the last OID value seen; a later OID part overwrites it.
	 */
	private String _oid = null;
	
	public void setConfig(final Properties props) { _props = props; }
	
	public void digestParamPart(final ParamPart paramPart) {
		try  {
			R01FLog.to("r01f.servlet").fine(".... Recibido parametro:\n"
						    + "\t" + paramPart.getName() + "\n"
						    + "\t" +paramPart.getStringValue());

			// The name is matched ignoring case, so "oid" and "Oid" are also accepted.
			if (paramPart.getName().equalsIgnoreCase("OID")) _oid = paramPart.getStringValue();
			
		} catch (final Exception ex) { ex.printStackTrace(System.out);}
	}
	
	public void digestFilePart(final FilePart filePart)
	    throws PartDigesterException {
		// The checks run in a fixed order, and only the first missing setting is reported.
		if (_props == null) 
			throw new PartDigesterException(this.getClass().getName() + ": Error de configuracion, no se ha definido la seccion " +
								"uploadServlet/digesters/digester[@id='..']/config" +
								" dentro del fichero properties de la aplicacion");
		
		if (_props.getProperty("appCode") == null) 
			throw new PartDigesterException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad '" +
				"appCode" + "' que define la aplicacion");

		if (_props.getProperty("connection") == null) 
			throw new PartDigesterException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad '" +
				"connection" + "' que define la conexion a base de datos a utilizar");

		if (_props.getProperty("table") == null) 
			throw new PartDigesterException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad '" +
				"table" + "' que define la tabla en donde se guarda el contenido");

		if (_props.getProperty("oidColumn") == null) 
			throw new PartDigesterException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad '" +
				"oidColumn" + "' que define la columna que guarda el oid del registro");

		if (_props.getProperty("blobColumn") == null) 
			throw new PartDigesterException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad '" +
				"blobColumn" + "' que define la columna que guarda el blob con el contenido");
		
		
		// The OID is checked only after the configuration, so a configuration error hides a
		// missing OID.
		if (_oid == null || _oid.length() == 0) 
			throw new PartDigesterException(this.getClass().getName() + ": Error en los parametros de llamada. No se ha pasado el identificador del registro (parametro oid)");
			

		try {
			Properties conxProps = BDConnectionHelpper.obtainConnectionProperties(_props.getProperty("appCode"),
																				  _props.getProperty("connection"));
			DBManager dbman = new DBManager(conxProps);

			// Maps the key column to its value; for example, oidColumn "ID" and OID "42" give
			// {ID=42}, which getBLOBOutputStream receives with the table and BLOB column.
			Map pk = new HashMap();
			pk.put(_props.getProperty("oidColumn"), _oid);
			
			OutputStream blobOutputStream = dbman.getBLOBOutputStream(_props.getProperty("table"),
																			  _props.getProperty("blobColumn"),
																			  pk); 

			// The finally block closes the BLOB stream even when writing fails. The flush comes
			// before the close.
			try {
				filePart.writeTo(blobOutputStream);
				
				blobOutputStream.flush();
			} finally {
				blobOutputStream.close();
			}
		} catch (IOException ioEx) {
			throw new PartDigesterException("Error al leer el fichero desde el navegador:\n" + ioEx.toString());

		} catch (SQLException sqlEx) {
			throw new PartDigesterException("Error al guardar el fichero en base de datos:\n" + sqlEx.toString());
		}
	}

	/**
	 * Returns no target page.
	 */
	public String getTargetPage() { return null; }
}
