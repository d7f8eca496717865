/*
 * Sustituto (stub) del API de sesiones de XLNets, el servicio de inicio de sesion, que no se puede tener aqui.
 * Sus respuestas salen del fichero de datos que indica la propiedad del sistema r01f.xlnets.data:
 *   <xlnets>
 *     <sesion appCode='..' uidSesion='..' persona='..' ...><perfil>..</perfil></sesion>
 *     <funcion oid='..'><itemSeguridad .../></funcion>
 *     <tipoObjeto oid='..'><itemSeguridad .../><instancia><itemSeguridad .../></instancia></tipoObjeto>
 *   </xlnets>
 * Un appCode que no esta en el fichero no tiene sesion (elemento sesion vacio).
 */
package n38a.exe;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class N38APISesion {
	/**
	 * Abre una sesion de aplicacion: un documento con el elemento sesion del appCode
	 */
	public Document n38APISesionCrearApp(final String appCode) throws Exception {
		return answer("sesion", "appCode", appCode);
	}
	/**
	 * Un documento con una copia del elemento del fichero de datos cuyo atributo tiene el valor indicado
	 * (el elemento vacio si no hay ninguno)
	 */
	public static Document answer(final String tag, final String attr, final String value) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document data = factory.newDocumentBuilder().parse(new File(System.getProperty("r01f.xlnets.data")));
		Document outDoc = factory.newDocumentBuilder().newDocument();
		NodeList els = data.getElementsByTagName(tag);
		for (int i = 0; i < els.getLength(); i++) {
			if (((Element)els.item(i)).getAttribute(attr).equals(value)) {
				outDoc.appendChild(outDoc.importNode(els.item(i), true));
				return outDoc;
			}
		}
		outDoc.appendChild(outDoc.createElement(tag));
		return outDoc;
	}
}
