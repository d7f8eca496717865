package com.solmevo.r01f.file;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.changes.ChangeSet;
import org.apache.commons.compress.changes.ChangeSetPerformer;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Utilidades para la compresión 
 * Basado en el paquete:
 * <pre>
 * 		<dependency>
 *			<groupId>org.apache.commons</groupId>
 *			<artifactId>commons-compress</artifactId>
 *		</dependency>
 * </pre>
 */
public abstract class FileCompressorUtils {
	/////////////////////////////////////////////////////////////////////////////////////////
	//  STATIC & FINAL VARIABLES
	/////////////////////////////////////////////////////////////////////////////////////////
	private static final boolean DEBUG = (R01FLog.getLogLevel("r01f.test").intValue() != Level.OFF.intValue());
	
	/**
	 * Code page used for entry names when no encoding is given. CP437 is the ZIP format's default
	 * for names without the UTF-8 flag.
	 */
	public static final String DEFAULT_ZIPFILE_ENCODING = "CP437";

	/*
	 * Obtener el contenido de un archivo ZIP en un StringBuffer
	 * para poder trazarlo en el log, enviarlo a pantalla, etc...
	 * @param zipFilename el fichero
	 */
	public static StringBuffer printContentsFromZipFile(final String zipFilename) {
		return printContentsFromZipFile(zipFilename, DEFAULT_ZIPFILE_ENCODING);
	}
	/**
	 * Obtener el contenido de un archivo ZIP en un StringBuffer
	 * para poder trazarlo en el log, enviarlo a pantalla, etc...
	 * @param zipFilename el fichero
	 * @param encoding donde pueden definirse por ejemplo: ASCII, UNICODE, CP1252, KOI8R, CP866, ...
	 */
	public static StringBuffer printContentsFromZipFile(final String zipFilename,
														final String encoding) {
		// Mostrar el contenido del archivo en el StringBuffer de salida
		StringBuffer buf = new StringBuffer(113);
		    buf.append("########### Contenido del archivo ");
		    buf.append(zipFilename);
		    buf.append(" ##########\r\n");
		    buf.append("\r\n");

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		try {
			ZipFile zf = new ZipFile(zipFilename, encoding);
			Enumeration fileContents = zf.getEntries();
			ZipArchiveEntry entry = null;
			int size = 0;
			// Only non-directory entries are counted in size; directories are listed with a "DIR"
			// prefix. Each file line holds the entry time, the size in bytes and the name,
			// separated by tabs.
			while (fileContents.hasMoreElements()) {
				entry = (ZipArchiveEntry)fileContents.nextElement();
				if (!entry.isDirectory()) {
					buf.append("\r\n\t");
					buf.append(df.format(new Date(entry.getTime())));
					buf.append("\t");
					buf.append(entry.getSize());
					buf.append("\t");
					buf.append(entry.toString());
					size++;
				} else {
					buf.append("\r\n");
					buf.append("DIR ");
					buf.append(entry.getName());
				}
			}
			buf.append("\r\n");
			buf.append("============");
			buf.append(size);
			buf.append(" ficheros encontrados.");
			zf.close();
		} catch (IOException e) {
			// On a read error the message is appended after whatever was already listed. This
			// method never throws IOException to the caller.
			buf.append("Error al leer el fichero: ");
			buf.append(e.getMessage());
		}

		return buf;
	}
	/**
	 * Extraer el contenido de un archivo ZIP
	 * Nota: los archivos solo se tratan como BYTES (no son deserializados)
	 * @param zipFileName nombre del fichero zip
	 * @param targetPath ruta donde se extraerán los archivos contenidos en el ZIP
	 * @throws IOException si se produce algún error al leer el contenido del ZIP
	 */
	public static void extractContentsFromZipFile(final String zipFileName,
												  final String targetPath) throws IOException {
		// Extraer el contenido del fichero
		extractContentsFromZipFile(zipFileName,targetPath,DEFAULT_ZIPFILE_ENCODING);
	}
	/**
	 * Extraer el contenido de un archivo ZIP
	 * Nota: los archivos solo se tratan como BYTES (no son deserializados)
	 * @param zipFileName nombre del fichero zip
	 * @param targetPath ruta donde se extraerán los archivos contenidos en el ZIP
	 * @throws IOException si se produce algún error al leer el contenido del ZIP
	 */
	public static void extractContentsFromZipFile(final String zipFileName,
										   		  final String targetPath,
										   		  final String encoding) throws IOException {
 	    // Separator used to join the target path with entry names. It follows the last entry name
 	    // that contained "/" or "\", and keeps its previous value for names with neither.
 	    String PATHSEPARATOR = File.separator; // Separador de directorios

		ZipFile zipFile = new ZipFile(zipFileName,encoding);
		try {
		Enumeration entries = zipFile.getEntries();
		// The canonical form resolves ".." and links, so the containment check below compares real
		// locations.
		String targetCanonicalPath = new File(targetPath).getCanonicalPath();

		while (entries.hasMoreElements()) {
			ZipArchiveEntry entry = (ZipArchiveEntry)entries.nextElement();
			// Establecer el separador de ficheros
			if ( entry.getName().indexOf("/") > -1 ) PATHSEPARATOR = "/";
			else if ( entry.getName().indexOf("\\") > -1 ) PATHSEPARATOR = "\\";
			// Evitar que una entrada se extraiga fuera del directorio destino
			String entryCanonicalPath = new File(targetPath + PATHSEPARATOR, entry.getName()).getCanonicalPath();
			// An entry must resolve to the target directory itself or below it. The separator
			// appended to the prefix stops "/out" from matching "/out2/x". A rejected entry aborts
			// the extraction, and entries extracted before it stay on disk.
			if (!entryCanonicalPath.equals(targetCanonicalPath)
			 && !entryCanonicalPath.startsWith(targetCanonicalPath + File.separator)) {
				throw new IOException("La entrada " + entry.getName() + " queda fuera de la ruta destino");
			}
			// It's a directory
			if (entry.isDirectory()) {
				// Crear el directorio si no existe
				File dirToCreate = new File(targetPath + PATHSEPARATOR + entry.getName());
				// mkdirs also creates any missing parents. A directory that already exists is left
				// as it is.
				dirToCreate.mkdirs();
				continue;
			}
			// Crear las subcarpetas si no existen
			if (entry.getName().lastIndexOf(PATHSEPARATOR) > -1) {
				String resourceDirs = entry.getName().substring(0,entry.getName().lastIndexOf(PATHSEPARATOR));
				File dirPath = new File(targetPath + PATHSEPARATOR + resourceDirs);
				if (!dirPath.exists()) {
					boolean success = dirPath.mkdirs();
					if (!success) throw new IOException("No se puede crear la ruta " + resourceDirs);
				}
			}
			// Extraer el fichero
			if (DEBUG) R01FLog.to("r01f.test").info(">>>> Extraer --> " + entry.getName() + " en " + targetPath + File.separator + entry.getName());
	        InputStream in = null;
	        OutputStream out = null;
	        try {
	        	in = zipFile.getInputStream(entry);
	            out = new FileOutputStream(new File(targetPath + PATHSEPARATOR, entry.getName()));
	            IOUtils.copy(in, out);
	        } finally {
	            // Both streams are closed even when the copy fails, the output first.
	            if (out != null) out.close();
	            if (in != null) in.close();
	        }
	    }
		} finally {
	    if (zipFile != null) zipFile.close();
		}
	}
	/**
	 * Compactar en un fichero ZIP la lista de ficheros con cada full path
	 * @param zipFileName el path del fichero zip (con el full path del fichero)
	 * @param files path de los ficheros a incluir en el zip
	 * @param encoding donde pueden definirse por ejemplo: ASCII, UNICODE, CP1252, KOI8R, CP866, ...
	 */
	public static void createZipFile(final String zipFileName,final List files,final String encoding) throws IOException {
		// A null or empty list returns without creating the zip file.
		if (files == null || files.isEmpty()) return;
        ZipArchiveOutputStream zipOutput = null;
        try {
            zipOutput = new ZipArchiveOutputStream(new File(zipFileName));
            zipOutput.setEncoding(encoding);
            Iterator itFiles = files.iterator();
            while (itFiles.hasNext()) {
            	String currFile = (String)itFiles.next();
                // The entry name is the file path exactly as given, so a path with folders is
                // stored with that whole folder structure.
                ZipArchiveEntry entry = new ZipArchiveEntry(currFile);
                zipOutput.putArchiveEntry(entry);
                FileInputStream currFileInputStream = new FileInputStream(currFile);
                try {
                IOUtils.copy(currFileInputStream, zipOutput);
                } finally {
                currFileInputStream.close();
                }
                zipOutput.closeArchiveEntry();
            }
        } finally {
            if (zipOutput != null) zipOutput.close();
        }
	}
	/**
	 * Compactar en un fichero ZIP la lista de ficheros con cada full path, creando un directorio cabecero del mismo
	 * @param zipFileName el path del fichero zip (con el full path del fichero)
	 * @param zipEntryPath directorio cabecero del zip
	 * @param files path de los ficheros a incluir en el zip
	 * @param encoding donde pueden definirse por ejemplo: ASCII, UNICODE, CP1252, KOI8R, CP866, ...
	 */
	public static void createZipFile(String zipFileName,
							  		 String zipEntryPath,
							  		 List files,
							  		 String encoding) throws IOException {
		if (files == null || files.isEmpty()) return;
        ZipArchiveOutputStream zipOutput = null;
        try {
            zipOutput = new ZipArchiveOutputStream(new File(zipFileName));
            zipOutput.setEncoding(encoding);
            Iterator itFiles = files.iterator();
            while (itFiles.hasNext()) {
            	String currFile = (String)itFiles.next();
                // Entries are flattened under zipEntryPath: "docs" with "/data/in/a.txt" gives
                // "docs/a.txt" where the separator is "/". Files with the same base name in
                // different folders produce entries with the same name.
                ZipArchiveEntry entry = new ZipArchiveEntry( zipEntryPath + File.separator + new File(currFile).getName());
                zipOutput.putArchiveEntry(entry);
                FileInputStream currFileInputStream = new FileInputStream(currFile);
                try {
                IOUtils.copy(currFileInputStream, zipOutput);
                } finally {
                currFileInputStream.close();
                }
                zipOutput.closeArchiveEntry();
            }
        } finally {
            if (zipOutput != null) zipOutput.close();
        }
	}
	/**
	 * Agregar el inputStream al zip
	 * @param zipFileName nombre del fichero zip
	 * @param fileName nombre del fichero a agregar
	 * @param fileContentsIS inputStream del fichero dentro del zip
	 */
	public static void appendToZipFile(final String zipFileName,final String fileName,final InputStream fileContentsIS) throws Exception {
		// Empty names or a null stream return silently, without touching any file.
		if (StringUtils.isEmptyString(zipFileName)) return;
		if (StringUtils.isEmptyString(fileName)) return;
		if (fileContentsIS == null) return;
		
		File input = new File(zipFileName);
		if (!input.exists()) input.createNewFile();
		
		// The temporary file sits beside the zip with its last extension replaced, so
		// "out/data.zip" gives "out/data.tmp". A name without a dot just gets ".tmp" appended.
		String tmpFile = zipFileName.substring(0,zipFileName.lastIndexOf('.') != -1 ? zipFileName.lastIndexOf('.') : zipFileName.length()) + ".tmp";
		File result = new File(tmpFile);
		result.createNewFile();
		
		if (!input.exists() || !result.exists()) throw new IOException("El fichero '" + input.getCanonicalPath() + "' no se ha podido borrar.");

		ArchiveOutputStream out = null;
		ArchiveInputStream ais = null;
		InputStream is = null;
		
		ChangeSet changes = new ChangeSet();
        
		ArchiveStreamFactory factory = new ArchiveStreamFactory();
		try {
			is = new FileInputStream(input);
			ais = factory.createArchiveInputStream("zip", is);
			out = factory.createArchiveOutputStream("zip", new FileOutputStream(result));

	        ArchiveEntry entry = new ZipArchiveEntry(fileName);
	        // The archive is rewritten into the temporary file: existing entries are copied and
	        // fileName is added. ChangeSet.add replaces an existing entry with that name.
	        changes.add(entry, fileContentsIS);
	        
	        ChangeSetPerformer performer = new ChangeSetPerformer(changes);
	    	performer.perform(ais, out);
	    	is.close();
		} finally {
			// The output is closed first so the temporary archive is complete on disk before the
			// swap below.
			if (out != null) out.close();
			if (ais != null) ais.close();
			else if (is != null) is.close();
		}

        // The original is deleted before the rename because File.renameTo can fail on some
        // platforms when the destination already exists.
        if (!input.delete() || !result.renameTo(new File(zipFileName))) throw new IOException("El fichero '" + input.getCanonicalPath() + "' y/o el fichero temporal '" + result.getCanonicalPath() + "' no pueden ser tratados.");
	}
}
