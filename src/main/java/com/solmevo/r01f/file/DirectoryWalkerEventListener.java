package com.solmevo.r01f.file;

import java.io.File;

/**
 * Listener de los eventos del recorrido de un {@link DirectoryWalker}
 */
public interface DirectoryWalkerEventListener {
	/**
	 * Se entra en un directorio
	 */
	public void enteringDirectory(File theDirectory);
	/**
	 * Se sale de un directorio
	 */
	public void exitingDirectory(File theDirectory);
	/**
	 * Se trata un fichero
	 */
	public void file(File theFile);
}
