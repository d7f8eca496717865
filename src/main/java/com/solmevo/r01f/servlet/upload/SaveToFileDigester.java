/*
 * Writes uploaded file parts into the directory named by the dir property. setConfig can be called
 * more than once: the first call adopts the given Properties object, and later calls add only keys
 * not yet present, so earlier values win. digestFilePart needs dir to be set.
 */
package com.solmevo.r01f.servlet.upload;

import com.solmevo.r01f.log.R01FLog;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class SaveToFileDigester
	  extends BaseDigester
   implements PartDigester  {

	private Properties _props = null;
	private String _oid = null;
	
	public String getTargetDir() { 
		// Returns null when setConfig was never called; digestFilePart treats this the same as a
		// missing dir.
		if(_props == null) {return null;}
		return _props.getProperty("dir");
	}
	
	/**
	 * Example: a first call with {dir=/a} and a second with {dir=/b, x=1} leave dir=/a and add
	 * x=1. Because the first object is kept by reference, later merges change the caller's object.
	 */
	public void setConfig(final Properties props) {
		if(_props != null) {
			// Merge only the properties not yet defined
			Enumeration propiedades = props.keys();
			while(propiedades.hasMoreElements()) {
				String currProp = (String)propiedades.nextElement();
				if(!_props.containsKey(currProp)) {
					_props.setProperty(currProp, props.getProperty(currProp));
				}
			}
		} else {
			_props = props;
		}
	}
	
	public void digestParamPart(final ParamPart paramPart) {
		try  {
			R01FLog.to("r01f.servlet").fine(".... Recibido parametro:\n"
						    + "\t" + paramPart.getName() + "\n"
						    + "\t" + paramPart.getStringValue());

			if (paramPart.getName().equalsIgnoreCase("OID")) _oid = paramPart.getStringValue();
			
		} catch (final Exception ex) { ex.printStackTrace(System.out); }
	}
	
	public void digestFilePart(final FilePart filePart)
	    throws PartDigesterException {
		
		String targetDir = this.getTargetDir();
		if (targetDir == null) 
			throw new PartDigesterException("SaveToFileDigester: Error de configuracion:\r\n" +
					"\t-Error de configuracion, no se ha definido la seccion " +
							"uploadServlet/digesters/digester[@id='..']/config" +
							" dentro del fichero properties de la aplicacion\r\n" +
					"\t-NO se ha definido la propiedad '" +
							"dir" + "' donde se van a guardar los ficheros");
		
		try {
			// The rename policy is set before writeTo, so the write uses it.
			filePart.setRenamePolicy(new DefaultFileRenamePolicy());
			
			// The target is a File for the directory.
			filePart.writeTo(new File(targetDir));
						
		} catch(IOException ioEx) {
			throw new PartDigesterException("Error al guardar el fichero: " + ioEx.toString());
		}

	}

	public String getTargetPage() { return null; }
}
