package com.solmevo.r01f.servlet.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Un fichero subido: nombre del fichero (sin ruta), tipo mime y contenido
 */
public class FilePart
	 extends Part {
	private String _fileName;
	private String _contentType;
	private byte[] _content;
	private DefaultFileRenamePolicy _renamePolicy = null;

	FilePart(final String name, final String fileName, final String contentType, final byte[] content) {
		super(name);
		_fileName = fileName;
		_contentType = contentType;
		_content = content;
	}
	public String getFileName() {
		return _fileName;
	}
	public String getContentType() {
		return _contentType;
	}
	public boolean isFile() {
		return true;
	}
	/**
	 * Politica de renombrado si el fichero ya existe en el directorio destino
	 */
	public void setRenamePolicy(final DefaultFileRenamePolicy renamePolicy) {
		_renamePolicy = renamePolicy;
	}
	/**
	 * Guarda el fichero en el directorio
	 * @return el numero de bytes escritos
	 */
	public long writeTo(final File dir) throws IOException {
		File file = new File(dir, _fileName);
		if (_renamePolicy != null) file = _renamePolicy.rename(file);
		OutputStream out = new FileOutputStream(file);
		try {
			return writeTo(out);
		} finally {
			out.close();
		}
	}
	/**
	 * Escribe el contenido del fichero en el stream
	 * @return el numero de bytes escritos
	 */
	public long writeTo(final OutputStream out) throws IOException {
		out.write(_content);
		return _content.length;
	}
}
