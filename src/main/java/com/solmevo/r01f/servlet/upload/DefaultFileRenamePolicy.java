package com.solmevo.r01f.servlet.upload;

import java.io.File;
import java.io.IOException;

/**
 * Si el fichero ya existe se le da otro nombre añadiendo un numero antes de la extension:
 * a.txt, a1.txt, a2.txt...
 */
public class DefaultFileRenamePolicy {
	/**
	 * Devuelve un fichero que no existe (lo crea vacio para reservar el nombre)
	 */
	public File rename(final File file) throws IOException {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String body = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File outFile = file;
		for (int i = 1; !outFile.createNewFile(); i++) {
			outFile = new File(file.getParentFile(), body + i + ext);
		}
		return outFile;
	}
}
