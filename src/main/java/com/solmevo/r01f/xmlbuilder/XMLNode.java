/*
 * Builds an XML fragment in memory and writes it out. The constructors set the element name and
 * optional text, and addAttribute and addSubNode append in call order. toString writes the start
 * tag with its attributes, then the escaped text, then each child's own toString, recursively.
 */
package com.solmevo.r01f.xmlbuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Nodo XML: nombre, atributos, texto y subnodos; toString() lo pinta como XML
 */
public class XMLNode {
	private String _name;
	private String _text;
	private List _attributes = new ArrayList();	// pares {nombre,valor}
	private List _subNodes = new ArrayList();

	public XMLNode(final String name) {
		_name = name;
	}
	public XMLNode(final String name, final String text) {
		_name = name;
		_text = text;
	}
	public void addAttribute(final String name, final String value) {
		_attributes.add(new String[] {name,value});
	}
	public void addSubNode(final XMLNode subNode) {
		_subNodes.add(subNode);
	}
	public String toString() {
		StringBuffer sb = new StringBuffer("<").append(_name);
		for (Iterator it = _attributes.iterator(); it.hasNext(); ) {
			String[] attr = (String[])it.next();
			sb.append(' ').append(attr[0]).append("=\"").append(_escape(attr[1])).append('"');
		}
		// An element with neither text nor children closes itself, as in <a x="1"/>; an
		// empty-string text still counts and gives <a></a>.
		if (_text == null && _subNodes.isEmpty()) return sb.append("/>").toString();
		sb.append('>');
		if (_text != null) sb.append(_escape(_text));
		for (Iterator it = _subNodes.iterator(); it.hasNext(); ) sb.append(it.next().toString());
		return sb.append("</").append(_name).append('>').toString();
	}
	/**
	 * Escapa los caracteres especiales del XML
	 */
	private static String _escape(final String str) {
		if (str == null) return "";
		// The ampersand is replaced first so the entities added afterwards are not escaped again:
		// a<b becomes a&lt;b, not a&amp;lt;b.
		return str.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
}
