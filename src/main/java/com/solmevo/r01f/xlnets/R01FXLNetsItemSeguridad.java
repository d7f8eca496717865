package com.solmevo.r01f.xlnets;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Item de seguridad de XLNets:
 * &lt;itemSeguridad uid='..' tipo='..' subTipo='..'&gt;&lt;descripcion es='..' eu='..'/&gt;&lt;autorizacion .../&gt;*&lt;/itemSeguridad&gt;
 */
public class R01FXLNetsItemSeguridad {
	private Element _el;

	public R01FXLNetsItemSeguridad(final Element el) {
		_el = el;
	}
	public String getUID() {
		return attr(_el, "uid");
	}
	public String getTipo() {
		return attr(_el, "tipo");
	}
	public String getSubTipo() {
		return attr(_el, "subTipo");
	}
	public R01FXLNetsDescripcion getDescripcion() {
		return R01FXLNetsDescripcion.fromElement(child(_el, "descripcion"));
	}
	/**
	 * Las autorizaciones del item (null si no tiene)
	 */
	public R01FXLNetsAutorizacion[] getAutorizaciones() {
		List els = children(_el, "autorizacion");
		if (els.isEmpty()) return null;
		R01FXLNetsAutorizacion[] outAuths = new R01FXLNetsAutorizacion[els.size()];
		for (int i=0; i < outAuths.length; i++) outAuths[i] = new R01FXLNetsAutorizacion((Element)els.get(i));
		return outAuths;
	}
////////////////////////////////////////////////////////////////////////////////////////
//	Lectura de los elementos
////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Valor de un atributo (null si no esta)
	 */
	static String attr(final Element el, final String name) {
		return el.hasAttribute(name) ? el.getAttribute(name) : null;
	}
	/**
	 * Los elementos hijos con el nombre indicado
	 */
	static List children(final Element el, final String name) {
		List outEls = new ArrayList();
		NodeList nodes = el.getChildNodes();
		for (int i=0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) outEls.add(nodes.item(i));
		}
		return outEls;
	}
	/**
	 * El primer elemento hijo con el nombre indicado (null si no hay)
	 */
	static Element child(final Element el, final String name) {
		List els = children(el, name);
		return els.isEmpty() ? null : (Element)els.get(0);
	}
}
