package com.solmevo.r01f.file;

import com.solmevo.r01f.log.R01FLog;

import java.io.File;

/**
 * Listener that logs the walked tree with one tab per directory level. Entering adds a level,
 * exiting removes one, and files are logged one tab deeper.
 */
public class DirectoryWalkerLogger
implements DirectoryWalkerEventListener {

	private transient int _ident;		// Nivel de la identación en texto

	public DirectoryWalkerLogger() {
		_ident = 0;
	}
	@Override
	public void enteringDirectory(File theDirectory) {
		_ident++;
		R01FLog.to("r01f.util").fine(_identText().toString() + "[d] " + theDirectory.getName());
	}

	@Override
	public void exitingDirectory(File theDirectory) {
		_ident--;
	}

	@Override
	public void file(File theFile) {
		R01FLog.to("r01f.util").fine(_identText() + "\t" + theFile.getName());
	}
	/**
	 * Devuelve el texto necesario para degradar el texto del fichero o directorio ( más o menos tabulaciones )
	 * @return tabulaciones
	 */
	private StringBuffer _identText() {
		StringBuffer outIdent = new StringBuffer("");
		for (int i=0; i < _ident; i++) {
			outIdent.append("\t");
		}
		return outIdent;
	}
}
