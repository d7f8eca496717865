package com.solmevo.r01f.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtro que acepta todos los {@link File}
 */
public class AllFilesFilter
implements FileFilter {
	/**
	 * Accepts every entry, files and directories alike, so nothing is filtered out.
	 */
	@Override
	public boolean accept(File file) {
		return true;
	}
}
