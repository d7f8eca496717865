/*
 * Forwards each call made through a business delegate to an EJB, reached through either its local
 * or its remote home interface, using reflection. Connection settings for each application code
 * and delegate id are built once, either from the delegate configuration in _init or from the long
 * constructor. They are kept in a static synchronized map that every handler instance shares. Each
 * doInvoke runs _init, which reads the cached settings, creates a bean through ServiceLocator and
 * EJBAdapter, and stores it in _remoteEJB. The call is then matched by name and parameter types on
 * that bean and invoked, and exceptions are unwrapped from reflection, EJB and RMI wrappers before
 * being rethrown.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.ejb.EJBAdapter;
import com.solmevo.r01f.ejb.ServiceLocator;
import com.solmevo.r01f.ejb.ServiceLocatorException;
import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;

/**
 * Relies on inherited members, namely getAppCode, getBzdOid, DEBUG, setRetryTimes and the static
 * getBzdConfigProperty, for identity, debug switching and configuration reads.
 */
public class EJBBusinessDelegateInvocationHandler
     extends BaseBusinessDelegateInvocationHandler
{

////////////////////////////////////////////////// ATRIBUTOS Y VARIABLES ///////////////////////////////////////////////////////////////
	private static Map _ejbCfgCache = java.util.Collections.synchronizedMap(new HashMap());
	/**
	 * Holds the bean, local or remote, created by the latest _init. Because doInvoke calls _init
	 * first, this reference is replaced with a newly created bean on every invocation.
	 */
	private transient Object _remoteEJB = null;
	/**
	 * Serves as the prefix for every log line. Only the two-argument constructor appends the
	 * application code and delegate id; the other constructors keep the bare prefix.
	 */
	private transient String opDesc = "BZD (EJBBusinessDelegateInvocationHandler) >>>";

//////////////////////////////////////////////// IMPLEMENTACION DE CONSTRUCTORES ///////////////////////////////////////////////////////
	public EJBBusinessDelegateInvocationHandler()
	{
		// Resolves nothing here. Settings and the bean are looked up only when doInvoke calls
		// _init with whatever getAppCode and getBzdOid return.
		super();	
	}
	
	/**
	 * Resolves the bean eagerly by running _init. A missing remote JNDI name or home class, or a
	 * bean that cannot be created, therefore fails construction with BzdConfigException instead of
	 * failing at the first call.
	 */
	public EJBBusinessDelegateInvocationHandler(String newAppCode,
											    String newBzdOid)
			    throws BzdConfigException
	{		
		super(newAppCode,newBzdOid);
		this.opDesc += " aplicacion " + newAppCode + " identificador del Bzd " + newBzdOid;	
	
		// ahora obtener el EJB y cargar la información del config
		_init();		
	}

	/**
	 * Accepts the home interface as a Class and passes on its name. A null newEjbHomeClassDef
	 * throws NullPointerException at getName before any settings are stored.
	 */
	public EJBBusinessDelegateInvocationHandler(String  newAppCode,
											    String  newBzdOid,
											    boolean newCheckLocal,

											    // local
	                                            String  newEjbJndi,
											    Class   newEjbHomeClassDef,
												
												// remoto
												String  newContextFactory,
												String  newContextURLProvider,
												String  newContextUser,
												String  newContextPassword)
			    throws BzdConfigException
	{		
		this(newAppCode,
			 newBzdOid,
			 newCheckLocal,

			 // local
	         newEjbJndi,
			 newEjbHomeClassDef.getName(),

			 // remoto
			 newContextFactory,
			 newContextURLProvider,
			 newContextUser,
			 newContextPassword);
	}
	
	/**
	 * Builds the settings from the arguments instead of the configuration and always overwrites
	 * the cached entry for appCode.bzdOid, so these values replace anything _init loaded earlier
	 * for that key. It does not call _init, so the bean is created only when doInvoke runs.
	 */
	public EJBBusinessDelegateInvocationHandler(String  newAppCode,
											    String  newBzdOid,
											    boolean newCheckLocal,

											    // local
	                                            String  newEjbJndi,
						    					String  newEjbHomeClassName,
												
												// remoto
												String  newContextFactory,
												String  newContextURLProvider,
												String  newContextUser,
												String  newContextPassword)
			    throws BzdConfigException
	{		
		super(newAppCode,newBzdOid);

		EJBConfigWrapper cfg = new EJBConfigWrapper(newAppCode,newBzdOid);
		
		// si hay que intentar conectar con el local...
		cfg.checkLocal = newCheckLocal;
		// por defecto es remoto (como en _init)
		cfg.isLocal = false;
		
		if (cfg.checkLocal)
		{
			// Uses the same JNDI name and home class for both the local probe and the remote
			// lookup. A null argument is silently not stored, which makes the probe below skip and
			// leaves the access remote.
			cfg.addLocalEJBProperty("ejbLocalJndi",newEjbJndi);
			cfg.addLocalEJBProperty("ejbLocalHomeClassName",newEjbHomeClassName);
			
			if (cfg.getLocalEJBProperty("ejbLocalJndi") != null && cfg.getLocalEJBProperty("ejbLocalHomeClassName") != null)
			{
				// Sets isLocal to whatever ServiceLocator reports for the JNDI name. The home
				// class name is only checked for presence here, not loaded.
				cfg.isLocal = ServiceLocator.getInstance(null).checkLocalHomeInterface(cfg.getLocalEJBProperty("ejbLocalJndi"));
			}
		}
		
		// remoto
		cfg.addRemoteEJBProperty("ejbRemoteJndi",newEjbJndi);
		cfg.addRemoteEJBProperty("ejbRemoteHomeClassName",newEjbHomeClassName);
		cfg.addRemoteEJBProperty("contextFactory",newContextFactory);
		cfg.addRemoteEJBProperty("contextURLProvider",newContextURLProvider);
		cfg.addRemoteEJBProperty("contextUser",newContextUser);
		cfg.addRemoteEJBProperty("contextPassword",newContextPassword);

		_ejbCfgCache.put(cfg.ejbKey,cfg);
	}

/////////////////////////////////////////////////////////// IMPLEMENTACION ///////////////////////////////////////////////////////////////

	Object doInvoke(Method method, Object[] arg) throws Throwable
	{
		// Receives the interface Method called on the delegate together with its arguments, and
		// returns the bean's result or throws the unwrapped cause.
		if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc + ".Invocando al EJB ...");
		
		// Exceptions thrown while handling InvocationTargetException below leave the method
		// directly. The later catch (Exception) does not see them, because sibling catch clauses
		// never catch each other's throws.
		try
		{
			// inicializar si fuera preciso
			_init();
			
			// Invocar el método por introspección
			if (DEBUG)
			{
				//añadido para debug
				try
				{
					// Logs the called method's parameter type names, then every public method of
					// the bean's runtime class. This makes signature mismatches visible before
					// getMethod fails. Any error while logging is swallowed so that it cannot
					// alter the call.
					R01FLog.to("r01f.bzd").info(opDesc +".Invocar el metodo "+method.getName()+" en el Objeto, con los argumentos:");
					Class[] params = method.getParameterTypes();
					if (params != null && params.length > 0)
					{
						for (int i=0;i<params.length;i++)
						{
							R01FLog.to("r01f.bzd").info("\targ["+i+"] : "+params[i].getName());
						}
					}
					
					R01FLog.to("r01f.bzd").info(opDesc +".Definici\u00f3n de la clase del EJB:");
					Method[] metodos = _remoteEJB.getClass().getMethods();
					if (metodos != null && metodos.length > 0)
					{
						StringBuffer metodo = new StringBuffer();
						for (int i=0;i<metodos.length;i++)
						{
							metodo.setLength(0);
							metodo.append("\tmetodo: ");
							metodo.append(metodos[i].getName());
							metodo.append('(');
							Class[] paramsMet = metodos[i].getParameterTypes();
							if (paramsMet != null && paramsMet.length > 0)
							{
								for (int j=0;j<paramsMet.length;j++)
								{
									metodo.append(paramsMet[j].getName());
									metodo.append(',');
								}
								// Drops the trailing comma. For parameters String and int the line
								// reads "metodo: foo(java.lang.String,int)"; a method with no
								// parameters gets "foo()" because this step is skipped.
								metodo.deleteCharAt(metodo.length()-1);
							}
							metodo.append(')');
							R01FLog.to("r01f.bzd").info(metodo.toString());
						}
					}
				}
				catch (Exception e)
				{
					// Nada
				}
				
				//fin del add para debug
			}
			
    		// Requires a public method on the bean's class with exactly the same name and
    		// parameter types as the interface method. Otherwise getMethod throws
    		// NoSuchMethodException, which the generic catch logs and rethrows.
    		Method remoteMethod = _remoteEJB.getClass().getMethod(method.getName(),method.getParameterTypes());

			// A primitive result comes back boxed. For a method with no parameters, a null arg
			// array is accepted by Method.invoke.
			return remoteMethod.invoke(_remoteEJB,arg);
		}
		catch (InvocationTargetException invTgtEx)
		{
			if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc + ".Error en la invocacion ...");
			//-- en caso de que sea un EJBException ...
			if (invTgtEx.getTargetException() instanceof EJBException)
			{
				// Prefers the exception wrapped inside the EJBException. When none is wrapped, the
				// EJBException itself is rethrown.
				Throwable cause = ((EJBException)invTgtEx.getTargetException()).getCausedByException();
				
				if (cause != null) throw cause; else throw ((EJBException)invTgtEx.getTargetException());
			}
			//-- en caso de que sea un RemoteException ...
			else if (invTgtEx.getTargetException() instanceof RemoteException)
			{
               // Walks at most two levels of cause below a RemoteException. Each branch rethrows
               // the deepest exception it inspected, or the RemoteException itself when its cause
               // is null.
               Throwable trowable = invTgtEx.getTargetException().getCause();

               if (trowable == null)
               {
                  invTgtEx.getTargetException().printStackTrace(System.out);
                  throw invTgtEx.getTargetException();
               }

               if (trowable instanceof RemoteException)
               {
                  Throwable remoteCauseExc = ((RemoteException)trowable).getCause();

                  if (remoteCauseExc == null)
                  {
                     invTgtEx.getTargetException().printStackTrace(System.out);
                     throw invTgtEx.getTargetException();
                  }

                  // In the case RemoteException -> RemoteException -> EJBException carrying a
                  // wrapped exception, that innermost exception is thrown. Without one, the middle
                  // RemoteException is thrown rather than the EJBException.
                  if (remoteCauseExc instanceof EJBException)
                  {
                     // trata especif EJB
                     Throwable ejbCause = ((EJBException)remoteCauseExc).getCausedByException();
                     
                     if (ejbCause != null)
                     {
                        ejbCause.printStackTrace(System.out);
                        throw ejbCause;
                     }

                     throw trowable;
                  }
                  else if (remoteCauseExc instanceof ClassCastException){
                	  R01FLog.to("r01f.bzd").severe("Ha ocurrido un ClassCastException al invocar al método "+method+" del objeto "+_remoteEJB.getClass().getName()+". Si es una invocación vía EJBs, es posible que el tipo de retorno NO sea Serializable...verifica las trazas");
                  }

                  // Throws any other second-level cause as is, including a ClassCastException
                  // after its log line.
                  throw remoteCauseExc;
               }
               else
               if (trowable instanceof EJBException)
               {
                  // Applies the same EJBException rule at the first level: the wrapped exception
                  // when present, otherwise the EJBException.
                  Throwable ejbCause = ((EJBException)trowable).getCausedByException();
                  if (ejbCause != null)
                  {
                     ejbCause.printStackTrace(System.out);
                     throw ejbCause;
                  }
                  throw trowable;              	  
               }
               else if (trowable instanceof ClassCastException){
            	   R01FLog.to("r01f.bzd").severe("Ha ocurrido un ClassCastException al invocar al método "+method+" del objeto "+_remoteEJB.getClass().getName()+". Si es una invocación vía EJBs, es posible que el tipo de retorno NO sea Serializable...verifica las trazas");               
               }
               
               // Rethrows the first-level cause as is, whether it is a ClassCastException that was
               // just logged or any other type.
               throw trowable;
			}
			else
			{
				// Rethrows bean exceptions other than EJB or RMI ones still wrapped in
				// InvocationTargetException, not unwrapped.
				throw invTgtEx;
			}
		}
		catch (Exception ex)
		{
			// Catches failures from _init, the getMethod lookup or Method.invoke access checks,
			// and also anything the debug-free path throws before reaching the bean. Each is
			// logged with its stack trace and rethrown unchanged.
			R01FLog.to("r01f.bzd").severe(opDesc+".Error :"+ex.getMessage());
			ex.printStackTrace(System.out);
			throw ex;
		}
	}

	/**
	 * Ensures that settings for getAppCode() + "." + getBzdOid() are in the shared cache, loading
	 * them from the delegate configuration on a miss. It then always creates a new bean into
	 * _remoteEJB or throws BzdConfigException.
	 */
	private void _init() throws BzdConfigException
	{	
		// verificar si ya está cacheada
		if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Inicializando ...."+getAppCode()+"."+getBzdOid());
		
		// Uses the same key format as EJBConfigWrapper.ejbKey, so the appCode "app" with the
		// delegate "bzd1" reads the entry stored under "app.bzd1".
		EJBConfigWrapper cfg = (EJBConfigWrapper)_ejbCfgCache.get(getAppCode()+"."+getBzdOid());
		
		if (cfg == null)
		{
			if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".La configuraci\u00f3n no est\u00e1 en la cache, as\u00ed que cargarla desde el fichero...");

			cfg = new EJBConfigWrapper(getAppCode(),getBzdOid());

			// si hay que intentar conectar con el local...
			String checkLocalStr = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"checkLocal","bzdRemote/checkLocal");
			if (checkLocalStr == null)
			{
				R01FLog.to("r01f.bzd").info("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/checkLocal en el fichero de configuracion de BZD." +
										"\r\nSe utilizará por defecto el interfaz remoto...");
			}
			
			// Enables the local probe only for the exact string "true"; a missing value, "TRUE" or
			// "yes" all leave checkLocal false.
			boolean checkLocal = checkLocalStr==null ? false : "true".equals(checkLocalStr);
			cfg.checkLocal = checkLocal;
			
			// si no hay que intentar resolver como local el EJB por defecto es remoto
			cfg.isLocal = false;
			if (checkLocal)
			{
				// obtener la interfaz local del EJB
				if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Obtener una definición de la interfaz local ...");
				cfg.addLocalEJBProperty("ejbLocalJndi",						
										 BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"ejbLocalJndi","bzdRemote/localJndiName"));
				cfg.addLocalEJBProperty("ejbLocalHomeClassName",
										BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"ejbLocalHomeClassName","bzdRemote/homeLocalClass"));
	
				// Probes only when both local settings are present; otherwise isLocal stays false
				// and the remote settings are used.
				if (cfg.getLocalEJBProperty("ejbLocalJndi") != null && cfg.getLocalEJBProperty("ejbLocalHomeClassName") != null)
				{
					// obtener el interfaz home del EJB  y verificar que es una instancia del interfaz EJBLocalHome
					cfg.isLocal = ServiceLocator.getInstance(null).checkLocalHomeInterface(cfg.getLocalEJBProperty("ejbLocalJndi"));
				}
			}

			// información de la interfaz remota
			if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Obtener una definición de la interfaz remota ...");
			// Reads all remote settings even when the local probe succeeded. Values missing from
			// the configuration are not stored, so their getters return null later.
			cfg.addRemoteEJBProperty("ejbRemoteJndi",
								     BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"ejbRemoteJndi","bzdRemote/remoteJndiName"));
			cfg.addRemoteEJBProperty("ejbRemoteHomeClassName",
			  		 			     BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"ejbRemoteHomeClassName","bzdRemote/homeRemoteClass"));
				
			cfg.addRemoteEJBProperty("contextFactory",
								     BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"contextFactory","bzdRemote/context/factory"));
			cfg.addRemoteEJBProperty("contextURLProvider",
								     BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"contextURLProvider","bzdRemote/context/url"));
			cfg.addRemoteEJBProperty("contextUser",
								     BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"contextUser","bzdRemote/context/user"));
			cfg.addRemoteEJBProperty("contextPassword",
								     BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(getAppCode(),getBzdOid(),"contextPassword","bzdRemote/context/password"));
			
			_ejbCfgCache.put(cfg.ejbKey,cfg);
		}

		if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Obtener la interfaz de la configuracion a partir de la clave "+cfg.ejbKey+":");
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tejbLocalJndi="+cfg.getLocalEJBProperty("ejbLocalJndi"));
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tejbLocalHomeClassName="+cfg.getLocalEJBProperty("ejbLocalHomeClassName"));
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tejbRemoteJndi="+cfg.getRemoteEJBProperty("ejbRemoteJndi"));
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tejbRemoteHomeClassName="+cfg.getRemoteEJBProperty("ejbRemoteHomeClassName"));
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tcontextFactory="+cfg.getRemoteEJBProperty("contextFactory"));
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tcontextURLProvider="+cfg.getRemoteEJBProperty("contextURLProvider"));
		if (DEBUG) R01FLog.to("r01f.bzd").info("\tcontextUser="+cfg.getRemoteEJBProperty("contextUser"));			
							
		// inicializar el ejb ahora
		if (cfg.isLocal)
		{
			if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Utilizando la interfaz LOCAL.");
			_remoteEJB = _initTargetEJB(true,
										cfg.getLocalEJBProperty("ejbLocalJndi"),
										cfg.getLocalEJBProperty("ejbLocalHomeClassName"),
										null);
		}
		else
		{
			// Requires the remote JNDI name and home class whenever local access is not selected,
			// regardless of whether checkLocal was set.
			if (cfg.getRemoteEJBProperty("ejbRemoteJndi") == null || cfg.getRemoteEJBProperty("ejbRemoteHomeClassName") == null)		
				throw new BzdConfigException("NO se haNo estan definidos los parametros businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote" + 
											 "/remoteJndiName y "+
						  					 "businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/homeRemoteClass en el fichero de configuracion del BZD");

			if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Utilizando la interfaz REMOTA.");
			// Stays null when no context factory is configured, so ServiceLocator.getInstance
			// receives null and the lookup proceeds without any url.
			Properties props = null;
			// Context properties are built only when a factory is configured. Properties rejects null
			// values, so an unset url, user or password is left out (anonymous access).
			if (cfg.getRemoteEJBProperty("contextFactory") != null)
			{
				props = new Properties();
				props.put("factory"		 , cfg.getRemoteEJBProperty("contextFactory"));
				if (cfg.getRemoteEJBProperty("contextURLProvider") != null) props.put("url"			 , cfg.getRemoteEJBProperty("contextURLProvider"));
				if (cfg.getRemoteEJBProperty("contextUser") != null) props.put("user"		 , cfg.getRemoteEJBProperty("contextUser"));
				if (cfg.getRemoteEJBProperty("contextPassword") != null) props.put("password"	 , cfg.getRemoteEJBProperty("contextPassword"));
			}
			_remoteEJB = _initTargetEJB(false,
										cfg.getRemoteEJBProperty("ejbRemoteJndi"),
										cfg.getRemoteEJBProperty("ejbRemoteHomeClassName"),
										props);			
		}
		
		// Treats any failure inside _initTargetEJB, whether a missing class, a lookup error or a
		// failing create, as a null result that is turned into this exception.
		if (_remoteEJB == null)	throw new BzdConfigException("NO se ha podido inicializar el EJB remoto!!!");

		if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc+".Finalizada la inicialización !!!!!.");
	}

    /**
     * Converts the home class name into a Class through ReflectionUtils. When the class cannot be
     * found, it logs and returns null instead of throwing.
     */
    private Object _initTargetEJB(boolean useLocal,
    				              String inHomeJndiName,
								  String inHomeClassName,			                              
								  Properties props)
    {
    	Object outEJB = null;
		try
		{
			outEJB = _initTargetEJB(useLocal,
									inHomeJndiName,
									ReflectionUtils.getObjectClassDef(inHomeClassName),
									props);			
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace(System.out);
			R01FLog.to("r01f.ejb").severe("NO se puede encontrar la clase home "+inHomeClassName+" del ejb jndi:"+inHomeJndiName+" REVISA EL CLASSPATH!!");
		}
		
		return outEJB;
    }
    
	/**
	 * Looks up the home through ServiceLocator and creates a bean through EJBAdapter. Every
	 * Throwable is caught and logged, so the caller only ever sees a bean or null.
	 */
	private Object _initTargetEJB(boolean useLocal,
	    					      String inHomeJndiName,
								  Class inHomeClass,			                              
	    					      Properties props)
	{
		Object outObj = null;								
	
		try
		{
			if (useLocal)
			{
				if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc + ".Creando una instancia del EJB local." );
				// local vs remoto
			    EJBLocalHome localHome = ServiceLocator.getInstance(props).getLocalHome(inHomeJndiName,inHomeClass);      
				// Uses the props passed by _init, which are always null on the local path.
				outObj = EJBAdapter.createLocalEJB(localHome,null,null);
			}
			else
			{
				if (DEBUG) R01FLog.to("r01f.bzd").info(opDesc + ".Creando una instancia del EJB remoto." );
				EJBHome home = null;
			    // Passes the "url" entry separately only when the properties contain one.
			    // Otherwise the lookup goes through the overload that takes no url.
			    if (props != null && props.get("url") != null)
			    {
			        home = ServiceLocator.getInstance(props).getRemoteHome(inHomeJndiName,props.get("url").toString(),inHomeClass);
			    }
				else
				{
				    home = ServiceLocator.getInstance(props).getRemoteHome(inHomeJndiName,inHomeClass);
				}
				outObj = EJBAdapter.createRemoteEJB(home,null,null);
			}
		}
		catch (ServiceLocatorException slEx)
		{
			R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\n\r\nNo se ha podido obtener acceder al interfaz home del EJB "+inHomeJndiName+": "+slEx.toString());
			slEx.printStackTrace(System.out);			
		}
		catch (Throwable th)
		{
			R01FLog.to("r01f.bzd").severe("\r\n\r\n\r\n\r\nNo se ha podido obtener una instancia del EJB "+inHomeJndiName+". Error al llamar al metodo create(): "+th.toString());
			th.printStackTrace(System.out);
		}
	
		// reintentar 1 única vez...
		setRetryTimes(1);
		
		// Returns null on any failure. The setRetryTimes(1) call above runs on both success and
		// failure.
		return outObj;                             
	}
	
//////////////////////////////////////////// //////////////////////////////////////////// ///////////////////////////////////////
////--- Clase para envolver las informaciones de un EJBSs que sirve como "value object" ---///////////////////////////////////////////////
//////////////////////////////////////////// //////////////////////////////////////////// ///////////////////////////////////////
    class EJBConfigWrapper
    {
    	/**
    	 * Holds appCode + "." + bzdOid, the same key used to read the shared cache. It stays null
    	 * when the no-argument constructor is used.
    	 */
    	public transient String ejbKey = null;
    	
    	/**
    	 * Both flags start as true. _init and the constructor with arguments reset isLocal to false
    	 * before probing.
    	 */
    	public transient boolean checkLocal = true;
    	public transient boolean isLocal = true;
		
		/** Propiedades para el acceso local */
		public transient Properties localEJBProperties = null;
		/** Propiedades para el acceso remoto */
		public transient Properties remoteEJBProperties = null;
    	
    	/**
    	 * Leaves ejbKey null, so an entry built this way would be stored in the map under a null
    	 * key.
    	 */
    	public EJBConfigWrapper()
    	{
    		super();
    	}
    	
    	public EJBConfigWrapper(String appCode, String bzdOid)
    	{
    		// Builds the key with no separator escaping, so appCode "a.b" with bzdOid "c" and
    		// appCode "a" with bzdOid "b.c" both give the key "a.b.c".
    		this.ejbKey = new StringBuffer().append(appCode).append(".").append(bzdOid).toString(); 
    	}
    	
    	/**
    	 * Añade propiedad al map de EJBS con acceso local
    	 * @param propertyName Nombre de la propiedad
    	 * @param propertyValue Valor de la propiedad
    	 */
    	public void addLocalEJBProperty(String propertyName, String propertyValue)
    	{
    		// Ignores null names and values, and creates the Properties lazily. This is why
    		// getLocalEJBProperty returns null for anything unset, which the presence checks in
    		// _init depend on.
    		if ((propertyName == null) || (propertyValue == null)) return;
    		if (localEJBProperties == null) localEJBProperties = new Properties();
    		localEJBProperties.put(propertyName, propertyValue);
    	}
    	
    	/**
    	 * Obtiene una propiedad de local EJB
    	 * @param propertyName Nombre de la propiedad para la que obtener el valor
    	 * @return Valor de la propiedad. Null si no existe
    	 */
    	public String getLocalEJBProperty(String propertyName)
    	{
    		// Returns null both when no local property was ever added and when the given name is
    		// absent.
    		return (localEJBProperties != null) ? localEJBProperties.getProperty(propertyName) : null;
    	}
    	
    	/**
    	 * Añade propiedad al map de EJBS con acceso remoto
    	 * @param propertyName Nombre de la propiedad
    	 * @param propertyValue Valor de la propiedad
    	 */
    	public void addRemoteEJBProperty(String propertyName, String propertyValue)
    	{
    		// Follows the same rules as addLocalEJBProperty, so an unset remote setting is never
    		// stored, even as an empty entry.
    		if ((propertyName == null) || (propertyValue == null)) return;
    		if (remoteEJBProperties == null) remoteEJBProperties = new Properties();
    		remoteEJBProperties.put(propertyName, propertyValue);
    	}
    	
    	/**
    	 * Obtiene una propiedad de remote EJB
    	 * @param propertyName Nombre de la propiedad para la que obtener el valor
    	 * @return Valor de la propiedad. Null si no existe
    	 */
    	public String getRemoteEJBProperty(String propertyName)
    	{
    		// Returns null when no remote property was added or when the name is missing. _init
    		// uses this to decide whether to build context properties and whether the remote
    		// settings are complete.
    		return (remoteEJBProperties != null) ? remoteEJBProperties.getProperty(propertyName) : null;
    	}
    	
    	/**
    	 * Genera la cadena con informativa acerca del EJB
    	 * @return String con informativa
    	 */
    	public String composeDebugInfo()
    	{
    		// Reports only the side selected by isLocal. Missing keys appear as "Not defined", and
    		// a side with no properties at all gets a warning line.
    		StringBuffer sb = new StringBuffer(167);
    		sb.append("--Configuraci\u00f3n de acceso al EJB: ");
    		sb.append(this.ejbKey);
    		sb.append(" checkLocal=");
    		sb.append(this.checkLocal);
    		sb.append("\r\n");
    		
    		if (this.isLocal)
    		{
    			sb.append("\t- acceso=local\r\n");
    			if (localEJBProperties != null)
    			{
		    		sb.append("\t-ejbLocalHomeClassName=");
		    		sb.append(localEJBProperties.getProperty("ejbLocalHomeClassName", "Not defined"));
		    		sb.append("\r\n\t-ejbLocalJndi=");
		    		sb.append(localEJBProperties.getProperty("ejbLocalJndi", "Not defined"));
		    		sb.append("\r\n");
    			}
    			else
    			{
    				sb.append("\tNO SE HAN DEFINIDO PROPIEDADES PARA EL ACCESO AL EJB DE FORMA LOCAL: Revisa el fichero de configuracion del bzd!!!");
    			}
    		}
    		else
    		{
    			sb.append("\t- acceso=remoto\r\n");
    			if (remoteEJBProperties != null)
    			{
		    		sb.append("\t-ejbRemoteHomeClassName=");
		    		sb.append(remoteEJBProperties.getProperty("ejbRemoteHomeClassName", "Not defined"));
		    		sb.append("\r\n\t-ejbRemoteJndi=");
		    		sb.append(remoteEJBProperties.getProperty("ejbRemoteJndi", "Not defined"));
		    		sb.append("\r\n");
    			}
    			else
    			{
    				sb.append("\tNO SE HAN DEFINIDO PROPIEDADES PARA EL ACCESO AL EJB DE FORMA REMOTA: Revisa el fichero de configuracion del bzd!!!");
    			}
    		}
    		
    		return sb.toString();    		
    	}
    }
}
