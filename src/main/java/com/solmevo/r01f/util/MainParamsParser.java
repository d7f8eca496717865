package com.solmevo.r01f.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parser de los parametros de un main, de la forma -nombre=valor
 * Se definen los parametros (nombre, descripcion, tipo y si es obligatorio) y se parsean los argumentos;
 * el tipo solo describe el parametro en el mensaje de uso
 */
public class MainParamsParser {
	public static final String PARAM_TYPE_GENERAL = "general";
	public static final String PARAM_TYPE_ALFANUMERIC = "alfanumerico";
	public static final String PARAM_TYPE_BOOLEAN = "booleano";

	private Map _paramDefs = new LinkedHashMap();	// nombre -> {descripcion,tipo,obligatorio}
	private Map _params = new HashMap();			// nombre -> valor

	public void addParamDef(final String name, final String description, final String type, final boolean required) {
		_paramDefs.put(name, new Object[] {description, type, Boolean.valueOf(required)});
	}
	public void removeParamDef(final String name) {
		_paramDefs.remove(name);
	}
	/**
	 * Parsea los argumentos -nombre=valor (un argumento sin '=' tiene valor vacio)
	 */
	public void parseParams(final String[] args) {
		_params = new HashMap();
		for (int i=0; args != null && i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0) _params.put(args[i], "");
			else _params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
	}
	/**
	 * Estan todos los parametros obligatorios? (un valor vacio cuenta como presente)
	 */
	public boolean areValid() {
		for (Iterator it = _paramDefs.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry me = (Map.Entry)it.next();
			if (((Boolean)((Object[])me.getValue())[2]).booleanValue() && !_params.containsKey(me.getKey())) return false;
		}
		return true;
	}
	/**
	 * Valor del parametro (null si no se ha pasado)
	 */
	public String getParam(final String name) {
		return (String)_params.get(name);
	}
	public String getParamsUsageMessage() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = _paramDefs.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry me = (Map.Entry)it.next();
			Object[] def = (Object[])me.getValue();
			sb.append('\t').append(me.getKey()).append("=<").append(def[0]).append("> (").append(def[1])
			  .append(((Boolean)def[2]).booleanValue() ? ", obligatorio" : ", opcional").append(")\r\n");
		}
		return sb.toString();
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = _paramDefs.keySet().iterator(); it.hasNext(); ) {
			String name = (String)it.next();
			if (_params.containsKey(name)) sb.append('\t').append(name).append('=').append(_params.get(name)).append("\r\n");
		}
		return sb.toString();
	}
}
