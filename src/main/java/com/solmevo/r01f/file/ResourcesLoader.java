/*
 * Turns a resource path into an InputStream or a File, looked up either straight on disk or
 * through the classpath. The mode is chosen once, in the static initializer, from the r01f
 * property resourcesLoader/resourceFilesLoader, and both public methods branch on it. In classpath
 * mode each method falls back to the plain path on disk when the classpath has no such resource.
 */
package com.solmevo.r01f.file;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

/**
 * Retrieve de los ficheros del classPath.
 */
public abstract class ResourcesLoader {
	
	private static final int RESOURCELOADER_FILESYSTEM = 0;
	private static final int RESOURCELOADER_CLASSPATH = 1;

	/**
	 * Loader mode shared by both methods; it defaults to disk lookup and only the static
	 * initializer changes it.
	 */
	private static int RESOURCELOADER = RESOURCELOADER_FILESYSTEM;
	
	/**
	 * Inicializador estático:
	 * 		Carga el tipo de cargador de los ficheros de recursos de la configuracion
	 */
	static {
		String loader = XMLProperties.get("r01f","resourcesLoader/resourceFilesLoader");
		// The match is exact and case-sensitive, so "classpath", any other value or a missing
		// property keeps disk lookup.
		if (loader != null && loader.equals("CLASSPATH")) RESOURCELOADER = RESOURCELOADER_CLASSPATH;
		else if (loader != null && loader.equals("FILESYSTEM")) RESOURCELOADER =  RESOURCELOADER_FILESYSTEM;
		else R01FLog.to("r01f.io").warning("La propiedad resourcesLoader/mapFilesLoader del fichero r01f.properties.xml NO es valida. Se toma el loader de ficheros de recursos FILESYSTEM!!!");
		// Logged on every class load, whichever mode was chosen, so the active lookup shows in the
		// logs.
		R01FLog.to("r01f.io").info(new StringBuffer().append("\r\n\r\n\r\nADVERTENCIA:\r\n\tLos ficheros de recursos se están cargando ")
													 .append(RESOURCELOADER == RESOURCELOADER_CLASSPATH ? "del classPath" : "de forma absoluta del disco").append("\r\n\t")
													 .append("Se puede cambiar este comportamiento estableciendo la variable ")
													 .append("resourcesLoader/mapFilesLoader del fichero r01f.properties.xml\r\n\r\n\r\n")
													 .toString());								  
	}
	/**
	 * Obtiene el fichero como InputStream
	 * @param filePathName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static InputStream getResourceFileAsStream(final String filePathName) throws FileNotFoundException {
		InputStream fileIS = null;
		// Disk mode opens the path as given, relative to the working directory when not absolute;
		// a missing file throws FileNotFoundException here.
		if (RESOURCELOADER == RESOURCELOADER_FILESYSTEM) fileIS = new FileInputStream(filePathName);
		else if (RESOURCELOADER == RESOURCELOADER_CLASSPATH) {
			// A path without a leading "/" is resolved relative to this class's package; one
			// starting with "/" is resolved from the classpath root.
			fileIS = ResourcesLoader.class.getResourceAsStream(filePathName);
			// Si no esta en el classpath se intenta cargar del disco
			if (fileIS == null) fileIS = new FileInputStream(filePathName);
			if (fileIS == null) throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
		} else throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
		return fileIS;
	}
	/**
	 * Obtiene el fichero como File
	 * @param filePathName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static File getResourceFileAsFile(final String filePathName) throws FileNotFoundException {
		File file = null;
		if (RESOURCELOADER == RESOURCELOADER_FILESYSTEM) file = new File(filePathName);
		else if (RESOURCELOADER == RESOURCELOADER_CLASSPATH) {
			URL url = ResourcesLoader.class.getResource(filePathName);
			if (url == null) {
				// With no classpath match the File is built from the raw path without any
				// existence check, so callers must test exists() themselves.
				if (file == null) file = new File(filePathName);
				if (file == null) throw new FileNotFoundException(new StringBuffer("No se puede localizar el fichero [").append(filePathName)
																						      				   .append("] en el classpath!!!").toString());
			} else {
				// The File is built from the URL's path, decoded (%20 is a space...).
				String urlFile = url.getFile();
				try {
					// Decodes escapes, e.g. file:/opt/my%20res.xml gives /opt/my res.xml; if the
					// URL is not a valid URI the still-encoded getFile() value is kept.
					urlFile = url.toURI().getSchemeSpecificPart();
				} catch (java.net.URISyntaxException usEx) { }
				file = new File(urlFile);
			}
		} else throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
		return file;
	}
    
}
