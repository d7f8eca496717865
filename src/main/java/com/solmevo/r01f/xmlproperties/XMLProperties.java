package com.solmevo.r01f.xmlproperties;

import com.solmevo.r01f.log.R01FLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Propiedades de las aplicaciones
 * Las propiedades de la aplicacion X estan en el fichero X.properties.xml del classpath, que se lee
 * una sola vez; las propiedades se acceden con un XPath desde el elemento raiz del fichero
 * (ej: resourcesLoader/resourceFilesLoader)
 */
public abstract class XMLProperties {
	/**
	 * Cache de los documentos por codigo de aplicacion
	 */
	private static Map _docs = new HashMap();

	/**
	 * Vacia la cache: los ficheros se vuelven a leer en el siguiente acceso
	 */
	public static synchronized void reload() {
		_docs = new HashMap();
	}
	/**
	 * Obtiene el documento de propiedades de la aplicacion (null si no existe)
	 */
	private static synchronized Document _getDocument(final String appCode) {
		if (_docs.containsKey(appCode)) return (Document)_docs.get(appCode);
		Document doc = null;
		String fileName = appCode + ".properties.xml";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null || loader.getResource(fileName) == null) loader = XMLProperties.class.getClassLoader();
		try {
			InputStream is = loader.getResourceAsStream(fileName);
			if (is == null) {
				R01FLog.to("r01f.xmlproperties").warning("No se encuentra el fichero " + fileName + " en el classpath");
			} else {
				try {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception ex) {
			R01FLog.to("r01f.xmlproperties").warning("Error al leer el fichero " + fileName + ": " + ex.getMessage());
		}
		_docs.put(appCode, doc);
		return doc;
	}
	/**
	 * Obtiene los nodos que corresponden al XPath (null si no hay ninguno)
	 */
	private static NodeList _getNodes(final String appCode, final String xPath) {
		Document doc = _getDocument(appCode);
		if (doc == null) return null;
		try {
			NodeList nodes = (NodeList)XPathFactory.newInstance().newXPath().evaluate(xPath, doc.getDocumentElement(), XPathConstants.NODESET);
			if (nodes.getLength() > 0) return nodes;
			R01FLog.to("r01f.xmlproperties").fine("No existe la propiedad " + xPath + " de la aplicacion " + appCode);
		} catch (Exception ex) {
			R01FLog.to("r01f.xmlproperties").warning("XPath " + xPath + " de la aplicacion " + appCode + " no valido: " + ex.getMessage());
		}
		return null;
	}
	/**
	 * Obtiene el nodo DOM de una propiedad
	 * @return el nodo o null si no existe
	 */
	public static Node getPropertyNode(final String appCode, final String xPath) {
		NodeList nodes = _getNodes(appCode, xPath);
		return nodes != null ? nodes.item(0) : null;
	}
	/**
	 * Obtiene el texto de una propiedad
	 * @return el texto o null si no existe
	 */
	public static String getProperty(final String appCode, final String xPath) {
		Node node = getPropertyNode(appCode, xPath);
		return node != null ? node.getTextContent().trim() : null;
	}
	public static String get(final String appCode, final String xPath) {
		return getProperty(appCode, xPath);
	}
	public static String getString(final String appCode, final String xPath) {
		return getProperty(appCode, xPath);
	}
	/**
	 * Obtiene una propiedad numerica
	 * @return el numero o -1 si no existe
	 */
	public static int getInt(final String appCode, final String xPath) {
		String value = getProperty(appCode, xPath);
		return value != null ? Integer.parseInt(value) : -1;
	}
	/**
	 * Obtiene una propiedad booleana
	 * @return el valor o false si no existe
	 */
	public static boolean getBoolean(final String appCode, final String xPath) {
		return Boolean.valueOf(getProperty(appCode, xPath)).booleanValue();
	}
	/**
	 * Obtiene los textos de todos los nodos que corresponden al XPath
	 * @return la lista o null si no existe ninguno
	 */
	public static List getPropertyList(final String appCode, final String xPath) {
		NodeList nodes = _getNodes(appCode, xPath);
		if (nodes == null) return null;
		List outList = new ArrayList();
		for (int i=0; i < nodes.getLength(); i++) outList.add(nodes.item(i).getTextContent().trim());
		return outList;
	}
	/**
	 * Obtiene los elementos hijos del nodo como pares nombre/texto
	 * @return las propiedades o null si el nodo no existe
	 */
	public static Properties getProperties(final String appCode, final String xPath) {
		Node node = getPropertyNode(appCode, xPath);
		if (node == null) return null;
		Properties props = new Properties();
		NodeList children = node.getChildNodes();
		for (int i=0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) props.setProperty(child.getNodeName(), child.getTextContent().trim());
		}
		return props;
	}
}
