package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Funcion de XLNets: &lt;funcion&gt;&lt;itemSeguridad .../&gt;&lt;/funcion&gt;
 */
public class R01FXLNetsFuncion {
	private Element _el;

	public R01FXLNetsFuncion(final Element el) {
		_el = el;
	}
	/**
	 * El item de seguridad de la funcion (null si XLNets no lo da)
	 */
	public R01FXLNetsItemSeguridad getItemSeguridad() {
		Element item = R01FXLNetsItemSeguridad.child(_el, "itemSeguridad");
		return item != null ? new R01FXLNetsItemSeguridad(item) : null;
	}
}
