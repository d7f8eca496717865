package com.solmevo.r01f.xlnets;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Sesion de aplicacion de XLNets: los atributos del elemento sesion y sus perfiles
 * &lt;sesion uidSesion='..' dni='..' login='..' persona='..' ...&gt;&lt;perfil&gt;..&lt;/perfil&gt;*&lt;/sesion&gt;
 */
public class R01FXLNetsAppSession {
	private Element _el;

	public R01FXLNetsAppSession(final Element el) {
		_el = el;
	}
	/**
	 * UID de la sesion (null si XLNets no ha abierto sesion)
	 */
	public String getUIDSession() { return R01FXLNetsItemSeguridad.attr(_el, "uidSesion"); }
	public String getDNI() { return R01FXLNetsItemSeguridad.attr(_el, "dni"); }
	public String getHomePage() { return R01FXLNetsItemSeguridad.attr(_el, "homePage"); }
	public String getIdioma() { return R01FXLNetsItemSeguridad.attr(_el, "idioma"); }
	public String getIp() { return R01FXLNetsItemSeguridad.attr(_el, "ip"); }
	public String getLogin() { return R01FXLNetsItemSeguridad.attr(_el, "login"); }
	public String getPersona() { return R01FXLNetsItemSeguridad.attr(_el, "persona"); }
	public String getPuesto() { return R01FXLNetsItemSeguridad.attr(_el, "puesto"); }
	public String getLoginApp() { return R01FXLNetsItemSeguridad.attr(_el, "loginApp"); }
	public String getOrganizacion() { return R01FXLNetsItemSeguridad.attr(_el, "organizacion"); }
	public String getGrupo() { return R01FXLNetsItemSeguridad.attr(_el, "grupo"); }
	public String getUnidad() { return R01FXLNetsItemSeguridad.attr(_el, "unidad"); }
	/**
	 * Los perfiles del usuario (null si no tiene)
	 */
	public String[] getPerfiles() {
		List els = R01FXLNetsItemSeguridad.children(_el, "perfil");
		if (els.isEmpty()) return null;
		String[] outProfiles = new String[els.size()];
		for (int i=0; i < outProfiles.length; i++) outProfiles[i] = ((Element)els.get(i)).getTextContent().trim();
		return outProfiles;
	}
}
