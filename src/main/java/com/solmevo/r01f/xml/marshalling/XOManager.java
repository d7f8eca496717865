package com.solmevo.r01f.xml.marshalling;

import java.io.File;
import java.io.StringReader;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Paso de XML a objetos segun un fichero de mapeo (Castor XML)
 */
public abstract class XOManager {
	/**
	 * Obtiene el objeto del XML segun el fichero de mapeo (los elementos que el mapeo no recoge se ignoran)
	 * @param mappingFile ruta del fichero de mapeo
	 * @param xml el XML
	 */
	public static Object getObject(final String mappingFile, final String xml) throws Exception {
		Mapping mapping = new Mapping();
		mapping.loadMapping(new File(mappingFile).toURI().toURL());
		Unmarshaller unmarshaller = new Unmarshaller(mapping);
		unmarshaller.setIgnoreExtraElements(true);
		return unmarshaller.unmarshal(new StringReader(xml));
	}
}
