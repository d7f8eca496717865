package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Autorizacion de un item de seguridad de XLNets para un perfil:
 * &lt;autorizacion cn='..' perfil='..' acciones='..'&gt;&lt;descripcion es='..' eu='..'/&gt;&lt;/autorizacion&gt;
 */
public class R01FXLNetsAutorizacion {
	private Element _el;

	public R01FXLNetsAutorizacion(final Element el) {
		_el = el;
	}
	public String getCN() {
		return R01FXLNetsItemSeguridad.attr(_el, "cn");
	}
	public String getPerfil() {
		return R01FXLNetsItemSeguridad.attr(_el, "perfil");
	}
	public String getAcciones() {
		return R01FXLNetsItemSeguridad.attr(_el, "acciones");
	}
	public R01FXLNetsDescripcion getDescripcion() {
		return R01FXLNetsDescripcion.fromElement(R01FXLNetsItemSeguridad.child(_el, "descripcion"));
	}
}
