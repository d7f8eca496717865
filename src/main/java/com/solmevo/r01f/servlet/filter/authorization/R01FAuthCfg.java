/*
 * Reads an application's authCfg section through XMLProperties into two flags, providers keyed by
 * id and targets keyed by uri pattern, both maps kept in file order. loadConfig must run before
 * getProvider or getTargets return anything; it adds to the maps without clearing them, so a
 * second call merges over the first.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.xlnets.R01FXLNetsDescripcion;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Configuracion de autorizacion de una aplicacion: la seccion authCfg de &lt;appCode&gt;.properties.xml
 * <pre>
 * &lt;authCfg&gt;
 *     &lt;override&gt;false&lt;/override&gt;
 *     &lt;useSession&gt;true&lt;/useSession&gt;
 *     &lt;provider id='userProvider'&gt;&lt;className&gt;..&lt;/className&gt;&lt;loginPage&gt;..&lt;/loginPage&gt;&lt;initParams&gt;&lt;nombre&gt;valor&lt;/nombre&gt;&lt;/initParams&gt;&lt;/provider&gt;
 *     &lt;target kind='RESTRICT'&gt;
 *         &lt;uriPattern&gt;.*&#47;privado&#47;.*&lt;/uriPattern&gt;
 *         &lt;resources&gt;&lt;resource oid='..' type='function'&gt;&lt;name es='..' eu='..'/&gt;&lt;/resource&gt;&lt;/resources&gt;
 *     &lt;/target&gt;
 * &lt;/authCfg&gt;
 * </pre>
 */
public class R01FAuthCfg {
	public boolean override = false;
	public boolean useSession = false;
	/**
	 * Keyed by the provider's id attribute; a LinkedHashMap keeps the order of the file.
	 */
	private Map<String,Provider> _providers = new LinkedHashMap<String,Provider>();
	/**
	 * Targets por patron de uri, en el orden del fichero
	 */
	private Map<String,R01FTargetCfg> _targets = new LinkedHashMap<String,R01FTargetCfg>();

	/**
	 * Carga la configuracion de la aplicacion
	 */
	public void loadConfig(final String appCode) {
		override = XMLProperties.getBoolean(appCode, "authCfg/override");
		useSession = XMLProperties.getBoolean(appCode, "authCfg/useSession");
		// Ids are read as a list first and each provider is then addressed by its id; a null list
		// skips the loop and leaves no providers.
		List providerIds = XMLProperties.getPropertyList(appCode, "authCfg/provider/@id");
		for (int i = 0; providerIds != null && i < providerIds.size(); i++) {
			String xPath = "authCfg/provider[@id='" + providerIds.get(i) + "']";
			Provider provider = new Provider();
			provider.className = XMLProperties.getProperty(appCode, xPath + "/className");
			provider.loginPage = XMLProperties.getProperty(appCode, xPath + "/loginPage");
			provider._initParams = XMLProperties.getProperties(appCode, xPath + "/initParams");
			_providers.put((String)providerIds.get(i), provider);
		}
		List patterns = XMLProperties.getPropertyList(appCode, "authCfg/target/uriPattern");
		// XPath positions start at 1, so the loop runs from 1 to the number of uriPattern values
		// and reads target[i]; two targets give target[1] and target[2]. Counting is by uriPattern
		// values, so each target needs one for the positions to line up.
		for (int i = 1; patterns != null && i <= patterns.size(); i++) {
			String xPath = "authCfg/target[" + i + "]";
			R01FTargetCfg target = new R01FTargetCfg();
			target.uriPattern = XMLProperties.getProperty(appCode, xPath + "/uriPattern");
			// Only RESTRICT, in any case, restricts; a missing attribute (equalsIgnoreCase of null
			// is false) or any other value gives ALLOW.
			target.kind = R01FTargetCfg.RESTRICT_KIND_STR.equalsIgnoreCase(XMLProperties.getProperty(appCode, xPath + "/@kind"))
								? R01FTargetCfg.RESTRICT_KIND : R01FTargetCfg.ALLOW_KIND;
			target.resources = new LinkedHashMap<String,R01FTargetCfg.ResourceCfg>();
			List oids = XMLProperties.getPropertyList(appCode, xPath + "/resources/resource/@oid");
			// Resources are addressed by 1-based position inside this target, counted by their oid
			// attributes.
			for (int j = 1; oids != null && j <= oids.size(); j++) {
				String resPath = xPath + "/resources/resource[" + j + "]";
				R01FTargetCfg.ResourceCfg res = new R01FTargetCfg.ResourceCfg();
				res.oid = XMLProperties.getProperty(appCode, resPath + "/@oid");
				res.type = XMLProperties.getProperty(appCode, resPath + "/@type");
				res.name = new R01FXLNetsDescripcion(XMLProperties.getProperty(appCode, resPath + "/name/@es"),
													 XMLProperties.getProperty(appCode, resPath + "/name/@eu"));
				// A resource with a repeated oid replaces the earlier one.
				target.resources.put(res.oid, res);
			}
			// A repeated uri pattern replaces the earlier target's configuration but keeps its
			// place in the iteration order.
			_targets.put(target.uriPattern, target);
		}
	}
	/**
	 * El provider configurado con ese id (null si no esta)
	 */
	public Provider getProvider(final String id) {
		return _providers.get(id);
	}
	public Map<String,R01FTargetCfg> getTargets() {
		// The live map is returned, so changes made by the caller alter this configuration.
		return _targets;
	}
	public String toString() {
		return "authCfg override=" + override + " useSession=" + useSession + "\r\n\tproviders=" + _providers + "\r\n\ttargets=" + _targets.values();
	}
	/**
	 * Provider de autorizacion: clase, pagina de login y parametros de inicializacion
	 */
	public static class Provider {
		public String className;
		public String loginPage;
		private Properties _initParams;

		public String getClassName() {
			return className;
		}
		public Properties getInitParams() {
			return _initParams;
		}
		public String toString() {
			return className + " (loginPage=" + loginPage + ", initParams=" + _initParams + ")";
		}
	}
}
