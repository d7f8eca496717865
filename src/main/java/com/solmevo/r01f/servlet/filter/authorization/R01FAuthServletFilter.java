package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Security Filter. El filtro de seguridad lee la configuración desde el fichero de properties de la aplicación (<appCode>.properties.xml)
 * 
 * En ese properties.xml debe encontrarse "el patrón de de la url" a la que se accede así como el tipo de autorización necesaria para acceder (ALLOW/RESTRICT)
 * 
 * A partir de ese tipo de autorización, el filtro comprueba si el usuario está autenticado y si el provider le autoriza el acceso
 * 
 * Este componente además utiliza una clase de autenticación que se cargará tras la autenticación del usuario y se encontrará en session:
 * 
 * R01FAuthCtx
 * 
 */
public class R01FAuthServletFilter implements Filter {
    
	
    private static final String APPCODE = "appCode";
    
    /** para la configuracion del filtro */
    private FilterConfig _config = null;
    
    
    // Multi-application Cache 
    private static Map _appCfgs = null;
    
    /** constructor por defecto */
    public R01FAuthServletFilter() {
        this._config = null;
    }
    /**
     * Inicializa el filtro
     */
    public void init(final FilterConfig config)
                 throws ServletException {
        setFilterConfig(config);
    }
    
    
    /**
     * The <code>doFilter</code> method of the Filter is called by the container
     * each time a request/response pair is passed through the chain due
     * to a client request for a resource at the end of the chain.  The FilterChain
     * passed in to this method allows the Filter to pass on the request and
     * response to the next entity in the chain.
     *
     * <p>Comprueba la autorizacion de acceso a la url solicitada antes de pasar
     * la peticion al siguiente elemento de la cadena.
     */

    public void doFilter(final ServletRequest request, 
    					 final ServletResponse response,
                         final FilterChain chain) throws IOException, ServletException {
        R01FLog.to("r01f.auth").info("\n\n\n\n>>>>>>>>>> Inicio: Filtro de Autorizacion >>>>>>>>>>>>>>>>>>>>>>");
       
    	// //////////////////////////////////////////////////////////
        // Comprobar si se ha solicitado recargar los datos de security (solo desde la propia maquina)
        // ///////////////////////////////////////////////////////////
        String reqParam = request.getParameter("r01fReload");
        if (reqParam != null && reqParam.equalsIgnoreCase("true") && java.net.InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress())  {
			R01FLog.to("r01f.auth").warning("**** REINICIALIZANDO properties... *****");
			synchronized(R01FAuthServletFilter.class) {
			XMLProperties.reload();
			_appCfgs = null;
			}
			((HttpServletRequest)request).getSession(false);
		}

        // //////////////////////////////////////////////////////////
        // Obtener la application code, configuración e información de autorización
        // ///////////////////////////////////////////////////////////
        String appCode = this._config.getInitParameter(APPCODE); // application code
        R01FAuthCfg authCfg = new R01FAuthCfg(); // xml properties de autorización para el usuario
        
         // Si hay una configuración cargada para la aplicación, recoger de aquí
        synchronized(R01FAuthServletFilter.class) {
        if (_appCfgs != null	&& _appCfgs.get(appCode) != null) {
        		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> Configuraciones ya estan cargadas: " + _appCfgs.size() + " ==> " + _appCfgs.toString());
        }
        else {
         		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter -->  Configuraciones no estan cargadas... Se cargan >>>>>>>>>>>>>>>>>>>>>>");
            authCfg.loadConfig(appCode); 
            if (_appCfgs == null) _appCfgs = new LinkedHashMap<String,R01FAuthCfg>(1);
            _appCfgs.put(appCode,authCfg);
         }
        authCfg = (R01FAuthCfg)_appCfgs.get(appCode);
        }
        
        if (authCfg == null) {
        		throw new ServletException("No se ha podido cargar la configuracion de autorizacion para la aplicacion '" + appCode + "'. Revisa la seccion <authorization> del fichero '" + appCode + ".properties.xml'");
        }

        if (authCfg.getProvider("userProvider") == null 
        		|| authCfg.getProvider("userProvider").className==null) {
        	
        	throw new ServletException("No se ha configurado el provider de autorizacion. Revisa el fichero de configuracion de la aplicacion " + appCode);
        }

        // //////////////////////////////////////////////////////////
        // Comprobar la autorizacion para el acceso a la url
        // ///////////////////////////////////////////////////////////
        
    	 		HttpServletRequest req = (HttpServletRequest)request;
        HttpServletResponse res = (HttpServletResponse)response;
        R01FBaseAuthProvider authProvider = null;
        R01FAuthCtx authCtx = null;
        R01FTargetCtx targetCtx = null;
        
        // override?
        R01FLog.to("r01f.auth").info(authCfg.override ? ">>>>> R01FAuthServletFilter.doFilter --> NO se comprueba la autorizacion!!!!!\n\tParametro override=true" : ">>>>> R01FAuthServletFilter.doFilter --> Comprobando autorizacion...");		
        // Obtener la URI de la url a la que se quiere acceder
		String uri = R01FAuthFilterUtils.getURI(request); 	        
		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> URI: " + uri);
			
				 				 
        // obtener la configuracion especifica para la url a la que se quiere acceder
		R01FTargetCfg targetCfg = R01FAuthFilterUtils.getResourceThatFirstMatches(authCfg,uri);

		// validar algunos valores
		if (targetCfg == null) {
        		throw new ServletException("El filtro de seguridad R01FAuthServletFilter NO ha verificado ningún patron para la uri '" + uri + "'.\n"
									  	 		   + "Revisa la seccion <authCfg> del fichero " + appCode + ".properties.xml");
        } 
		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> Configuracion establecida para la URI: " + targetCfg.getURIPattern() + " : " + targetCfg.getKind());
			
        // Caso de acceso Restringido, necesario loguearse
        if (!authCfg.override && targetCfg.kind == R01FTargetCfg.RESTRICT_KIND)	{ 
				R01FLog.to("r01f.auth").info( ">>>>> R01FAuthServletFilter.doFilter --> ==== La url " + uri + " tiene el acceso protegido: authCfg.override=" + authCfg.override + " targetCfg.kind=" + targetCfg.kind	  					    
				   		   							 						 						      					 + " ...comprobación de la autenticación:"); 
			        
			// obtener el objeto de autorización desde la session
			if (authCfg.useSession) {						    
  			R01FLog.to("r01f.auth").info("==== Comprobando si existe el contexto de seguridad en la sesión http"); 
			        HttpSession ses = req.getSession(false);
	  				if (ses != null) {
							authCtx = (R01FAuthCtx)ses.getAttribute("R01FAuthCtx");
			  				  R01FLog.to("r01f.auth").info("\t\t>>>>> R01FAuthServletFilter.doFilter --> --->Contexto de seguridad obtenido de la sesión web!");							  
	  				}
	    			else R01FLog.to("r01f.auth").info("\t\t>>>>> R01FAuthServletFilter.doFilter --> --->NO existe el contexto de seguridad en la sesión web!");
  			}
  			else {
  				R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== La informacion de autorizacion NO se guarda en session http");
  				authCtx = null;				 
  			}

	  	// El contexto de autorizacion no está... Login!!!!!
			if (authCtx == null) {
		            
				// obtener el proveedor de autorizacion
			  	if (authProvider == null) {
			        	try {
						authProvider = R01FAuthFilterUtils.obtainAuthProviderInstance (  authCfg,req,"userProvider");
			 				} catch (ReflectionException refEx) {  throw new ServletException(refEx); }
			  	}
	                        	
		      R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> No hay contexto de autorizacion:\n"
							                        + "\t1.- Es la primera vez\n"
							                        + "\t2.- No hay autenticacion");
			        authCtx = authProvider.getContext(authCfg);
			        if (authCtx == null) {
			            R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== El usuario NO se ha autenticado, redirigir a la pagina de login");
				            
				          // obtener de donde hay que leer el url de login
						        String loginPage = authCfg.getProvider("userProvider").loginPage;
				
						        // intentar averiguar el login page
						        if (loginPage == null || loginPage.length() == 0) loginPage = XMLProperties.getProperty("r01f","authCfg/provider/loginPage");
						        if (loginPage == null || loginPage.length() == 0) loginPage = XMLProperties.getProperty("r01f","xlnetsLoginURL");
						        if (loginPage == null) R01FLog.to("r01f.auth").warning(">>>>> R01FAuthServletFilter.doFilter --> ATENCIÓN !!! : NO se ha podido encontrar la url de login. El orden de búsqueda ha sido:\r\n"
						                                                                   + "\t-Propiedad authCfg/provider/loginPage de la aplicacion\r\n"
						                                                                   + "\t-Propiedad authCfg/provider/loginPage de R01F\r\n"
						                                                                   + "\t-Propiedad xlnetsLoginURL de R01F" );
											else {						
													// add a url argument
						                  if (loginPage != null) loginPage = loginPage + "?N38API=" + req.getRequestURL();
													 R01FLog.to("r01f.auth").info("...redirecting to login page: " + loginPage);
													 authProvider.redirectToLogin(response,loginPage);
												}
				
				            	// salir del contexto actual y funcionar con el codigo de la página de login
				            	if (loginPage == null) res.sendError(HttpServletResponse.SC_FORBIDDEN,"El filtro de seguridad R01F NO ha permitido el acceso al recurso: no hay pagina de login");
				            	return;
			        }
		  }

		  // El usuario ya está autenticado... continuar
	  	// Obtener de nuevo el objeto de autorización de resource si estaba en session... si no hay que obtenerlo
		  R01FLog.to("r01f.auth").fine(">>>>> R01FAuthServletFilter.doFilter --> ==== El usuario ya está autenticado. Comprobar la autorización de acceso para la uri " + uri);

		  // get the authorization info for the url resource
		  targetCtx = authCtx.getTargetAuth(targetCfg.uriPattern);
		  if (targetCtx == null) {

        	// obtener el proveedor de autorizacion
		  		if (authProvider == null)	{
			      	try	{ authProvider = R01FAuthFilterUtils.obtainAuthProviderInstance (  authCfg,req,"userProvider"); }
						  catch (ReflectionException refEx) { throw new ServletException (refEx); }
						 }

	        // autorizar el acceso al recurso mediante el provider
        	R01FLog.to("r01f.auth").info("\t\t>>>>> R01FAuthServletFilter.doFilter --> ...autenticando al usuario utilizando el provider " + authCfg.getProvider("userProvider").getClassName());
        	targetCtx = authProvider.authorize( authCtx,targetCfg);
	                
		  	if (targetCtx == null || targetCtx.authorizedResources == null || targetCtx.authorizedResources.size()==0 )	{
	        	R01FLog.to("r01f.auth").warning(">>>>> R01FAuthServletFilter.doFilter --> NO se ha podido cargar la info de autorizacion del recurso:\n"
					   						                    + "1.- No hay acceso\n"
					   						                    + "2.- El provider de autorizacion no ha funcionado");	                
			  		res.sendError(HttpServletResponse.SC_FORBIDDEN,"El filtro de seguridad R01F NO ha permitido el acceso al recurso!"); // tras el sendError no se continua con la cadena
			  		return;
	        }

			 R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== Introducir la informacion de autorizacion para el patrón de url " + targetCtx.targetCfg.uriPattern + " en el contexto de autorizacion global en sesion");
			 if (authCtx.authorizedTargets == null) authCtx.authorizedTargets = new LinkedHashMap<String,R01FTargetCtx>();
			 authCtx.authorizedTargets.put(targetCtx.targetCfg.uriPattern,targetCtx);
		  }
        	
        R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== Autorizado!!!!");
        }
        else { 
        		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== NO se ha comprobado la seguridad: authCfg.override=" + authCfg.override + " targetCfg.kind=" + targetCfg.kind + "\r\n"
        															 + 	"\tEl atributo override=true o bien para el target que machea " + uri + " se ha configurado kind=" + R01FTargetCfg.ALLOW_KIND_STR);                		

			  // crear un auth context sin usuario ni nada, solo se pone a Allow
			  authCtx = new R01FAuthCtx(true,new R01FUserCtx(),null,new Date(),null); 
        }
                       
        // Guardar el contexto de autorizacion en la session (el anonimo de un acceso ALLOW no se guarda)
		if (authCfg.useSession && !authCfg.override && targetCfg.kind == R01FTargetCfg.RESTRICT_KIND)	{
			HttpSession ses = req.getSession(true);
        	ses.setAttribute("R01FAuthCtx",authCtx);
		}
        	
        // Pongo como request attribute el R01FAuthCtx
        req.setAttribute("R01FAuthCtx",authCtx);
		
        // ////////////////////////////////////////////////////////////////////////////////
        // Llamar al siguiente fitro/servlet una vez comprobado si el usuario está identificado y registrado
        // ///////////////////////////////////////////////////////////////////////////////
        chain.doFilter(request,response);             

        R01FLog.to("r01f.auth").info(">>>>>>>>>> Fin: Filtro de Autorizacion >>>>>>>>>>>>>>>>>>>>>>\n\n\n\n");

    }

    public void destroy() {
        this._config = null;
    }

    /**
     * Obtiene el objeto  FilterConfig de la carga del filtro
     * @return Objeto  FilterConfig de la carga del filtro
     */
    public FilterConfig getFilterConfig() {
        return this._config;
    }


    /**
     * Establece el objeto  FilterConfig de la carga del filtro
     * @param filterConfig Objeto  FilterConfig de la carga del filtro
     */
    public void setFilterConfig(FilterConfig filterConfig) {
        this._config = filterConfig;
    }
    
    
    public static void main (String args[]) {
		 
		 try {
				 R01FAuthCfg authCfg = new R01FAuthCfg();
				 authCfg.loadConfig("r01l");
 				 R01FLog.to("r01f.auth").fine("" + authCfg);
			} catch (Exception ex)	{	 R01FLog.to("r01f.auth").severe("EXCEPTION!!!!: " + ex.toString()); }
	  }
    
}
