/*
 * Text parameter part of a multipart request; isParam returns true so callers can tell it from
 * file parts.
 */
package com.solmevo.r01f.servlet.upload;

/**
 * Un parametro de la peticion
 */
public class ParamPart
	 extends Part {
	private String _value;

	public ParamPart(final String name, final String value) {
		super(name);
		_value = value;
	}
	public String getStringValue() {
		return _value;
	}
	public boolean isParam() {
		return true;
	}
}
