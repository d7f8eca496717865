package com.solmevo.r01f.xlnets;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Texto en castellano (es) y euskera (eu): los atributos es y eu de un elemento
 */
public class R01FXLNetsDescripcion
  implements Serializable {
	private static final long serialVersionUID = 1L;

	public String es;
	public String eu;

	public R01FXLNetsDescripcion(final String newEs, final String newEu) {
		es = newEs;
		eu = newEu;
	}
	/**
	 * Lee los atributos es y eu del elemento (null si no hay elemento)
	 */
	static R01FXLNetsDescripcion fromElement(final Element el) {
		if (el == null) return null;
		return new R01FXLNetsDescripcion(R01FXLNetsItemSeguridad.attr(el, "es"), R01FXLNetsItemSeguridad.attr(el, "eu"));
	}
	public String getEs() {
		return es;
	}
	public String getEu() {
		return eu;
	}
}
