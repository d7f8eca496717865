package com.solmevo.r01f.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>Permite la lectura rápida de todos los ficheros de un directorio
 * Ejemplo:
 * </p>
 * <pre class='brush:java'>
 * 		DirectoryExtractor dirExtractor = new DirectoryExtractor("c:/test");
 * 		Collection files = dirExtractor.getFilesAndDirectories(new AllFilesFilter());
 * 		Iterator filesIt = files.iterator();
 * 		while (filesIt.hasNext()) {
 * 			File aFile = (File)filesIt.next();
 * 			R01FLog.to("r01f.util").info(aFile.getName());
 * 		}
 * </pre>
 */
public class DirectoryExtractor {
/////////////////////////////////////////////////////////////////////////////////////////
//  MEMBER VARIABLES
/////////////////////////////////////////////////////////////////////////////////////////
	private final transient File _startingDirectory;

/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor base the clase {@link DirectoryExtractor}
	 * @param startingDirectory nombre del directorio inicial
	 */
	public DirectoryExtractor(final String startingDirectory) {
		// A null name fails with a bare NullPointerException, and an empty one fails with
		// IllegalArgumentException.
		if (startingDirectory == null) throw new NullPointerException();
		if (startingDirectory.length() == 0) throw new IllegalArgumentException("El directorio inicial no puede ser nulo");
		_startingDirectory = new File(startingDirectory);
		// Existence and type are checked only here, when the extractor is built. They are not
		// checked again on each walk.
		if (!_startingDirectory.exists()) throw new IllegalArgumentException("El directorio " + startingDirectory + " no existe");
		if (!_startingDirectory.isDirectory()) throw new IllegalArgumentException(startingDirectory + " no es un directorio");
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtener los ficheros incluídos dentro del directorio inicial eliminando los subdirectorios
	 * @param filter filtro que se aplicará a la carga de ficheros
	 * @return colección con todos los ficheros del directorio inicial que cumplan el filtro
	 */
	public Collection getFiles(final FileFilter filter) {
		// Returns files only. Subdirectories are still descended into but are never added to the
		// result.
		return _walk(filter,true,false);
	}
	/**
	 * Obtener los directorios incluídos dentro del directorio inicial (incluido él mismo)
	 * @param filter filtro
	 * @return colección con todos los directorios del directorio inicial que cumplan el filtro
	 */
	public Collection getDirectories(final FileFilter filter) {
		// The starting directory itself is included when the filter accepts it.
		return _walk(filter,false,true);
	}
	/**
	 * Obtener todos los ficheros y directorios del directorio inicial
	 * @param filter filtro
	 * @return colección con todos los ficheros del directorio inicial que cumplan el filtro
	 */
	public Collection getFilesAndDirectories(final FileFilter filter) {
		return _walk(filter,true,true);
	}
	/**
	 * Lee el directorio indicado
	 * @param filter filtro
	 * @param includeFiles incluir en la colección los ficheros
	 * @param includeDirectories incluir en el colección los subdirectorios
	 * @return colección que con el resultado de la carga de directorios
	 */
	private Collection _walk(final FileFilter filter,
						     final boolean includeFiles,
						     final boolean includeDirectories) {
		// Breadth-first walk. pendingDirectories is used as a FIFO queue, taken from the head and
		// appended at the tail, so all entries of one level come before those of the next.
		Collection results = new ArrayList();
		// Añadir el directorio inicial
		if ((includeDirectories) && (filter.accept(_startingDirectory))) {
			results.add(_startingDirectory);
		}
		List pendingDirectories = new LinkedList();
		pendingDirectories.add(_startingDirectory);

	    while (!pendingDirectories.isEmpty()) {

		    File currDir = (File)pendingDirectories.get(0);
		    pendingDirectories.remove(0);
		    File[] files = currDir.listFiles();
		    // A directory that cannot be listed (unreadable or removed) is skipped.
		    if (files == null) continue;

		    // The filter only decides what is added. Every subdirectory is queued for descent even
		    // when the filter rejects it. A file the filter rejects falls through to the
		    // isDirectory test, which is false, so it is skipped.
		    for (int i=0; i < files.length; i++) {
		    	File currentFile = files[i];
		      // incluir ?
		      if ((includeFiles)
		    	   && (currentFile.isFile())
		    	   && (filter.accept(currentFile))) {

		        results.add(currentFile);

		      } else if (currentFile.isDirectory()) {

		        if (includeDirectories) {
		          if (filter.accept(currentFile))  results.add(currentFile);
		        }
		        // A symbolic link is not followed, so a link to an ancestor cannot loop the walk.
		        if (!java.nio.file.Files.isSymbolicLink(currentFile.toPath())) pendingDirectories.add(currentFile);

		      }
		    }
	    }
	    return results;
	  }

}
