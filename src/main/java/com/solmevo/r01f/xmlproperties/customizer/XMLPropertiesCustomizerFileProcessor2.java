/*
 * Generates customized copies of template files for one or more application/environment pairs,
 * using variable values read from an XML file. The main method parses the command line and either
 * derives the template, target and variables paths from the application codes, environments and
 * workspace, or takes the three paths directly. It then calls _customizeProperties once per pair
 * that is not excluded. That method checks the paths, loads the variables through
 * XMLPropertiesCustomizer and drives a DirectoryWalker over the templates. The walker's listener
 * mirrors the template tree under the target directory and writes each customized file there.
 */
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

public class XMLPropertiesCustomizerFileProcessor2 {
	/**
	 * Listener que recibe los eventos del DirectoryWalker mientras recorre
	 * el árbol de directorios de plantillas (ficheros y directorios encontrados)
	 * y deja los ficheros customizados en el directorio destino.
	 */
	private class CustomizerDirWalkerEventListener
	implements DirectoryWalkerEventListener {
		/**
		 * Directorio donde se deja el resultado 
		 */
		private String _targetDirPath = null;
		/**
		 * Componente que se encarga de customizar con las propiedades "parseadas" del XML de variables
		 */
		private XMLPropertiesCustomizer _propsCustomizer = null;
		
		/**
		 * Variables parsed from the XML file, shared by every event; used both to customize file
		 * contents and to resolve '$' references in target paths.
		 */
		private Properties _vars = null;
		
		/**
		 * Unresolved target path of the directory being walked; starts as the target root and
		 * grows by one name per directory entered.
		 */
		private String _currTargetDirPath = null;
		/**
		 * Saved values of _currTargetDirPath, one per directory entered and not skipped, so
		 * exitingDirectory can restore the parent's path.
		 */
		private Stack _prevTargetDirPaths = null;
		
		/**
		 * Paths containing either of these two strings are skipped by all three events.
		 */
		private static final String REPOSITORY_PATH_CVS = "CVS";
		private static final String REPOSITORY_PATH_SVN = ".svn";
		
		/**
		 * Leaves every field null, so any event on an instance built this way fails; only the
		 * three-argument constructor is used here.
		 */
		public CustomizerDirWalkerEventListener() { /* nothing */ }
		/**
		 * Constructor con los parametros requeridos
		 * @param customizer XMLPropertiesCustomizer encargado de customizar las propiedades
		 * @param vars las propiedades de las variables "parseadas" a partir del XML de variables
		 * @param targetDirPath directorio donde se dejan los ficheros customizados
		 */
		public CustomizerDirWalkerEventListener(final XMLPropertiesCustomizer customizer,
								 				final Properties vars,
								 				final String targetDirPath) {
			this._propsCustomizer = customizer;
			this._vars = vars;
			this._targetDirPath = targetDirPath;			
			this._currTargetDirPath = this._targetDirPath;
			// The stack starts empty, so enter/exit events must arrive in matched pairs.
			this._prevTargetDirPaths = new Stack();
        } 
        /**
         * This event is generated when the DirectoryWalker enters in a new directory
         * @param theDirectory
         */
        public void enteringDirectory( final File theDirectory ) {
        	// The same test appears in exitingDirectory, so a skipped directory neither pushes nor
        	// pops and the stack stays balanced.
        	if (theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_CVS) > 0
        	|| theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_SVN) > 0) { 
        		return;
        	}
 			// Ir guardando la ruta hasta la carpeta destino...
        	this._prevTargetDirPaths.push(this._currTargetDirPath);
        	
        	// The unresolved path is kept and extended, so each level's name is appended to the
        	// path its parent had, e.g. root "/out" entering "conf" gives "/out/conf".
        	this._currTargetDirPath = new StringBuffer().append(this._currTargetDirPath)
        												.append(File.separator)
        												.append(theDirectory.getName())
        												.toString();
        	// Only the copy used to create the directory is passed through replaceVariableValues
        	// with '$'; _currTargetDirPath keeps the raw text.
        	String newDirPath = StringUtils.replaceVariableValues(this._currTargetDirPath,
	        														 '$',this._vars);
        	// mkdir creates a single level; its parent already exists because the walker entered
        	// it earlier and created it then.
        	File newDir = new File(newDirPath);
        	// Crear el directorio si no existe
        	if (!newDir.exists()) newDir.mkdir();
        }
        /**
         * This event is generated when the DirectoryWalker exits from the current directory
         * @param theDirectory
         */
        public void exitingDirectory(final File theDirectory) {
        	if (theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_CVS) > 0
        	|| theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_SVN) > 0) { 
        		return;
        	}
        	// Obtener la ruta destino de la carpeta desde la que se ha "salido"
        	this._currTargetDirPath = (String)this._prevTargetDirPaths.pop();
        }
        /**
         * This event is generated everytime a File is found
         * @param theFile Actual file
         */
        public void file(final File theFile) {
        	// Each file is read as text with FileReader, customized to a String, and written under
        	// the current target directory with the same name. Both I/O failures are only logged
        	// and printed, so one bad file does not stop the walk.
        	try {
        		// Evitar recorrer los directorios 
				// o sub-directorios de tipo CVS o SVN
				if (theFile.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_CVS) > 0
				|| theFile.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_SVN) > 0) return;
				
				// Imprimir la información
				System.out.print(new StringBuffer().append("- fichero: ").append(theFile.getAbsolutePath()).append("\n").toString());
				
				// Custimizar las propiedades del fichero		
				String currFileCustomized = this._propsCustomizer.customize(new FileReader(theFile),this._vars);

				// Imprimir la información
				R01FLog.to("r01f.test").fine(" [OK]");
        		
				// Guardar el texto de las propiedades customizadas
				String filePath = new StringBuffer().append(this._currTargetDirPath)
								    				.append(File.separator)
								    				.append(theFile.getName())
								    				.toString();
        		// File names, like directory names, go through the same '$' variable replacement
        		// before saving.
        		filePath = StringUtils.replaceVariableValues(filePath,
	        														 '$',this._vars);
        		// getBytes uses the platform default charset, the same default FileReader uses
        		// when reading the template.
        		FileUtils.saveFile(new File(filePath),
        						   new ByteArrayInputStream(currFileCustomized.getBytes()));
        		
            } catch(final FileNotFoundException fnfEx) { 
            	// FileNotFoundException is caught before IOException, its superclass; both
            	// branches behave the same.
            	R01FLog.to("r01f.test").fine("[error]");
            	fnfEx.printStackTrace(System.out);
            } catch(final IOException ioEx) { 
            	R01FLog.to("r01f.test").fine("[error]");
            	ioEx.printStackTrace(System.out);
            }
        }
	}
	/**
	 * Main method: customiza los ficheros de propiedades a partir de las plantillas.
	 * Se puede invocar de dos formas:
	 * 					1) con -appCode y -env (las rutas se calculan a partir del workspace)
	 * 					2) con -templatesDir, -targetDir y -varsFile
	 * @param args parametros de llamada
	 */
	public static void main(final String[] args) {
		// Any exception, including those thrown by _customizeProperties, lands in the final catch,
		// which prints it and ends the run, so pairs after a failing one are not processed.
		try {
			// Tiempo transcurrido
			long t1 = System.currentTimeMillis();
			
			// Parsear los parametros de entrada
			MainParamsParser mainParamsParser = new MainParamsParser();
			// The fourth argument differs between the general parameters and the path and flag
			// parameters; its effect lies in MainParamsParser.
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
			
			mainParamsParser.addParamDef("-workspaceDir",
										 "Directorio del WorkSpace",
										 MainParamsParser.PARAM_TYPE_BOOLEAN,
										 false);

			mainParamsParser.parseParams(args);
			if (mainParamsParser.areValid()) {
				String appCode = mainParamsParser.getParam("-appCode");
				String env = mainParamsParser.getParam("-env");
				String exceptionRegExp = mainParamsParser.getParam("-exceptionRegExp");
				String templatesDirPath = mainParamsParser.getParam("-templatesDir");
				String targetDirPath = mainParamsParser.getParam("-targetDir");
				String varsFilePath = mainParamsParser.getParam("-varsFile");
				String workspaceDirPath = mainParamsParser.getParam("-workspaceDir");
				Map exceptionMap = new HashMap();

				// Expected form is "key:app1;app2,key2:app3": comma-separated entries, each a key,
				// a colon and semicolon-separated application codes. An entry without a colon
				// makes parKeyValue[1] throw.
				if (!(exceptionRegExp == null) && exceptionRegExp.length() > 0) {
	
					String[] exceptionRegExps = exceptionRegExp.split(",");
					for (int i=0; i<exceptionRegExps.length; i++) {
						String[] parKeyValue = exceptionRegExps[i].split(":");
						String key = parKeyValue[0];
						// Example: "pro:ab1;cd2" maps "pro" to the list [ab1, cd2].
						List appsToExclude = new ArrayList(Arrays.asList( parKeyValue[1].split(";")) );
						exceptionMap.put(key, appsToExclude);
						
					}
				}

				// Only the value "true", in any letter case, turns the flag on; absent or any
				// other value gives false.
				boolean keepNotMatchingIfs = mainParamsParser.getParam("-keepNotMatchingIfs") != null ? mainParamsParser.getParam("-keepNotMatchingIfs").equalsIgnoreCase("true") : false;
				
				// First mode: application codes and environments given and none of the three
				// explicit paths. Both -appCode and -env may be comma lists, and every environment
				// is combined with every code.
				if ((appCode != null && env != null ) && (templatesDirPath == null && targetDirPath == null && varsFilePath == null)) {
					String[] envSplitted =  env.split(",");
					for (int j=0; j<envSplitted.length; j++) {
						String[] appCodeSplitted =  appCode.split(",");
						for (int i=0; i<appCodeSplitted.length; i++) {
							// Splits at each boundary between digit and non-digit characters, e.g.
							// "xy42a" gives ["xy","42","a"] and the root "xy42". A code without
							// such a boundary yields one element, and reading index 1 throws.
							String[] appCodeRootAux = appCodeSplitted[i].split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
							String appCodeRoot = new StringBuffer(appCodeRootAux[0]).append(appCodeRootAux[1]).toString();
							
							// A non-blank -workspaceDir is used as given; otherwise a fixed
							// default workspace path is assigned, which then stays for later
							// iterations.
							if (!(workspaceDirPath == null || workspaceDirPath.equals(""))) templatesDirPath = workspaceDirPath;
							else workspaceDirPath = "d:/tools/workspaces/p12workspaceWL8/";
							
							// templatesDirPath is always rebuilt here from the workspace, so the
							// assignment just above has no lasting effect on it.
							templatesDirPath = new StringBuffer().append(workspaceDirPath).append(appCodeSplitted[i]).append("Config/template").toString();
							String targetDirPathAux = "";
							// Builds the environment part of the target path from the
							// "/"-separated pieces, skipping any piece equal to "r01". Example
							// "des/r01": "des/" is added and, being the first piece and not
							// starting with "loc", followed by "serapp/", giving "des/serapp/".
							// Example "loc": "loc/" is added and the loop stops.
							String[] envSplittedAux =  envSplitted[j].split("/");
							for(int x=0; x<envSplittedAux.length;x++){
								if(!envSplittedAux[x].equalsIgnoreCase("r01")){
									targetDirPathAux = new StringBuffer().append(targetDirPathAux).append(envSplittedAux[x]).append("/").toString();
									if(envSplittedAux[x].indexOf("loc") == 0){
										break;
									}else {
										if (x == 0) targetDirPathAux = new StringBuffer().append(targetDirPathAux).append("serapp/").toString();
									}  
								}
							}
							// The application code is appended again at the end unless the
							// environment contains "loc". Example: code "ab1", environment
							// "des/r01" gives workspace + "ab1Config/des/serapp/ab1".
							targetDirPath = new StringBuffer().append(workspaceDirPath).append(appCodeSplitted[i]).append("Config/").append(targetDirPathAux).append(envSplitted[j].indexOf("loc") != -1 ? "":appCodeSplitted[i]).toString();

							// The variables file is named after the code root and the first
							// environment piece. With two pieces, the folder is that first piece
							// when the second is "r01", otherwise the whole environment string.
							String[] domainAndEnv = envSplitted[j].split("/");
							if (domainAndEnv.length == 1) {
								varsFilePath = new StringBuffer().append(workspaceDirPath).append("/r01mLibs/_ejie_environment_properties/").append(appCodeRoot).append("/").append(appCodeRoot).append(".properties.vars.").append(envSplitted[j]).append(".xml").toString();	
							} else {
								varsFilePath = new StringBuffer().append(workspaceDirPath).append("/r01mLibs/_ejie_environment_properties/").append(appCodeRoot).append("/").append(domainAndEnv[1].equalsIgnoreCase("r01")? domainAndEnv[0]: envSplitted[j]).append("/").append(appCodeRoot).append(".properties.vars.").append(domainAndEnv[0]).append(".xml").toString();
							}
							
							R01FLog.to("r01f.test").fine("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
							R01FLog.to("r01f.test").fine("Parametros de llamada:");
							R01FLog.to("r01f.test").fine(new StringBuffer().append("...-appCode=").append(appCodeSplitted[i]).toString());
							R01FLog.to("r01f.test").fine(new StringBuffer().append("...-env=").append(envSplitted[j]).toString());
							R01FLog.to("r01f.test").fine(new StringBuffer().append("...-templatesDir=").append(templatesDirPath).toString());
							R01FLog.to("r01f.test").fine(new StringBuffer().append("...-workspaceDir=").append(workspaceDirPath).toString());
							R01FLog.to("r01f.test").fine(new StringBuffer().append("...-targetDir=").append(targetDirPath).toString());
							R01FLog.to("r01f.test").fine(new StringBuffer().append("...-varsFile=").append(varsFilePath).toString());
							R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
			
							boolean customize = true;
							
							// Each key is used as a regular-expression fragment wrapped in ".*",
							// so it matches any environment containing it. The pair is skipped
							// when a key matches and its list holds this exact application code.
							Iterator excludePatterns = exceptionMap.keySet().iterator();
							
							while (excludePatterns.hasNext())
							{
								String pattern = (String) excludePatterns.next();
								Pattern p = Pattern.compile( new StringBuffer(".*").append(pattern).append(".*").toString() );
								Matcher m = p.matcher(envSplitted[j]);
								if (m.matches() && ((List)exceptionMap.get(pattern)).contains(appCodeSplitted[i])) {
									customize = false;
									break;
								}											
							}
								
							// Excluded pairs are silently skipped.
							if (customize)
								_customizeProperties (keepNotMatchingIfs, appCodeSplitted[i], templatesDirPath, targetDirPath, varsFilePath);
						}
					}
				} else if (!(templatesDirPath == null || targetDirPath == null || varsFilePath == null)) {
					_customizeProperties (keepNotMatchingIfs, appCode, templatesDirPath, targetDirPath, varsFilePath);
				 } else {
					// Indicar lo que debe de introducirse...
					R01FLog.to("r01f.test").fine("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
					// Reached when neither mode's parameters are complete; the usage text is
					// logged and the program exits before the elapsed time is logged.
					R01FLog.to("r01f.test").fine("Error en los parametros de llamada. Hay dos formas de utilización:");
					R01FLog.to("r01f.test").fine("...-appCode=[codigoAplicacion]");
					R01FLog.to("r01f.test").fine("...-env=[Entorno (loc/softbase_desarrollo/desarrollo_/softbase_pruebas/pruebas_/produccion_)");
					R01FLog.to("r01f.test").fine("...-templatesDir=[directorio con las plantillas] -targetDir=[directorio destino] -varsFile=[fichero de varialbes]");
					R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
					
					// Salir
					System.exit(0);	
				}
			} else {
				// Parameters failed MainParamsParser's own validation; its usage message is logged
				// and nothing is processed.
				R01FLog.to("r01f.test").fine("ERROR AL INVOCAR AL PROGRAMA.\r\nFaltan parametros:");
				R01FLog.to("r01f.test").fine(mainParamsParser.getParamsUsageMessage());
			}
			
			// Tiempo transcurrido
			long t2 = System.currentTimeMillis();
			// Seconds use integer division, e.g. 2500 ms is logged as "2sg - 2500msg".
			R01FLog.to("r01f.test").fine(new StringBuffer().append("\r\n\r\nTime Elapsed: ")
									 .append((t2-t1)/1000)
									 .append("sg - ")
									 .append(t2-t1)
								 .append("msg")
								 .toString());
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Procesa el directorio indicado customizando los ficheros que sean y dejando los resultados en el directorio destino. 
	 * @param templatesDirPath
	 * @param targetDirPath
	 * @param varsFilePath
	 */
	private static void _customizeProperties (final boolean keepNotMatchingIfs, String appCode, String templatesDirPath, String targetDirPath, String varsFilePath) 
	throws Exception {
		// 1.- Comprobar el directorio con las plantillas
		File templatesDirFile = new File(templatesDirPath);
		// The target directory must already exist; only subdirectories below it are created during
		// the walk.
		if (!templatesDirFile.exists()) 
			throw new Exception(new StringBuffer().append("No existe el directorio ").append(templatesDirPath)
											  .append(" con las plantillas de los ficheros de propiedades!")
											  .toString());
		if (templatesDirFile.isDirectory() == false) 
			throw new Exception(new StringBuffer().append(templatesDirPath)
											  .append(" NO es un DIRECTORIO!")
											  .toString());
		
		// 2.- Comprobar el directorio destino
		File targetDirFile = new File(targetDirPath);
		if (!targetDirFile.exists()) 
				throw new Exception(new StringBuffer().append("No existe el directorio destino ").append(targetDirFile)
												  .append(" donde se van a dejar las propiedades parametrizadas")
												  .toString());
		if (targetDirFile.isDirectory() == false) 
				throw new Exception(new StringBuffer().append(targetDirFile)
												  .append(" NO es un DIRECTORIO!")
											  .toString());
		
		// 3.- Comprobar el fichero XML con las variables
		File varsFile = new File(varsFilePath);
		// The variables path must name an existing file, not a directory; each failed check throws
		// with a message naming the path.
		if (!varsFile.exists()) 
			throw new Exception(new StringBuffer().append("No existe el fichero XML con las variables ").append(varsFilePath)
											  .toString());
		if (varsFile.isDirectory() == true) 
			throw new Exception(new StringBuffer().append(varsFile)
											  .append(" NO es un fichero!!!")
											  .toString());
		
		R01FLog.to("r01f.test").fine("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		R01FLog.to("r01f.test").fine(new StringBuffer().append("Parametrizando los ficheros de propiedades del directorio ").append(templatesDirPath).append("...").toString());
		R01FLog.to("r01f.test").fine(new StringBuffer().append("...se utilizan las variables del fichero ").append(varsFilePath).toString());
		R01FLog.to("r01f.test").fine(new StringBuffer().append("...los ficheros parametrizados resultantes se dejaran en el directorio ").append(targetDirPath).toString());

		R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
		// 4.-Cojer las propiedades de las variables del fichero XML y "customizar" los ficheros del directorio indicado 
		XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer(appCode, keepNotMatchingIfs);		
		// Variables are parsed once here and shared with the listener for every file and path.
		Properties vars = customizer.parseVarsXMLFile(new FileInputStream(varsFilePath));
		R01FLog.to("r01f.test").fine(new StringBuffer().append("Valores de las variables:\r\n")
											  .append(customizer.composeVarsDebugInfo(vars))
											  .toString());
		R01FLog.to("r01f.test").fine("\r\n\r\n..............................................................");
		R01FLog.to("r01f.test").fine("Customizando los ficheros de propiedades:");
		// The listener is an inner (non-static) class, so an outer instance is needed to create it
		// from this static method.
		XMLPropertiesCustomizerFileProcessor2 proc = new XMLPropertiesCustomizerFileProcessor2();
		CustomizerDirWalkerEventListener eventListener = proc.new CustomizerDirWalkerEventListener(customizer,
															vars,targetDirPath);
		// Each next() call advances the walk and fires the listener's events; the loop runs until
		// the whole template tree has been visited.
		DirectoryWalker dirWalk = new DirectoryWalker(templatesDirPath,
											  eventListener);
		// Realizar el recorrido del directorio con las plantillas...
		while (dirWalk.hasNext()) dirWalk.next();
	}
}
