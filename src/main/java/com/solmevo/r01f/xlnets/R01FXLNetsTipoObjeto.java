package com.solmevo.r01f.xlnets;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Tipo de objeto de XLNets con sus instancias:
 * &lt;tipoObjeto&gt;&lt;itemSeguridad .../&gt;&lt;instancia&gt;&lt;itemSeguridad .../&gt;&lt;/instancia&gt;*&lt;/tipoObjeto&gt;
 */
public class R01FXLNetsTipoObjeto
	 extends R01FXLNetsFuncion {
	private Element _el;

	public R01FXLNetsTipoObjeto(final Element el) {
		super(el);
		_el = el;
	}
	/**
	 * Los items de seguridad de las instancias (null si no hay)
	 */
	public R01FXLNetsItemSeguridad[] getInstances() {
		List els = R01FXLNetsItemSeguridad.children(_el, "instancia");
		if (els.isEmpty()) return null;
		R01FXLNetsItemSeguridad[] outItems = new R01FXLNetsItemSeguridad[els.size()];
		for (int i=0; i < outItems.length; i++) outItems[i] = new R01FXLNetsItemSeguridad(R01FXLNetsItemSeguridad.child((Element)els.get(i), "itemSeguridad"));
		return outItems;
	}
}
