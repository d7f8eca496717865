/*
 * Runs a regular-expression text search over one file or a directory tree and records each match
 * through a TextSearchLogger. The same arguments are parsed in stages against a growing set of
 * definitions: first the pattern and log file, then -srcFile, and if that set fails, -dir and
 * -fileFilterExpr in its place. One listener and one context map are created up front and passed
 * to whichever search runs. A failed parse at either stage logs the usage text from
 * _composeHelpMsg.
 */
package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.log.SimpleFileLogger;
import com.solmevo.r01f.log.SimpleLogger;
import com.solmevo.r01f.util.MainParamsParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilidad para buscar texto mediante una expresion regular
 * en ficheros (o directorio de ficheros)
 */
public class TestSearch {

//////////////////////////////////////////////////////////////////////////////////////////
// MAIN
//////////////////////////////////////////////////////////////////////////////////////////
	public static void main(final String[] args) {
		try {
			//1) Crear MainParamsParser y cargar parametros comunes
			MainParamsParser params = new MainParamsParser();
			params.addParamDef("-patternRegExp",
					   		   "Expresion regular para buscar links",
					   		   MainParamsParser.PARAM_TYPE_GENERAL,true);
			params.addParamDef("-logFile",
							   "Fichero de log",
							   MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);						   				   
			// At this point only the pattern and log-file definitions exist, so validity here does
			// not depend on whether a file or a directory was given.
			params.parseParams(args);

			
			if (params.areValid()) {			
			
				// The logger is stopped also when the search throws (finally below).
				SimpleLogger logger = new SimpleFileLogger(params.getParam("-logFile"));
				logger.start();
				try {
							
				// The matcher and the file and directory searchers all share this listener, and
				// TextSearchLogger reads the key currentFile from the context map passed alongside
				// it.
				TextSearchEventListener eventListener = new TextSearchLogger(logger);
				
				//2) Crear un mapa de contexto donde se guarda informacion del estado necesario a lo largo del tratamiento
				Map context = new HashMap();
				
				//3) Crear el analizador
				PatternMatchSearch textSearch = new PatternMatchSearch(params.getParam("-patternRegExp"),
																	   eventListener);
				//4) si es un unico fichero
				params.addParamDef("-srcFile",
								   "Fichero de origen",
								   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);				   
				// The same args are parsed again now that -srcFile is defined. When this check
				// fails, control moves on to the directory case rather than reporting an error.
				params.parseParams(args);
				if (params.areValid()) {
					R01FLog.to("r01f.test").fine("CASO 1: Un \u00fanico fichero....");
					R01FLog.to("r01f.test").fine(params.toString());				
					FileTextSearch fileTextSearch = new FilteredFileTextSearch("<",">",
																			   eventListener);
					fileTextSearch.doSearch(context,params.getParam("-srcFile"),
											textSearch);					
				}
				//5) si es un directorio
				else {
					// -srcFile is dropped before the directory definitions are added, so the third
					// parse is judged only on pattern, log file, -dir and -fileFilterExpr.
					params.removeParamDef("-srcFile");
					params.addParamDef("-dir",
																"Directorio",
																MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
					params.addParamDef("-fileFilterExpr",
																"Expresion que han de verificar los nombres de los ficheros",
																MainParamsParser.PARAM_TYPE_GENERAL,false);
					params.parseParams(args);	
					if (params.areValid()) {
						R01FLog.to("r01f.test").fine("CASO 2: Un directorio....");
						R01FLog.to("r01f.test").fine(params.toString());
						DirectoryTextSearch dirSearch = new DirectoryTextSearch(eventListener);
						// Each file is searched by a FilteredFileTextSearch built with the same
						// '<' and '>' arguments as the single-file case. The filter expression is
						// passed exactly as getParam returns it.
						dirSearch.doSearch(context,
										   params.getParam("-dir"),
										   params.getParam("-fileFilterExpr"),
										   textSearch,
										   new FilteredFileTextSearch("<",">",
							 		 					 				 eventListener));
					}
					else {
						R01FLog.to("r01f.test").fine("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");
						R01FLog.to("r01f.test").fine(_composeHelpMsg());
					}			
				}
				} finally {
				logger.stop();
				}
				R01FLog.to("r01f.test").fine("FIN!!!!!");			
			}
			else {
				R01FLog.to("r01f.test").fine("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");
				R01FLog.to("r01f.test").fine(_composeHelpMsg());
			}
		}
		catch (Exception ex) {
			// Any exception from parsing or searching ends the run here: its trace goes to
			// standard output, and a one-line message goes to the r01f.test log.
			ex.printStackTrace(System.out);
			R01FLog.to("r01f.test").fine("Exception!!!" + ex.toString());
		}
	}

	/**
	 * Builds the usage text with its own MainParamsParser, separate from the one in main, and
	 * repeats the two definition sets that main tries. Each getParamsUsageMessage call reflects
	 * the definitions present at that moment, so -srcFile appears only in the first block and -dir
	 * and -fileFilterExpr only in the second.
	 */
	private static String _composeHelpMsg() {
		StringBuffer sb = new StringBuffer("");
		MainParamsParser params = new MainParamsParser();
		params.addParamDef("-patternRegExp",
				   		   "Expresion regular para buscar el texto del enlace",
				   		   MainParamsParser.PARAM_TYPE_GENERAL,true);
		params.addParamDef("-logFile",
						   "Fichero de log",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);						   				   
		sb.append("Utilizacion:\r\n");
		sb.append("-----------------------------------------------------\r\n");
		sb.append("Para remplazar texto en un unico fichero: \r\n");
		params.addParamDef("-srcFile",
						   "Fichero de origen",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);						   			
		sb.append(params.getParamsUsageMessage());
		sb.append("\r\n\r\n");
		sb.append("Para remplazar texto en varios ficheros en una estructura de directorios:\r\n");
		params.removeParamDef("-srcFile");
		params.addParamDef("-dir",
				   		   "Directorio",
				   		   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		params.addParamDef("-fileFilterExpr",
				   		   "Expresion que han de verificar los nombres de los ficheros",
				   		   MainParamsParser.PARAM_TYPE_GENERAL,false);
		sb.append(params.getParamsUsageMessage());
		return sb.toString();
	}

}
