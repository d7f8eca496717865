package com.solmevo.r01f.sql;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;

import oracle.sql.BLOB;

/**
 * Manejador que redirige las llamadas a los metodos del BLOB a los que uno debe implementar para ser un Business Delegate
 * Si se usan LOBs de weblogic se obtiene el BLOB de oracle subyacente
 */
public class BLOBInvocationHandler 
	 implements InvocationHandler
{
	
	private static final boolean isWeblogic = XMLProperties.getBoolean("r01f","database/useWeblogicLOBS");
	
	private BLOB _blobInstance;
	
	/**
	 * Constructor por defecto
	 */
	public BLOBInvocationHandler()
	{	
	}
	/**
	 * Constructor wrapper BLOB
	 * @param blob
	 */
	public BLOBInvocationHandler(final Blob blob)
	{	
		if(isWeblogic)
			_blobInstance = (BLOB)((weblogic.jdbc.wrapper.Blob)blob).getVendorObj();
		else 
			_blobInstance = (BLOB) blob;
	}
	/**
	 * Redirige a las implementaciones de BLOB
	 */
	public Object invoke(Object proxy,Method method,Object[] args)
	  throws Throwable
	{
		if(method == null) return null;
		
		try {
			Method lobMethod = _blobInstance.getClass().getMethod(method.getName(),method.getParameterTypes());
			return lobMethod.invoke(_blobInstance,args);
		} catch(NoSuchMethodException nsmEx) {
			R01FLog.to("r01f.sql").severe("No se encuentra el metodo (" +method+ ") en el objeto " +
										_blobInstance.getClass().getName() + ". "+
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
