package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Manejador base de los business delegates (el de un java.lang.reflect.Proxy sobre el interfaz de negocio):
 * cada llamada se pasa a doInvoke; si falla se reintenta las veces indicadas con setRetryTimes.
 * La configuracion de cada delegate esta en businessDelegatesConfig/businessDelegate[@oid='..'] de las
 * propiedades de la aplicacion
 */
public abstract class BaseBusinessDelegateInvocationHandler
	 implements InvocationHandler {
	protected static final boolean DEBUG = R01FLog.getLogLevel("r01f.bzd").intValue() != Level.OFF.intValue();

	private String _appCode = null;
	private String _bzdOid = null;
	private int _retryTimes = 0;

	public BaseBusinessDelegateInvocationHandler() {
		super();
	}
	public BaseBusinessDelegateInvocationHandler(final String appCode, final String bzdOid) {
		_appCode = appCode;
		_bzdOid = bzdOid;
	}
	public String getAppCode() {
		return _appCode;
	}
	public String getBzdOid() {
		return _bzdOid;
	}
	/**
	 * Veces que se reintenta una llamada que falla
	 */
	public void setRetryTimes(final int retryTimes) {
		_retryTimes = retryTimes;
	}
	/**
	 * Realiza la llamada al objeto de negocio
	 */
	abstract Object doInvoke(Method method, Object[] args) throws Throwable;

	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		for (int tries = 0; ; tries++) {
			try {
				return doInvoke(method, args);
			} catch (Throwable th) {
				if (tries >= _retryTimes) throw th;
				R01FLog.to("r01f.bzd").warning("Error al invocar el metodo " + method.getName() + " (" + th + "): se reintenta la llamada");
			}
		}
	}
	/**
	 * Obtiene una propiedad de la configuracion del business delegate
	 * @param name nombre de la propiedad (para las trazas)
	 * @param xPath ruta de la propiedad dentro de businessDelegatesConfig/businessDelegate[@oid='bzdOid']
	 * @return el valor o null si no esta definida
	 */
	public static String getBzdConfigProperty(final String appCode, final String bzdOid,
											  final String name, final String xPath) {
		String value = XMLProperties.getProperty(appCode, "businessDelegatesConfig/businessDelegate[@oid='" + bzdOid + "']/" + xPath);
		if (DEBUG) R01FLog.to("r01f.bzd").fine("Propiedad " + name + " del bzd " + appCode + "." + bzdOid + ": " + value);
		return value;
	}
}
