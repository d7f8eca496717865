package com.solmevo.r01f.servlet.upload;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.servlet.RequestUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet for handling file upload
 * 
 */
public class UploadServlet
	 extends HttpServlet 
{
	
	                                   
	/**
	 * The identificador del logger a llamar
	 */
	private static final String LOGGER_ID = "r01f.servlet";
	
	private static final long serialVersionUID = 4596904234068517501L;

	// >>> ESTOS PARAMETROS SE PUEDEN RECIBIR COMO VALORES EN LA REQUEST
	private static final String DIGESTERID = "digesterID";
	private static final String APPCODE    = "appCode";
	private static final String PASSWORD   = "passwd";
	// <<<

	/**
	 * Contiene las propiedades del servlet
	 * Estas propiedades se configuran en el fichero web.xml
	 */
	private ServletConfig _config = null;
	
	/**
	 * Inicializacion del objeto servlet
	 * @param config
	 * @exception ServletException
	 */
	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);
		_config = config;	
	}
	
	/**
	 * Atiende el servicio HTTP
	 * @param request
	 * @param response
	 * @exception ServletException
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException
	{
		R01FLog.to(LOGGER_ID).fine(
				"\n\n\n\n>>>>>>>>>>UploadServlet.................");
		
		String appCode = _config.getInitParameter(APPCODE);
		
		String partDigesterID = null;
		
		String passwd = null;
		
		PartDigester partDigester = null;
		
		// ---- Process the multipart-request and store files contents
		try {
			// ------------ Buscar id del digester (ID con el que se referencia a la configuración del digester)  
			if(!StringUtils.isEmptyString(request.getParameter(DIGESTERID))) {
				// ( este parametro puede estar en la url )
				partDigesterID = request.getParameter(DIGESTERID);
			}
			else if(!request.getParameterMap().isEmpty())
				throw new ServletException("UploadServlet configuration error: No se ha recibido el parametro "+DIGESTERID);	
			
			// ------------ Si en la url vienen el appCode y el digesterID como parametros se instancia solo un "PartDigester" 
			Enumeration<String> en = request.getParameterNames();
			while(en.hasMoreElements()) {
				String currParam = en.nextElement();
				ParamPart paramPart = new ParamPart(currParam,request.getParameter(currParam));
				if(!paramPart.getName().equalsIgnoreCase(APPCODE) && 
				   !paramPart.getName().equalsIgnoreCase(DIGESTERID)) {
					R01FLog.to(LOGGER_ID).info(">>> Recibido Parametro en la url '" +
										paramPart.getName() + "': '" +
										paramPart.getStringValue() + "'");
										
					if(partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
					
					partDigester.digestParamPart(paramPart);
				} else {
					if(paramPart.getName().equalsIgnoreCase(APPCODE)) 
						appCode = paramPart.getStringValue(); 	
				}		
			}
			// ------------- tamaño maximo del part
			int maxFileSize = 1048576;
			if(appCode != null)              // maximmum size to be uploaded in bytes
				maxFileSize = 
					XMLProperties.getInt(appCode,"uploadServlet/maxFileSize");
			// ------------- procesar todos los parts de la request y comprobar que han sido subidos
			MultipartParser parser = new MultipartParser(request,maxFileSize);
			
			Part currPart = null;
			FilePart filePart = null;
			String fileName = null;
			String mimeType = null;
			// los ficheros se pasan al digester solo tras comprobar la password
			List<FilePart> fileParts = new ArrayList<FilePart>();
			while((currPart = parser.readNextPart()) != null) {
				if(currPart.isParam()) {
					ParamPart paramPart = (ParamPart) currPart;

					if(paramPart.getName().equalsIgnoreCase(APPCODE))
						appCode = paramPart.getStringValue();
					else if (paramPart.getName().equalsIgnoreCase(DIGESTERID))
						partDigesterID = paramPart.getStringValue();
					else if (paramPart.getName().equalsIgnoreCase(PASSWORD))
						passwd = paramPart.getStringValue();
					else {
						R01FLog.to(LOGGER_ID).info(">>> Recibido Parametro en la url '" +
												   paramPart.getName() + "': '" +
												   paramPart.getStringValue() + "'");
						System.out.println(">>> Recibido Parametro en la url '" +
										   paramPart.getName() + "': '" +
										   paramPart.getStringValue() + "'");
						
						if(StringUtils.isEmptyString(partDigesterID))
							partDigesterID = _config.getInitParameter(DIGESTERID);
						
						if(partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
						
						partDigester.digestParamPart(paramPart);
					}
				} else 
				if(currPart.isFile() || currPart.getName().equalsIgnoreCase("file")) {
					filePart = (FilePart) currPart;
					fileName = (filePart.getFileName() == null) ? "" : filePart.getFileName();
					mimeType = (filePart.getContentType() == null) ? "" : filePart.getContentType();
					
					R01FLog.to(LOGGER_ID).info(">>> Recibido Fichero tipo '" +mimeType+ "': '" +fileName+ "'"); 
					if(!StringUtils.isEmptyString(fileName)) {							
						// Buscar el digester ID (referencia a la clase digester)
						if(StringUtils.isEmptyString(partDigesterID))
							partDigesterID = _config.getInitParameter(DIGESTERID);
						
						// Comprobamos el tipo mime
						List allowedMimeTypes =	XMLProperties.getPropertyList(appCode,
																		"uploadServlet/digesters/digester[@id='"+partDigesterID+"']/"+
																		"allowedMimeTypes/mimeType");
						if(allowedMimeTypes!=null) {												
							Iterator mit = allowedMimeTypes.iterator();
							boolean mimeTypeAllowed = false;
							while(mit.hasNext()) {																				
								String allowedMimeType = (String) mit.next();
								if(allowedMimeType.equals(mimeType)) {
									mimeTypeAllowed = true;
									break;
								}
							}								
							if(!mimeTypeAllowed) throw new ServletException("El mime-type: "+mimeType+
																			" NO esta permitido. Revisa la configuracion del digester");
						}
						else 
							R01FLog.to(LOGGER_ID).info(">>NO se hace comprobacion del mime-type ya que no se ha configurado en el digester!");							
						// ---- Procesar el fichero
						// Instanciar la clase digester
						if(partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
						fileParts.add(filePart);
					}
				}
				else
					R01FLog.to(LOGGER_ID).info(">>> Part NO reconocida. No es un parametro ni un fichero!!!!");
			}
			if(!fileParts.isEmpty()) {
				// ---- Procesar el fichero con el part-digester 
				String configPassword = _config.getInitParameter("password");
				if(StringUtils.isEmptyString(configPassword) || configPassword.equals(passwd)) {
					//El fichero tiene contenido y la password es correcta. Continuamos con la ejecucion del digester
					if(partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);					
					for(FilePart accepted : fileParts) partDigester.digestFilePart(accepted);
					partDigester.processDigester(filePart);
					partDigester.finalizeDigester(filePart);
				} else {
					//El fichero tiene contenido pero la password no es correcta. Limpiamos los ficheros temporales
					// y se lanza el error de seguridad
					partDigester.finalizeDigester(filePart);
					throw new ServletException("UploadServlet security error: La clave de acceso no es válida.");
				}				
			}
			
			// ---- redirigir a una página
			if(partDigester != null &&
			   partDigester.getTargetPage() != null) {
				R01FLog.to(LOGGER_ID).info("después de subir el fichero, redirigir a la página " + partDigester.getTargetPage());
				RequestUtils.redirect(_config,request,response,partDigester.getTargetPage());
			}
			else {
				R01FLog.to(LOGGER_ID).info("NO se ha suministrado página a la que redirigir después de subir el fichero");
				ServletOutputStream out = response.getOutputStream();
				out.println("<html><body><h1 style='text-align:center'>TransferenciaCorrecta</h1></body></html>");
				out.flush();
				out.close();
			}
			
			R01FLog.to(LOGGER_ID).info("<<<<<<<<<<UploadServlet.................\n\n\n\n");
		} catch(IOException ioEx) {
			throw new ServletException(ioEx);
		} catch(PartDigesterException partDigEx) {
			throw new ServletException(partDigEx);
		} 
	}
	/**
	 * Dada una clase digester, esta funcion se encarga de instanciarla leyendo los datos de su fichero
	 * de configuracion
	 * @param appCode
	 * @param partDigesterID
	 * @return
	 * @throws PartDigesterException
	 */
	private PartDigester _getPartDigesterInstance(final String appCode,final String partDigesterID)
	  throws ServletException,PartDigesterException
	{
		
		if(appCode == null)
			throw new ServletException(
					  	"UploadServlet configuration error: No se puede obtener la configuracion " +
					  	"ya que no se ha especificado la propiedad " +APPCODE+
					  	" en el fichero web.xml o no se ha recibido el parametro de la request " +APPCODE);	
		
		if(partDigesterID == null)
			throw new ServletException(
					"UploadServlet configuration error: No se ha recibido el parametro " +DIGESTERID);	
		try {
			PartDigester partDigester = null;
			
			String partDigesterClassName = 
					XMLProperties.getString(appCode,
							   				"uploadServlet/digesters/digester[@id='"+partDigesterID+"']/"+
							   				"class");
			
			// Contiene las propiedades cargadas del part-digester (de cada peticion)
			// Estas propiedades se configuran en el fichero de propiedades de la aplicacion
			Properties partDigesterProperties = 
					XMLProperties.getProperties(appCode,
					   						    "uploadServlet/digesters/digester[@id='"+partDigesterID+"']/"+
					   						    "config");
			if(partDigesterProperties==null) {
				partDigesterProperties = new Properties();
			}
			
			//Se marcan las propiedades del digester con el appCode utilizado
			partDigesterProperties.setProperty(APPCODE, appCode);
			
			if(partDigesterClassName == null )	
				throw new ServletException("UploadServlet configuration error: uploadServlet/digesters/digester[@id='"+partDigesterID+"']/"+
						   				   "class not found in " +appCode+ ".properties file");	
			
			R01FLog.to(LOGGER_ID).fine(">>> Instanciando clase digester de los parts: '" + partDigesterClassName + "'");
			
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class partDigesterClass = cl.loadClass(partDigesterClassName);
			partDigester = (PartDigester)partDigesterClass.newInstance();
			partDigester.setConfig(partDigesterProperties);
			return partDigester;
		} catch(ClassNotFoundException cnfEx) {
			throw new ServletException("ClassNotFoundException in UploadServlet: " + cnfEx.toString(),cnfEx);
		} catch(IllegalAccessException illAccEx) {
			throw new ServletException("IllegalAccessException in UploadServlet: " + illAccEx.toString(),illAccEx);
		} catch(InstantiationException instEx) {
			throw new ServletException("InstantiationException in UploadServlet: " + instEx.toString(),instEx);
		} 
	}
}
