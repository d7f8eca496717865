package com.solmevo.r01f.servlet.upload;

/**
 * Un part de una peticion multipart/form-data: un parametro o un fichero
 */
public abstract class Part {
	private String _name;

	Part(final String name) {
		_name = name;
	}
	public String getName() {
		return _name;
	}
	public boolean isParam() {
		return false;
	}
	public boolean isFile() {
		return false;
	}
}
