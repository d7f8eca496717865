package com.solmevo.r01f.sql;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;

import oracle.sql.CLOB;

/**
 * Manejador que redirige las llamadas a los metodos del CLOB a los que uno debe implementar para ser un Business Delegate
 * Si se usan LOBs de weblogic se obtiene el CLOB de oracle subyacente
 */
public class CLOBInvocationHandler 
	 implements InvocationHandler
{
	
	private static final boolean isWeblogic = XMLProperties.getBoolean("r01f","database/useWeblogicLOBS");
	
	private CLOB _clobInstance;
	
	/**
	 * Constructor por defecto
	 */
	public CLOBInvocationHandler()
	{	
	}
	/**
	 * Constructor wrapper CLOB
	 * @param clob
	 */
	public CLOBInvocationHandler(final Clob clob)
	{	
		if(isWeblogic)
			_clobInstance = (CLOB)((weblogic.jdbc.wrapper.Clob)clob).getVendorObj();
		else 
			_clobInstance = (CLOB) clob;
	}
	/**
	 * Redirige a las implementaciones de CLOB
	 */
	public Object invoke(Object proxy,Method method,Object[] args)
	  throws Throwable
	{
		if(method == null) return null;
		
		try {
			Method lobMethod = _clobInstance.getClass().getMethod(method.getName(),method.getParameterTypes());
			return lobMethod.invoke(_clobInstance,args);
		} catch(NoSuchMethodException nsmEx) {
			R01FLog.to("r01f.sql").severe("No se encuentra el metodo (" +method+ ") en el objeto " +
										_clobInstance.getClass().getName() + ". "+
										"Este objeto DEBE TENER LOS MISMOS METODOS y CON LA MISMA SIGNATURA que el Business Delegate!!!");
			throw nsmEx; 
		}
		catch(IllegalAccessException illAccEx) {
			throw new Exception(illAccEx);
		}
		catch(InvocationTargetException invTgtEx) {
			throw invTgtEx.getTargetException();
		}
	}
}
