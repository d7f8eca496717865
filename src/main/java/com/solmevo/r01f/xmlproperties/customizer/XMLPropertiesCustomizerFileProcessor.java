package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;
import com.solmevo.r01f.file.FileUtils;
import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.MainParamsParser;
import com.solmevo.r01f.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encargado de procesar los ficheros con propiedades
 */
public class XMLPropertiesCustomizerFileProcessor {
/////////////////////////////////////////////////////////////////////////////////////////	
//		INLINE INNER CLASSES 
/////////////////////////////////////////////////////////////////////////////////////////	
	private class CustomizerDirWalkerEventListener 
		    implements DirectoryWalkerEventListener {
		// El directorio al que se van a parar los ficheros customizados
		private String _targetDirPath = null;
		// el objeto encargado del customizado de los ficheros
		private XMLPropertiesCustomizer _propsCustomizer = null;
		// las variables
		private Properties _vars = null;
		
		// === Estados
		private String _currTargetDirPath = null;
		/**
		 * Holds target paths: one is pushed when a directory is entered and popped when it is
		 * left. `_currTargetDirPath` keeps the raw `$` variables, which are replaced only when a
		 * path is created on disk.
		 */
		private Stack _prevTargetDirPaths = null;
		
		/**
		 * Constructor por defecto
		 */
		public CustomizerDirWalkerEventListener() {
		}
		/**
		 * Constructor con dependencias
		 * @param customizer
		 * @param vars
		 * @param targetDirPath
		 */
		public CustomizerDirWalkerEventListener(final XMLPropertiesCustomizer customizer,
												final Properties vars,
												final String targetDirPath) {
			_propsCustomizer = customizer;
			_vars = vars;
			_targetDirPath = targetDirPath;
			
			// Starts at the target root; each directory entered appends its own name.
			_currTargetDirPath = _targetDirPath;
			_prevTargetDirPaths = new Stack();
		}
		private static final String REPOSITORY_PATH_CVS = "CVS";
		private static final String REPOSITORY_PATH_SVN = ".svn";
		/**
		 * Se entra en un nuevo directorio
		 */
		public void enteringDirectory(final File theDirectory) {
			// skip CVS and subversion
			if (theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_CVS) > 0) return;// skip CVS files
			// Any absolute path containing "CVS" or ".svn" after its first character is skipped,
			// including names that merely contain those letters. `exitingDirectory` must apply the
			// same test so pushes and pops stay paired.
			if (theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_SVN) > 0) return;// skip SVN files
			
			// === guarda el anterior directorio destino en la pila
			_prevTargetDirPaths.push(_currTargetDirPath);
			
			// === añade al directorio destino actual el nombre del directorio actual
			_currTargetDirPath = _currTargetDirPath + File.separator + theDirectory.getName();
			
			// === sustituir el path del directorio destino
			String newDirPath = StringUtils.replaceVariableValues(_currTargetDirPath, '$', _vars);
			//  ... y crear dicho path en disco
			File newDir = new File (newDirPath);
			if (!newDir.exists()) {
				// `mkdir` creates one level only; the parent was created when its own directory
				// was entered. An existing directory is reused as is.
				newDir.mkdir();
			}
		}
		/**
		 * Se abandona el directorio actual
		 */
		public void exitingDirectory(final File theDirectory) {
			// skip CVS and subversion
			if (theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_CVS) > 0) return;// skip CVS files
			// Mirrors the skips in `enteringDirectory`. Popping for a directory that pushed
			// nothing would leave the stack out of step or empty it.
			if (theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_SVN) > 0) return;// skip SVN files
			
			// === recuperar el path de destino anterior
			_currTargetDirPath = (String)_prevTargetDirPaths.pop();
		}
		/**
		 * Se toma un fichero del actual directorio
		 */
		public void file(final File theFile) {
			try {
				// skip CVS and subversion
				if (theFile.getAbsolutePath().indexOf(REPOSITORY_PATH_CVS) > 0) return;
				// Files under a skipped directory are also skipped here, because their path
				// contains the same text.
				if (theFile.getAbsolutePath().indexOf(REPOSITORY_PATH_SVN) > 0) return;
				
				// customizar el fichero con las variables
				System.out.print("- fichero: " + theFile.getAbsolutePath() + "\n");
				// `FileReader` uses the platform default charset, and the bytes written below use
				// it too.
				String currFileCustomized = _propsCustomizer.customize(new FileReader(theFile),_vars);
				R01FLog.to("r01f.test").fine(" [OK]");
				
				// Volcar el fichero customizado en el directorio destino 
				String filePath = _currTargetDirPath + File.separator + theFile.getName();
				
				// El fichero r01m.logback.properties.xml solo se genera en destinos de WL11
				if (theFile.getName().equalsIgnoreCase("r01m.logback.properties.xml")) {
					// The test looks at the path before variables are replaced. So "wl11_" must
					// appear literally in the target directory names, not only in a variable
					// value.
					if (filePath.indexOf("wl11_") == -1) return;
				}
				
				// = sustituir variables en el path
				filePath = StringUtils.replaceVariableValues(filePath, '$', _vars);
				
				// Volcar el fichero generado
				FileUtils.saveFile(new File(filePath), new ByteArrayInputStream(currFileCustomized.getBytes()));
			} catch (FileNotFoundException fnfEx) {
				// Errors are logged per file and the walk goes on with the next one.
				R01FLog.to("r01f.test").fine("[error]");
				fnfEx.printStackTrace(System.out);
			} catch (IOException ioEx) {
				R01FLog.to("r01f.test").fine("[error]");
				ioEx.printStackTrace(System.out);
			}
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////	
//		MAIN
/////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Se deben pasar las siguientes variables:
	 * -appCode=&lt;codigo aplicacion&gt; -env=&lt;loc/softbase_desarrollo/desarrollo_/softbase_pruebas/pruebas_/produccion_&gt; -exceptionRegExp=&lt;expresion regular que indica que appCodes no se aplican segun el env&gt; -templatesDir=&lt;directorio con las plantillas&gt; -targetDir=&lt;directorio destino&gt; -varsFile=&lt;fichero xml con las variables&gt; -keepNotMatchingIfs=&lt;si se deben devolver los if que no se cumplan&gt;
	 * ó las siguientes:
	 * -templatesDir=&lt;directorio con las plantillas&gt; -targetDir=&lt;directorio destino&gt; -varsFile=&lt;fichero xml con las variables&gt;
	 * @param args
	 */
	public static void main(String[] args) {
	    try {
	    	  long t1 = System.currentTimeMillis();
	    	  	    	    
	    	  // ========================================================================
	    	  // Un poco de parseo de las variables que se van a pasar por línea de comando
	    	  // como parametros
	    	  // ========================================================================
	    	  MainParamsParser mainParamsParser = new MainParamsParser();
			  mainParamsParser.addParamDef("-appCode",
					  					   "Codigo de aplicacion",
					  					   MainParamsParser.PARAM_TYPE_GENERAL,
					 					   true);
	    	  mainParamsParser.addParamDef("-env",
	    			  					   "Entorno (loc/sb_des/des/sb_pru/pru/pro)",
	    			  					   MainParamsParser.PARAM_TYPE_GENERAL,
	    			  					   true);
	    	  mainParamsParser.addParamDef("-exceptionRegExp",
	    			  					   "Expresion regular que indica que appCodes no se aplican segun el env ",
	    			  					   MainParamsParser.PARAM_TYPE_GENERAL,
	    			  					   true);
	    	  mainParamsParser.addParamDef("-varsFile",
	    			  					   "Fichero XML con los valores de las variables",
	    			  					   MainParamsParser.PARAM_TYPE_ALFANUMERIC,
					 					   false);
			  mainParamsParser.addParamDef("-templatesDir",
					  					   "Directorio donde se encuentran los ficheros 'plantilla'",
					  					   MainParamsParser.PARAM_TYPE_ALFANUMERIC,
					 					   false);
			  mainParamsParser.addParamDef("-targetDir",
					  					   "Directorio donde dejar los ficheros customizados",
					  					   MainParamsParser.PARAM_TYPE_ALFANUMERIC,
					 					   false);
			  mainParamsParser.addParamDef("-keepNotMatchingIfs",
					  					   "Devolver las condiciones if que no se cumplan",
					  					   MainParamsParser.PARAM_TYPE_BOOLEAN,
					 					   false);
	    	  mainParamsParser.parseParams(args);
	    	  // ------------------------------------------------------------------------
	    	  
	    	  // ========================================================================
	    	  // Parseado de variables
	    	  // ========================================================================
	    	  if (mainParamsParser.areValid()) {
	    		  
				// ................................................................
	    		//codigos aplicacion
	    		String appCode = mainParamsParser.getParam("-appCode");
	    		
	    		//env
	    		String env = mainParamsParser.getParam("-env");
	    		
	    		//expresion regular de excepcion para entornos y aplicaciones
	    		String exceptionRegExp = mainParamsParser.getParam("-exceptionRegExp");
	    		
		    	// param 1: el directorio donde están las plantillas
		    	String templatesDirPath = mainParamsParser.getParam("-templatesDir");
		    			
		    	// param 2: el directorio destino donde se parametrizarán los ficheros
		    	String targetDirPath = mainParamsParser.getParam("-targetDir");
		    			
		    	// param 3: el fichero XML donde se encuentran los valores de las variables 
		    	//			(customizaciones)
		    	String varsFilePath = mainParamsParser.getParam("-varsFile"); 
		    					  
				//expresion regular de excepcion para entornos y aplicaciones
	    		Map exceptionMap = new HashMap();
	    		if ( exceptionRegExp != null && exceptionRegExp.length() > 0){
	    			// Format: `"envRegExp:app1;app2,envRegExp2:app3"`. Example: "pro:abc;abd"
	    			// builds {pro=[abc, abd]}. An entry without ':' throws and ends the run
	    			// through the outer catch. A repeated key keeps the last list.
	    			String[] exceptionRegExps = exceptionRegExp.split(",");
	    	    	for(int i = 0; i< exceptionRegExps.length; i++){
	    	    		String[] parKeyValue =  exceptionRegExps[i].split(":");
	    	    		String key = parKeyValue[0];
	    	    		List appsToExclude = new ArrayList(Arrays.asList(parKeyValue[1].split(";")));
						exceptionMap.put(key,appsToExclude);
	    	    	}
	    		}
					  
	    		// parametro 4: que indica si se deben salvar las condiciones if
	    		//				que no se cumplan 
				boolean keepNotMatchingIfs = mainParamsParser.getParam("-keepNotMatchingIfs") != null ?
						   					   mainParamsParser.getParam("-keepNotMatchingIfs").equalsIgnoreCase("true") :
						   					   false;
						   					   
				// ................................................................
				//proceso normal
	    		if (appCode != null && env != null && templatesDirPath == null && targetDirPath == null && varsFilePath == null){
	    			
	    			// This mode applies only when appCode and env are given and none of the three
	    			// paths are. The paths are then derived for every combination of env and app
	    			// code.
	    			String[] envSplitted = env.split(",");
	    			for(int j = 0; j < envSplitted.length; j++){

		    			String[] appCodeSplitted = appCode.split(",");
		    			for(int i = 0; i < appCodeSplitted.length; i++){

		    				// Drops the last character, so "abcd" gives "abc". An empty entry such
		    				// as the middle one in "a,,b" throws.
		    				String appCodeRoot = appCodeSplitted[i].substring(0,appCodeSplitted[i].length() - 1);
		    				{
		    					
		    					templatesDirPath = "d:/tools_workspaces/eclipse/r01_wl8/" +
				    						       appCodeSplitted[i] + 
				    						       "Config/template";				    	    			
				    	    	
		    					// Target path: env is split on "/" and segments equal to "r01" are
		    					// dropped. Each kept segment adds "name/". A segment starting with
		    					// "loc" ends the loop, and a first segment that is not "loc" adds
		    					// "serapp/". Example: "pru" gives "pru/serapp/", "loc" gives
		    					// "loc/".
		    					String[] envSplittedAux = envSplitted[j].split("/");
		    					String targetDirPathAux = "";
		    					for (int x = 0; x < envSplittedAux.length; x++) {

		    						if ( !envSplittedAux[x].equalsIgnoreCase("r01") ){
				    	    			targetDirPathAux = targetDirPathAux + 
				    	    			 				   envSplittedAux[x] + 
				    	    							   "/";
				    	    			if(envSplittedAux[x].indexOf("loc") == 0){
				    	    				break;
				    	    			}else if(x == 0){
				    	    				targetDirPathAux = targetDirPathAux + 
		    	    			 				   			   "serapp/";		
				    	    			}
				    	    		}
				    	    	}
		    					
				    	    	// If "backend" appears past the start, "serapp/" is removed. An
				    	    	// env containing "loc" gets no app code suffix. Example: app
				    	    	// "abcd", env "pru" gives `".../abcdConfig/pru/serapp/abcd"`.
				    	    	targetDirPath =  "d:/tools_workspaces/eclipse/r01_wl8/" +
				    						     appCodeSplitted[i] + 
				    						     "Config/" + 
				    						     (targetDirPathAux.indexOf("backend")> 0 ? targetDirPathAux.replaceAll("serapp/",""):targetDirPathAux) +
				    						     (envSplitted[j].indexOf("loc") != -1 ? "" : appCodeSplitted[i]);
				    	    	
				    	    	//vars
				    	    	String[] domainAndEnv = envSplitted[j].split("/");
				    	    	// With one segment the file is
				    	    	// `<root>/<root>.properties.vars.<env>.xml`. With more, the folder
				    	    	// is the first segment when the second is "r01", otherwise the
				    	    	// whole env string (which adds nested folders). The file suffix
				    	    	// always uses the first segment. Example: "pru/r01" with root
				    	    	// "abc" gives `abc/pru/abc.properties.vars.pru.xml`.
				    	    	if (domainAndEnv.length == 1) {
				    	    		varsFilePath = "d:/tools_workspaces/eclipse/r01_wl8/r01mLibs/_ejie_environment_properties/" + 
				    	    				   appCodeRoot + "/" +
				    	    				   appCodeRoot + 
				    	    				   ".properties.vars." +
				    	    				   envSplitted[j] + ".xml"; 
				    	    	} else {
				    	    		varsFilePath = "d:/tools_workspaces/eclipse/r01_wl8/r01mLibs/_ejie_environment_properties/" + 
		    	    				   appCodeRoot + "/" +
		    	    				   (domainAndEnv[1].equalsIgnoreCase("r01") ? domainAndEnv[0] : envSplitted[j]) + "/" +
		    	    				   appCodeRoot + 
		    	    				   ".properties.vars." +
		    	    				   domainAndEnv[0] + ".xml"; 
				    	    	}
		    				}
		    			
			    	    	R01FLog.to("r01f.test").fine("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
			    	    	R01FLog.to("r01f.test").fine("Parametros de llamada:");
			    	    	R01FLog.to("r01f.test").fine("...-appCode=" + appCodeSplitted[i]);
			    	    	R01FLog.to("r01f.test").fine("...-env=" + envSplitted[j]);
			    	    	R01FLog.to("r01f.test").fine("...-templatesDir=" + templatesDirPath);
			    	    	R01FLog.to("r01f.test").fine("...-targetDir=" + targetDirPath);
			    	    	R01FLog.to("r01f.test").fine("...-varsFile=" + varsFilePath);
			    	    	R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
			    	    	
			    	    	//comprobar si alguna excepcion aplica al entorno y la aplicacion
			    	    	boolean customize = true;
			    	    	// Each key is matched as ".*key.*", so it works as a substring regex
			    	    	// on the env. A pair is excluded only when its app code is listed
			    	    	// exactly under a matching key.
			    	    	for (Iterator excludePatterns = exceptionMap.keySet().iterator(); excludePatterns.hasNext();){
			    	    		String pattern = (String)excludePatterns.next();
			    	    		Pattern p = Pattern.compile(".*" + pattern + ".*");
			    	    		Matcher m = p.matcher(envSplitted[j]);
			    	    		if (m.matches()){
			    	    			if( ((List)exceptionMap.get(pattern)).contains(appCodeSplitted[i])){
			    	    				customize = false;
			    	    				break;
			    	    			}
			    	    		}
							}
								
			    	    	//personalizar los ficheros del template
				    	    if (customize)_customizeProperties(keepNotMatchingIfs,appCodeSplitted[i],templatesDirPath,targetDirPath,varsFilePath);
		    				
		    			}
	    			}
				   
    			// ................................................................
				//proceso con directorios y fichero de variables explicitos
	    		} else if (templatesDirPath != null && targetDirPath != null && varsFilePath != null){

	    			// Explicit mode: all three paths must be given; appCode and env are optional.
	    			_customizeProperties(keepNotMatchingIfs,appCode,templatesDirPath,targetDirPath,varsFilePath);
	    		} else {
	    			
	    			R01FLog.to("r01f.test").fine("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
 		    	    R01FLog.to("r01f.test").fine("Error en los parametros de llamada. Hay dos formas de utilizaci\u00f3n:");
 		    	    R01FLog.to("r01f.test").fine("...-appCode=[codigoAplicacion]" );
 		    	    R01FLog.to("r01f.test").fine("...-env=[Entorno (loc/softbase_desarrollo/desarrollo_/softbase_pruebas/pruebas_/produccion_)");
 		    	    R01FLog.to("r01f.test").fine("...-templatesDir=[directorio con las plantillas] -targetDir=[directorio destino] -varsFile=[fichero de varialbes]");
 		    	    R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
 		    	    // Exit status is 0 even when the parameters are wrong.
 		    	    System.exit(0);
	    		}
			} else {
					 R01FLog.to("r01f.test").fine("ERROR AL INVOCAR AL PROGRAMA.\r\nFaltan parametros:");
					 R01FLog.to("r01f.test").fine(mainParamsParser.getParamsUsageMessage());
			}
	    	    	  
	    	  long t2 = System.currentTimeMillis();
	    	  // Whole seconds only: 999 ms prints "0sg - 999msg".
	    	  R01FLog.to("r01f.test").fine("\r\n\r\nTime Elapsed: " + (t2-t1)/1000 + "sg - " + (t2-t1) + "msg");
	    	  
	    } catch (Exception ex) {
	    	ex.printStackTrace(); 
	    }
	} // main
	
	
	private static void _customizeProperties(final boolean keepNotMatchingIfs, final String appCode,
		final String templatesDirPath,
		final String targetDirPath,
		final String varsFilePath) throws Exception {

	// Teniendo parametros correctos crear:
	//  1.- El customizer
	//  2.- Parsear el XML de las variables
	//  3.- El listener que se va a lanzar por cada evento
	// 		del recorrido de directorios
	//  4.- Construir el objeto que recorre recursivamente el
	//		directorio con los template de ficheros de propiedades que se quieren customizar
	//		pasando como listener el customizador de fichero de propiedades
	
	// ............................................................
	// chequear que los parametros son correctos
	//...... chequea el directorio de los templates
	File templatesDirFile = new File(templatesDirPath);
	// All inputs are checked before anything is written.
	if (!templatesDirFile.exists()) throw new Exception("No existe el directorio " + templatesDirPath + " con las plantillas de los ficheros de propiedades!");
	if (!templatesDirFile.isDirectory()) throw new Exception(templatesDirPath + " NO es un DIRECTORIO!");
	
	//...... chequear el directorio destino
	File targetDirFile = new File(targetDirPath);
	// The target directory must already exist. Only its subdirectories are created during the
	// walk.
	if (!targetDirFile.exists()) throw new Exception("No existe el directorio destino " + targetDirFile + " donde se van a dejar las propiedades parametrizadas");
	if (!targetDirFile.isDirectory()) throw new Exception(targetDirFile + " NO es un DIRECTORIO!");
	
	//...... chequear el fichero XML con las variables
	File varsFile = new File(varsFilePath);
	if (!varsFile.exists()) throw new Exception("No existe el fichero XML con las variables " + varsFilePath);
	// Any existing path that is not a directory is accepted.
	if (varsFile.isDirectory()) throw new Exception(varsFile + " NO es un fichero!!!");


	// From here the variables are parsed once and shared by every file. A variable without a value
	// fails before the walk starts, so no file is written.
	R01FLog.to("r01f.test").fine("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
	R01FLog.to("r01f.test").fine("Parametrizando los ficheros de propiedades del directorio " + templatesDirPath + "...");
	R01FLog.to("r01f.test").fine("...se utilizan las variables del fichero " + varsFilePath);
	R01FLog.to("r01f.test").fine("...los ficheros parametrizados resultantes se dejaran en el directorio " + targetDirPath);
	R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
					
		
	// ............................................................
	// el customizador
	XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer(appCode,keepNotMatchingIfs);
	
	// las variables de customización
	Properties vars = customizer.parseVarsXMLFile(new FileInputStream(varsFilePath));		
	
	// mostrar el valor de las variables leidas del fichero
	R01FLog.to("r01f.test").fine("Valores de las variables:\r\n" + customizer.composeVarsDebugInfo(vars));
	R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
	
	
	// Procesar cada uno de los ficheros
	R01FLog.to("r01f.test").fine("Customizando los ficheros de propiedades:");
	// el procesador
	XMLPropertiesCustomizerFileProcessor proc = new XMLPropertiesCustomizerFileProcessor();
	// el listener
	CustomizerDirWalkerEventListener eventListener = proc.new CustomizerDirWalkerEventListener(customizer,vars,targetDirPath);
	// el recorrido del directorio invoca a los listener para cada tipo de evento
	DirectoryWalker dirWalk = new DirectoryWalker(templatesDirPath,eventListener);
	while(dirWalk.hasNext()) dirWalk.next();
	
}
}
