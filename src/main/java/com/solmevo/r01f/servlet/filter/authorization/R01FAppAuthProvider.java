/*
 * Builds authentication and authorization contexts from XLNets application-session documents.
 * getContext reads an app code from the "appProvider" init params, asks N38APISesion for a session
 * document, and turns its fields into a user, a chain of organization nodes, attributes and
 * profiles. authorize reads that app code back from the context's attributes, so it needs a
 * context made by getContext. For each configured resource it either queries XLNets for the
 * security item or, when the context's override flag is set, builds the resource straight from
 * configuration. Every failure is logged and returns null.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xlnets.R01FXLNetsAppSession;
import com.solmevo.r01f.xlnets.R01FXLNetsAutorizacion;
import com.solmevo.r01f.xlnets.R01FXLNetsFuncion;
import com.solmevo.r01f.xlnets.R01FXLNetsItemSeguridad;
import com.solmevo.r01f.xlnets.R01FXLNetsTipoObjeto;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Authentication needs no login page: the context comes only from the application session, so
 * redirectToLogin does nothing.
 */
@SuppressWarnings("unused")
public class R01FAppAuthProvider
	 extends R01FBaseAuthProvider {
	
	public R01FAppAuthProvider() {
		super();
	}
	
	/**
	 * Returns null when the app code is empty, when the session has no UID, or on any exception.
	 * Otherwise it returns a context stamped with the current time and a profile map that stays
	 * null when the session lists no profiles.
	 */
	@Override
	public R01FAuthCtx getContext(final R01FAuthCfg authCfg) {
		
		try {
			
			// Obtenemos el código de la app de xlnets
			String appCode = authCfg.getProvider("appProvider").getInitParams().getProperty("appCode");
			// Without an app code no session is requested at all.
			if (StringUtils.isEmptyString(appCode)) return null;
			
			N38APISesion  miAPISesion = new N38APISesion();
			Document doc = miAPISesion.n38APISesionCrearApp(appCode);
			
			R01FXLNetsAppSession appSession = new R01FXLNetsAppSession(doc.getDocumentElement());
			// A session without a UID is treated as having no authenticated user.
			if (appSession.getUIDSession() == null) return null;
			
			// The attribute keys are fixed. The values are whatever the session getters return,
			// and null values are accepted by HashMap.
			Map<String,String> userAttrs = new HashMap<String,String>();
			userAttrs.put("DNI", appSession.getDNI());
			userAttrs.put("HomePage", appSession.getHomePage());
			userAttrs.put("idioma", appSession.getIdioma());
			userAttrs.put("IP", appSession.getIp());
			userAttrs.put("login", appSession.getLogin());
			userAttrs.put("persona", appSession.getPersona());
			userAttrs.put("puesto", appSession.getPuesto());
			userAttrs.put("loginApp", appSession.getLoginApp());
			
			//hardcoded...
			R01FOrgNodeCtx entidad = new R01FOrgNodeCtx(appSession.getOrganizacion(), "EJIE", "EJIE", null);
			// Each node takes the previous one as its parent, so unit links to department, which
			// links to entity, and the user hangs from the unit.
			R01FOrgNodeCtx dpto = new R01FOrgNodeCtx(appSession.getGrupo(), "Proyectos", "Proyectos", entidad);
			R01FOrgNodeCtx unidad = new R01FOrgNodeCtx(appSession.getUnidad(), "DOMA", "DOMA", dpto);
			R01FUserCtx user = new R01FUserCtx(appSession.getUIDSession(), appSession.getPersona(), userAttrs, unidad);
			Map<String,String> authAttrs = new HashMap<String,String>();
			// authorize reads this "appCode" attribute back to open its own XLNets sessions.
			authAttrs.put("appCode", appCode);
			authAttrs.put("provider", "appProvider");
			
			//perfiles
			Map<String,R01FProfileCtx> profiles = null;
			String[] sessionProfiles = appSession.getPerfiles();
			// The map is keyed by profile name, so duplicate names collapse. For example,
			// ["A","B","A"] gives two entries.
			if (sessionProfiles != null && sessionProfiles.length > 0) {
				profiles = new HashMap<String,R01FProfileCtx>();
				for (int i = 0; i < sessionProfiles.length; i++) {
					R01FProfileCtx currProfile = new R01FProfileCtx(sessionProfiles[i], sessionProfiles[i], sessionProfiles[i]);
					profiles.put(sessionProfiles[i], currProfile);
				}
			}
			return new R01FAuthCtx(false, user, authAttrs, new Date(), profiles);
			
		} catch(Exception ex) {
			// Any exception ends here, including a missing "appProvider" config or a session
			// document without a root element, so callers only ever see null.
			R01FLog.to("r01f.auth").severe(new StringBuffer("Error desconocido!!: ").append(ex.getMessage()).toString());
			return null;
		}
	}	
	@Override
	public void redirectToLogin(final ServletResponse res, final String returnURL) {
		// No se redirige a ningún login
	}
	/**
	 * Returns null when no resources are configured, the context is null, the app code is missing,
	 * or any lookup throws. Otherwise it returns a target context whose resource map may be null
	 * if nothing was added.
	 */
	@Override
	public R01FTargetCtx authorize(final R01FAuthCtx authCtx, 
								   final R01FTargetCfg targetCfg){
		Document doc = null;
		if (targetCfg == null || targetCfg.resources == null || targetCfg.resources.isEmpty()) return null;
		if (authCtx == null) return null;
		
		String appCode = authCtx.getAttribute("appCode");
		if (StringUtils.isEmptyString(appCode)) return null;
		R01FTargetCfg.ResourceCfg currResCfg = null;
		R01FTargetCtx targetCtx = null;
		Map<String,R01FResourceCtx> authorizedResources = null;
		R01FResourceCtx resourceCtx = null;
		try {
			// Resources are keyed by OID in the result, so a later resource with the same OID
			// replaces an earlier one.
			for(final Iterator<R01FTargetCfg.ResourceCfg> it = targetCfg.resources.values().iterator(); it.hasNext(); ) {
				currResCfg = it.next();
				
				/*
				 * Si el contexto lleva override a true, cogemos las autorizaciones del contexto.
				 */
				if (!authCtx.override) {
					
					// A fresh session and API object are created for every resource, so N
					// configured resources mean N session creations.
					N38APISesion  miAPISesion = new N38APISesion();
					N38API miN38API = new N38API(miAPISesion.n38APISesionCrearApp(appCode));

					// A null type would throw here, and the catch turns that into a null result
					// for the whole call.
					if (currResCfg.getType().equals("function")) {
						// For functions, the authorization document for the OID supplies the
						// security item and its authorizations.
						doc = miN38API.n38ItemObtenerAutorizacion(currResCfg.getOID());
						R01FXLNetsFuncion func = new R01FXLNetsFuncion(doc.getDocumentElement());
						R01FXLNetsItemSeguridad itemSeg = func.getItemSeguridad();
						resourceCtx = new R01FResourceCtx(itemSeg.getUID(), itemSeg.getDescripcion().es, 
														  itemSeg.getDescripcion().eu, itemSeg.getTipo(), itemSeg.getSubTipo(),
														  _obtainItemAuths(authCtx, itemSeg));
						
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(), resourceCtx);
					} else if (currResCfg.getType().equals("object")) {
						// For object types, both the type itself and each of its instances become
						// resources.
						doc = miN38API.n38ItemSeguridad(currResCfg.getOID());
						R01FXLNetsTipoObjeto tipoObj = new R01FXLNetsTipoObjeto(doc.getDocumentElement());
						
						R01FXLNetsItemSeguridad itemSeg = tipoObj.getItemSeguridad();
						resourceCtx = new R01FResourceCtx(itemSeg.getUID(), itemSeg.getDescripcion().es, 
														  itemSeg.getDescripcion().eu, itemSeg.getTipo(), itemSeg.getSubTipo(),
														  _obtainItemAuths(authCtx, itemSeg));
						
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(), resourceCtx);
						
						if (tipoObj.getInstances() != null && tipoObj.getInstances().length > 0) {
							for (int i = 0; i < tipoObj.getInstances().length; i++) {
								itemSeg = tipoObj.getInstances()[i];
								// Instances pass the type's UID as an extra argument, linking each
								// instance to its owning type.
								resourceCtx = new R01FResourceCtx(itemSeg.getUID(), tipoObj.getItemSeguridad().getUID(),
																  itemSeg.getDescripcion().es, itemSeg.getDescripcion().eu, 
																  itemSeg.getTipo(), itemSeg.getSubTipo(),
																  _obtainItemAuths(authCtx, itemSeg));

								if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
								authorizedResources.put(resourceCtx.getOID(), resourceCtx);
							}
						}
					}
				/*
				 * override
				 */
				} else {
					// With override set, no XLNets call is made. Name and type come from
					// configuration, and subtype and authorizations are null.
					if (currResCfg.getType().equals("function")) {
						resourceCtx = new R01FResourceCtx(currResCfg.oid, currResCfg.name.getEs(), currResCfg.name.getEu(), 
														  currResCfg.type, null, null);
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(), resourceCtx);
					} else if (currResCfg.getType().equals("object")) {
						resourceCtx = new R01FResourceCtx(currResCfg.oid, currResCfg.name.getEs(), currResCfg.name.getEu(), 
														  currResCfg.type, null, null);
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(), resourceCtx);
					}
				}

	
				if (resourceCtx != null) R01FLog.to("r01f.auth").fine(new StringBuffer("Nuevo recurso: ")
														.append(resourceCtx.getOID())
														.toString());
			}

		} catch(Exception saxEx) {
			R01FLog.to("r01f.auth").severe(new StringBuffer("Error al parsear el documento xml de informacion de xlnets: ")
													.append(saxEx.getMessage())
													.toString());
			saxEx.printStackTrace();
			return null;
		}
		
		// Fin generacion del authorized
		if (authorizedResources == null) {
			// An empty result is logged at info level but is not an error: a target context is
			// still built below.
			R01FLog.to("r01f.auth").info("authorize: NINGUN RECURSO AUTORIZADO");
		} else {
			R01FLog.to("r01f.auth").fine(new StringBuffer("authorize: total recursos autorizados: ")
											 	.append(authorizedResources.size())
											 	.toString());
		}
		
		// A target context is returned even when no resource was added, with a null resource map.
		targetCtx = new R01FTargetCtx(targetCfg, authorizedResources);

		return targetCtx;
	}
	
	/**
	 * Converts an item's XLNets authorizations into a map keyed by OID. Each entry is linked to
	 * the context's profile named by the authorization. Returns null when the item has no
	 * authorizations.
	 */
	private Map<String,R01FResourceAuthorization> _obtainItemAuths (final R01FAuthCtx authCtx,
																	final R01FXLNetsItemSeguridad itemSeg) {
		Map<String,R01FResourceAuthorization> outAuths = null;
		R01FXLNetsAutorizacion[] auths = itemSeg.getAutorizaciones();
		R01FResourceAuthorization currAuth = null;
		if (auths != null && auths.length > 0) {
			// The map is presized to the number of authorizations, since each one yields at most
			// one entry.
			outAuths = new HashMap<String,R01FResourceAuthorization>(auths.length);
			for (int j = 0; j < auths.length; j++) {
	    		currAuth = new R01FResourceAuthorization(auths[j].getCN(), auths[j].getDescripcion().es, 
	    												 auths[j].getDescripcion().eu, auths[j].getAcciones(),
	    												 authCtx.getProfile(auths[j].getPerfil()));
	    		// Authorizations sharing an OID overwrite each other, so only the last one
	    		// survives.
	    		outAuths.put(currAuth.getOID(), currAuth);
	    	}
		}
		return outAuths;
	}
	
	private Document _loadXMLFile(final String fileName) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// No se resuelven entidades externas
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new File(fileName));
	}
}
