package com.solmevo.r01f.file;

import com.solmevo.r01f.log.R01FLog;

import java.io.File;

/**
 * Un ejemplo de implementación que cambia el nombre de los ficheros en todos los directorios:
 * los ficheros que empiezan por "r46-" pasan a empezar por "r59-"
 * <pre>
 * DirectoryWalkerFileNameChanger renamer = new DirectoryWalkerFileNameChanger();
  	DirectoryWalker dirWalk = new DirectoryWalker(rutaDest,renamer);
	while (dirWalk.hasNext()) {
		dirWalk.next();
	}
 * </pre>
 *
 */
public class DirectoryWalkerFileNameChanger
implements DirectoryWalkerEventListener {

	private transient int _ident;		// Nivel de la identación en texto
	/**
	 * Last directory entered. The walker returns all files of a directory before entering any
	 * subdirectory, so this is the parent of each file that follows. The exception is the files of
	 * the starting directory, which arrive before any entering event.
	 */
	private transient File _currDir;

	public DirectoryWalkerFileNameChanger() {
		_ident = 0;
		_currDir = null;
	}
	@Override
	public void enteringDirectory(File theDirectory) {
		_currDir = theDirectory;
		_ident++;
		R01FLog.to("r01f.util").fine(_identText().toString() + "[d] " + theDirectory.getName());
	}

	@Override
	public void exitingDirectory(File theDirectory) {
		_ident--;
	}

	@Override
	public void file(File theFile) {
		R01FLog.to("r01f.util").fine(_identText().toString() + "\t" + theFile.getName());
		if (theFile.getName().startsWith("r46-")) {
			// Strips the 4-character prefix, so "r46-report.txt" becomes "r59-report.txt" in the
			// same directory.
			String newFileName = "r59-" + theFile.getName().substring(4);
			// Los ficheros del directorio inicial llegan antes de entrar en ningún directorio
			File targetDir = _currDir != null ? _currDir : theFile.getParentFile();
			if (theFile.renameTo(new File(targetDir,newFileName))) R01FLog.to("r01f.util").fine("El nuevo nombre del fichero es: " + newFileName);
			else R01FLog.to("r01f.util").warning("NO se ha podido renombrar el fichero " + theFile.getPath() + " a " + newFileName);
		}
	}
	/**
	 * Devuelve el texto necesario para degradar el texto del fichero o directorio ( más o menos tabulaciones )
	 * @return tabulaciones
	 */
	private StringBuffer _identText() {
		StringBuffer outIdent = new StringBuffer();
		for (int i=0; i < _ident; i++) {
			outIdent.append('\t');
		}
		return outIdent;
	}
}
