/*
 * Builds, at servlet start-up, a queue worker described in the application's XML properties, then
 * hands that worker one object per request. init reads the appCode and optional instance init
 * parameters, finds workerClass, lowerLimit and upperLimit under the matching serializerServlet
 * node, creates the worker by reflection and passes it the limits. service asks the subclass for
 * an object through getObjectToProcess and pushes any non-null result onto that one queue. Every
 * request to this servlet instance shares the queue, and service depends on init having created
 * it.
 */
package com.solmevo.r01f.servlet.serializer;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.process.AbstractExecQueue;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractSerializerServlet
	    extends HttpServlet {

	private static final long serialVersionUID = -4215994714352251595L;
	private ServletConfig _config = null;
	/**
	 * The single worker created in init; each request's object is pushed here.
	 */
	private AbstractExecQueue _execQueue = null;


	public String getServletInfo() {
		return "r01f: Servlet de serializacion de llamadas\r\n" +
				"(c)ACME: Servicio Tecnico Ejemplo";
	}


	public void init(final ServletConfig config)
					throws ServletException {
		// Lets HttpServlet keep the config, so getServletConfig and getInitParameter keep working
		// for subclasses.
		super.init(config);
		
		R01FLog.to("r01f.servlet").fine("\r\n\r\n<<r01f:SerializerServlet>>:Inicializando la cola de ejecuci\u00f3n......");
		
		_config = config;
		
		// appCode names the application whose properties XMLProperties reads; a missing or empty
		// value stops initialisation.
		String appCode = _config.getInitParameter("appCode");
		if (appCode == null || appCode.length() == 0){
			throw new ServletException("r01f:SerializerServlet: No se ha especificado el codigo de aplicacion al configurar el servlet en el fichero web.xml");
		}
		
		String instance = _config.getInitParameter("instance");
		// With instance "batch", the worker class is read from
		// serializerServlet[@id='batch']/workerClass; without instance the plain serializerServlet
		// node is used.
		String xPath = "serializerServlet";
		if ( instance != null && instance.length() > 0 ) {
			xPath += "[@id='" + instance + "']";
		}
		
		String workerClassName = XMLProperties.getString(appCode,xPath + "/workerClass");
		
		int lowerLimit = XMLProperties.getInt(appCode,xPath + "/lowerLimit");
		int upperLimit = XMLProperties.getInt(appCode,xPath + "/upperLimit");
		// Only negative limits are rejected here; zero passes, and the two limits are not compared
		// with each other.
		if (lowerLimit < 0 || upperLimit < 0){
			throw new ServletException("r01f:SerializerServlet: El limite inferior o superior especificados para la cola no son validos");
		}
		
		// This check runs after the limit check, so a bad limit is reported first even when the
		// class name is also missing.
		if (workerClassName == null || workerClassName.length() == 0){
			throw new ServletException("r01f:SerializerServlet: El nombre de la clase que se encarga de procesar la cola especificado en el fichero " + appCode + ".properties NO es valido");
		}else{
			R01FLog.to("r01f.servlet").info("Configuracion:\r\n" +
						"\tAppCode: " + appCode + "\r\n" +
						"\tWorkerClass: " + workerClassName + "\r\n" +
						"\tLimites(inf,sup): " + lowerLimit + "," + upperLimit + "\r\n\r\n\r\n");
			
			try{
				Class workerClass = ReflectionUtils.getObjectClassDef(workerClassName);
				
				// newInstance needs an accessible no-argument constructor, and the cast fails if
				// the class is not an AbstractExecQueue. Each failure becomes a ServletException,
				// so the container does not put the servlet into service.
				_execQueue = (AbstractExecQueue)workerClass.newInstance();
				_execQueue.setLimits(lowerLimit,upperLimit);
			}catch (ClassNotFoundException cnfEx){
				throw new ServletException("Error al instanciar la clase procesadora '" + workerClassName + "': " +
								   "La clase no existe:\r\n" + cnfEx.toString());
			}catch (InstantiationException insEx){
				throw new ServletException("Error al instanciar la clase procesadora '" + workerClassName + "': " +
								   "No se puede instanciar la clase:\r\n" + insEx.toString());
			}catch (IllegalAccessException illAccEx){
				throw new ServletException("Error al acceder a la clase procesadora '" + workerClassName + "': " +
						   					"No se puede acceder\r\n" + illAccEx.toString());
			}catch (ClassCastException ccs){
				throw new ServletException("Error al instanciar la clase procesadora '" + workerClassName + "': " +
						   					"No es del tipo esperado ya que no es una subclase de com.solmevo.r01f.util.AbstractExecQueue");
			}
		}
	}
	public void destroy() { 
	}
	
	/**
	 * Overrides the HTTP dispatch for every method, so doGet and doPost are never reached and
	 * nothing is written to the response here.
	 */
	public void service(HttpServletRequest request,
						HttpServletResponse response) 
	 {
		Object obj = this.getObjectToProcess(request);
		if (obj != null){
			_execQueue.push(obj);
		}
	}
	
	/**
	 * Returns the object to queue for a request; returning null queues nothing.
	 */
	protected abstract Object getObjectToProcess(HttpServletRequest request);
}
