package com.solmevo.r01f.textsearch;

import java.util.Map;

/**
 * Eventos de una busqueda de texto; el contexto lleva el estado del tratamiento
 * (ej: el fichero en curso como "currentFile")
 */
public interface TextSearchEventListener {
	/**
	 * Se ha encontrado el texto buscado
	 */
	public void searchSuccess(Map context, String url);
	public void beforeFileProcesed(Map context, String fileName);
	public void fileProcesed(Map context, String fileName);
	public void enteringDirectory(Map context, String dirName);
	public void exitingDirectory(Map context, String dirName);
}
