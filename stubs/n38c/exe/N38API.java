/*
 * Sustituto (stub) del API de autorizacion de XLNets, el servicio de inicio de sesion, que no se puede tener aqui.
 * Da los items de seguridad del fichero de datos de n38a.exe.N38APISesion (propiedad r01f.xlnets.data);
 * sin sesion, o para un OID que no esta en el fichero, no hay item.
 */
package n38c.exe;

import n38a.exe.N38APISesion;

import org.w3c.dom.Document;

public class N38API {
	private boolean _session;

	public N38API(final Document sessionDoc) {
		_session = sessionDoc.getDocumentElement().hasAttribute("uidSesion");
	}
	/**
	 * La funcion (item de seguridad y autorizaciones) del OID
	 */
	public Document n38ItemObtenerAutorizacion(final String oid) throws Exception {
		return N38APISesion.answer("funcion", "oid", _session ? oid : null);
	}
	/**
	 * El tipo de objeto (item de seguridad, autorizaciones e instancias) del OID
	 */
	public Document n38ItemSeguridad(final String oid) throws Exception {
		return N38APISesion.answer("tipoObjeto", "oid", _session ? oid : null);
	}
}
