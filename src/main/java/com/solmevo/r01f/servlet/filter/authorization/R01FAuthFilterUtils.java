package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Clase de utilidades
 */
public class R01FAuthFilterUtils {


    public static String getURI(final ServletRequest request) {
        HttpServletRequest req = (HttpServletRequest)request;
        StringBuilder uri = new StringBuilder();
        uri.append(req.getServerName())
                .append( (req.getServerPort() == 80 ? "" : ":" + req.getServerPort()))
                .append(req.getRequestURI());
        return uri.toString();
    }
	
    
	/**
	 * Devuelve la configuracion del primer target cuyo patron casa con la uri
	 * @param appCfg: authorization configuration for the application
	 * @param uri: application uri
	 * @return la configuracion del target o null si ningun patron casa
	 */
	
    public static R01FTargetCfg getResourceThatFirstMatches(final R01FAuthCfg appCfg, 
    														 final String uri) {	
    	
        String _uri = uri;
        if (_uri == null) {
        	_uri = "dummy";
        	R01FLog.to("r01f.auth").info(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> La uri suministrada es nula... se toma una uri dummy, así que se macheará unicamente el target con uriPattern * (si lo hay)");
        }
        R01FLog.to("r01f.auth").info(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> Intentando casar la URI: " + _uri + " con los patrones de uri especificados en el fichero de properties");
        
        // check
        if (appCfg.getTargets() != null) {
        	Map.Entry me = null;
        	String pattern = null;
        	
        	for (Iterator it = appCfg.getTargets().entrySet().iterator(); it.hasNext(); ) {
        		 me = ((Map.Entry) it.next());
        		 pattern = (String)me.getKey();
        		 R01FLog.to("r01f.auth").info(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> ...pattern: " + pattern);
        		 if (matches(_uri,pattern))	{ 
      		 		R01FLog.to("r01f.auth").info(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> pattern: " + pattern + " MATCHES!!!!");
               		 return (R01FTargetCfg)me.getValue();
        		 }
            }
        }
        
        // si está aquí... no encontrado uri
        R01FLog.to("r01f.auth").warning("No se ha encontrado ningun patron para la uri a la que se quiere acceder!!!!");
		return null;
    }
    /**
     * Compara un patron de autorizacion (query collection de patron de uri)
     * con la uri
     * @param uri
     * @param pattern
     * @return true si la uri casa con el patron
     */

    public static boolean matches (final String uri, final String pattern) {
        
        Pattern p = null;
        Matcher m = null;

        // la RegExp necesita marca de inicio y de fin de String
	p =  Pattern.compile("^" + pattern + "$");
		
        m = p.matcher(uri);
        return m.find();
    }
    

    /**
     * Constructor del proveedor de autorizacion. Hay que pasarle la request que esta
     * procesando el Filter para que lea en session la info de autenticacion que necesita
     * @param authCfg
     * @param req
     * @param providerId Id del provider de authCfg
     * @return el provider instanciado
     */
    public static R01FBaseAuthProvider obtainAuthProviderInstance(final R01FAuthCfg authCfg,
    															  final ServletRequest req,
    			   										   		  final String providerId) throws ReflectionException {
        R01FBaseAuthProvider outProvider = null;
        R01FAuthCfg.Provider cfgProvider = null;
        
        // obtener la configuracion del provider
        if (!StringUtils.isEmptyString(providerId)) cfgProvider = authCfg.getProvider(providerId);
        
        // Crear la instancia
        if (cfgProvider != null && cfgProvider.getClassName() != null) {
            R01FLog.to("r01m.security").fine("Instanciando el provider de autorizacion..." + cfgProvider.getClassName());
            outProvider = (R01FBaseAuthProvider) ReflectionUtils.getObjectInstance(cfgProvider.getClassName());
            // inicializar el provider
            if (cfgProvider.getInitParams() != null) {
                try {
                    ReflectionUtils.invokeMethod(outProvider,"init", 
                                                 new Class[] {Properties.class}, 
                                                 new Object[] {cfgProvider.getInitParams()});
                } catch (Throwable th) {
                    th.printStackTrace(System.out);
                    R01FLog.to("r01m.security").severe("NO se ha podido inicializar el provider. Error en la llamada a init: " + th.getMessage());
                    throw new ReflectionException("NO se ha podido inicializar el provider de autorizacion (" + cfgProvider.getClassName() + "): " + th.getMessage(), th);
                }
            }

            // available request
            if (req != null) outProvider.setRequest(req);
        }
        
        if (outProvider == null) {
            throw new ReflectionException("No se ha podido obtener una instancia del provider de autorizacion (" + 
                                          (cfgProvider != null ? cfgProvider.getClassName() : "el provider no está configurado") + ")");
        }
        return outProvider;
    }

}
