package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.TextCustomizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Permite tomar un fichero de propiedades "template" y customizarlo sustituyendo
 * las variables embebidas (que se definen de la forma $[variable]$) con los valores
 * encontrados en un fichero XML con la siguiente estructura:
 * <pre class='brush:xml'>
 * 		<propertiesCustomizations>
 * 			<property name="nombre variable a sustituir">
 * 				&lt;![CDATA[<valor de la variable>]]&gt;
 * 			</property>
 * 		</propertiesCustomizations>
 * </pre>
 * 
 * Ejemplo: Dado este template: 
 * <pre class='brush:java;gutter:true'>
 *    &lt;properties&gt;
 *	    &lt;!--#if{$var1$=='var1Value'}
 *	    &lt;miPropiedad&gt;$[var1]$&lt;/miPropiedad&gt;
 *	    #endif--&gt;
 *	    &lt;miPropiedad2 attr='$[var3]$'&gt;
 *	        &lt;value&gt;Esto es va1=$[var1]$' (sustituido)&lt;/value&gt;
 *	    &lt;/miPropiedad2&gt;
 *	    &lt;miXML&gt;
 *	        $[varXML]$
 *	    &lt;/miXML&gt;
 *   &lt;/properties&gt;
 * </pre>
 * y el siguiente fichero de customización de variables XML:
 * <pre class='brush:xml'>
 *    &lt;propertiesCustomizations&gt;
 *	   &lt;property name='var1'&gt;&lt;![CDATA[var1Value]]&gt;&lt;/property&gt;
 *	   &lt;property name='var2'&gt;&lt;![CDATA[var2Value]]&gt;&lt;/property&gt;
 *	   &lt;property name='var3'&gt;&lt;![CDATA[var3Value]]&gt;&lt;/property&gt;
 *	   &lt;property name='varXML'&gt;&lt;![CDATA[Esto es un XML]]&gt;&lt;/property&gt;
 *   &lt;/propertiesCustomizations&gt;
 * </pre> 
 * 
 * se obtiene:
 * <pre class='brush:java'>
 *  &lt;properties&gt;
 *	    &lt;!--#if{$var1$=='var1Value'}
 *	    &lt;miPropiedad&gt;var1Value&lt;/miPropiedad&gt;
 *	    #endif--&gt;
 *	    &lt;miPropiedad2 attr='var3Value'&gt;
 *	        &lt;value&gt;Esto es va1=var1Value' (sustituido)&lt;/value&gt;
 *	    &lt;/miPropiedad2&gt;
 *	    &lt;miXML&gt;
 *	        Esto es un XML
 *	    &lt;/miXML&gt;
 *   &lt;/properties&gt;
 * </pre>
 */
public class XMLPropertiesCustomizer {
/////////////////////////////////////////////////////////////////////////////////////////	
//		ATTRIBUTES
/////////////////////////////////////////////////////////////////////////////////////////	
	  private static final transient String VARIABLE_BEGIN = "$[";
	  /**
	   * Substitution uses the `$[name]$` syntax; `TextCustomizer` handles the `<!--#if ...
	   * #endif-->` blocks.
	   */
	  private static final transient String VARIABLE_END = "]$";
	  private static final transient String IF_BEGIN = "<!--#if"; 
	  private static final transient String IF_END = "#endif-->";
	  
	  /**
	   * Stays null with the default constructor. When set, `load()` adds it to the variables as
	   * "appCode", so values in the XML can use `$[appCode]$`.
	   */
	  private String _appCode;
	  
	  // El customizador que realmente se va a encargar de customizar el 
	  // fichero de propiedades template con los valor de las variables
	  private TextCustomizer _customizer = null;

/////////////////////////////////////////////////////////////////////////////////////////	
//		CONSTRUCTORES
/////////////////////////////////////////////////////////////////////////////////////////	  
	  // Constructor por defecto: se crea un customizador por defecto para
	  // la sustitución de variables embebidas en ficheros de propiedades
	  public XMLPropertiesCustomizer() {
		  _customizer = new TextCustomizer();
	  }
	  // Constructor:
	  //  1.- se crea un customizador de propiedades
	  //  2.- se especifica el keepNotMatchingIfs
	  //  3.- se especifica el appCode
	  public XMLPropertiesCustomizer(final String appCode,final boolean keepNotMatchingIfs) {
		  // `this()` must run first because it creates `_customizer`, which the next line
		  // configures.
		  this();
		  _customizer.setKeepNotMatchingIfs(keepNotMatchingIfs);
		  _appCode = appCode;
	  }
/////////////////////////////////////////////////////////////////////////////////////////	
//		MÉTODOS AL SERVICIO DEL CUSTOMIZADOR
/////////////////////////////////////////////////////////////////////////////////////////	  
	public String customize(final Reader propsReader,
					 		final Properties vars) throws IOException {
		// Variables are passed on as given: no "appCode" entry is added and values do not resolve
		// `$[...]$` references to each other.
		return _customizer.customize(propsReader, vars);
	}
	/**
	 * Realiza el customize del fichero de propiedades
	 * @param propsReader el fichero de propiedades a customizar
	 * @param varsXML fichero XML con los valores que se usarán en el customizer.
	 * Este fichero será traducido a propiedades antes de proceder a su uso por el customizer
	 * @return el fichero de propiedades customizado
	 * @throws IOException
	 * @throws SAXException 
	 */
	public String customize(final Reader propsReader,final InputStream varsXML) throws IOException,
																   		    		  SAXException {
		// The XML is parsed and its values resolved before the template is read, so a variable
		// with no value fails with `SAXException` and nothing is customized.
		Properties vars = parseVarsXMLFile(varsXML);		
		return customize(propsReader,vars);
	}
	public Properties parseVarsXMLFile(final InputStream varsXML) throws SAXException {
		// A new loader on every call, because the handler keeps its parse state in instance
		// fields.
		PropertiesValuesLoader propsLoader = new PropertiesValuesLoader(_appCode);
		return propsLoader.load(varsXML);
	}
	
	public String composeVarsDebugInfo(final Properties vars) {
		return _customizer.composeVarsDebugInfo(vars);
	}
	  
	  
	private String _doCustomizeProperties(final Reader r,
							 			  final Properties vars) throws IOException {
		String result = null;
	    if (r != null) {
	    	result = _customizer.customize(r,vars);
	    } else {
	      throw new IOException("El reader es null: No se puede customizar el fichero de propiedades!");
	    }
	    return result;
	}
/////////////////////////////////////////////////////////////////////////////////////////	  
//		INLINE INNER CLASSES:
/////////////////////////////////////////////////////////////////////////////////////////	  
	  // Inline-inner class que realiza el 'load' de las propiedades a partir del InputStream del 
	  // fichero XML de la siguiente manera:
	  // 1.- Se inicia el parseo
	  // 2.- Al encontrar una etiqueta property (fichero XML) se guarda el nombre
	  //	 (que es el atributo name del property de los XML de templateo -los que no
	  //      tienen la cadena de conexion-)
	  // 3.- El valor de una property es lo que se encuentra en <![CDATA[ ]]>
	  // 4.- Cuando se llega a la etiqueta </property> se guarda en un java.util.Properties
	  //     el nombre de la property (atributo name de la etiqueta) y su valor 
	  //     (el que se encontró anteriormente en el CDATA)
	  class PropertiesValuesLoader 
	          extends DefaultHandler {
		  private String PROPERTY_TAG = "property";
		  private String PROPERTY_NAME_ATTR = "name";
		  private Properties _props;
		  
		  private String _theAppCode;
		  
		  // === TAG PROPERTIES
		  private String _currPropertyName;
		  /**
		   * Null outside a named property element, which makes `characters()` ignore any other
		   * text. The parser may deliver one text node in several chunks, so they are collected in
		   * a buffer.
		   */
		  private StringBuffer _currPropertyValue;
		  		  
		  public PropertiesValuesLoader() {
			  
		  }
		  public PropertiesValuesLoader(final String appCode) {
			  _theAppCode = appCode;
		  }
				  
		  public Properties load(final InputStream is) throws SAXException {
			  _loadFromXML(is);
			  
			  // sustituir las propiedades
			  if (_theAppCode != null) _props.put("appCode",_theAppCode);
			  // Every `$[name]$` in a value is replaced by the value of that name, taken as written
			  // (a `$` or `\` in it is not a group reference). A value that still holds references is
			  // left for a later pass, and the passes repeat while a value changes; references that
			  // form a circle are left as written.
			  Pattern p = Pattern.compile ("\\$\\[([^]]*)\\]\\$");
			  boolean changed = true;
			  while (changed) {
				  changed = false;
				  Iterator it = _props.entrySet().iterator();
				  while (it.hasNext()) {
					  Map.Entry me = (Map.Entry)it.next();
					  Matcher m = p.matcher ((String)me.getValue());
					  StringBuffer replacedVar = new StringBuffer();
					  while (m.find()) {
						  String varName = m.group(1);
						  // ¿hay un valor asociado a la variable?
						  String varValue = _props.getProperty(varName);
						  if (varValue != null) {
							  if (p.matcher(varValue).find()) varValue = m.group();
							  m.appendReplacement(replacedVar,Matcher.quoteReplacement(varValue));
						  } else {
							  // A referenced name without a value aborts the whole load. The value
							  // must come from the same XML or be appCode.
							  throw new SAXException("La variable " + varName + " NO tiene valor!!!");
						  }
					  }
					  m.appendTail(replacedVar);
					  changed |= !replacedVar.toString().equals(me.getValue());
					  // This only replaces the value of a key that already exists, so the
					  // table's structure is unchanged and the open iterator stays valid.
					  _props.setProperty((String)me.getKey(),replacedVar.toString());
				  }
			  }
			  return _props;
		  }
		  public Properties load(final String inXMLStr) throws SAXException {
			  // The string is turned into bytes with the platform default charset.
			  this.load(new ByteArrayInputStream(inXMLStr.getBytes()));
			  return _props;
		  }
		  private void _loadFromXML(final InputStream is) throws SAXException {
			  try {
				  // Use the default (non-validating) parser
		          SAXParserFactory factory = SAXParserFactory.newInstance();
		          // no resolver entidades externas
		          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		          // External general and parameter entities are not fetched, so a DOCTYPE that
		          // points to files or URLs adds no content. If the parser does not recognize a
		          // feature, `setFeature` throws and the load fails rather than going on without
		          // it.
		          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		          SAXParser saxParser = factory.newSAXParser();
		          saxParser.parse(is,this);
			  } catch (ParserConfigurationException pcEx) {
				  // Configuration and I/O errors are rethrown as `SAXException`, so callers handle
				  // a single checked type. Only the message is kept, not the cause.
				  throw new SAXException("Error en la configuraci\u00f3n del parser: " + pcEx.getMessage());
			  } catch (IOException ioEx) {
				  throw new SAXException("Error de IO " + ioEx.getMessage());
			  }		
		  }
		  ///////////////////////////////////////////////////////////
		  //	Document and Elements Handlers
		  ///////////////////////////////////////////////////////////
		  // Swing into action when the parser encounters elements in the XML document
		  // =======================================================
		  // Process notification of the beginning of the document.
		  public void startDocument() {
			  // A fresh table for every parse, so each load starts empty. `_props` is null until
			  // the parser reaches this point.
			  _props = new Properties();
		  }
		  // =======================================================
		  // Process notification of the end of the document being reached.
		  public void endDocument() {
		  }
		  // =======================================================
		  // Process notification of the beginning of an element.
		  public void startElement(final String namespaceURI,
		  						   final String lName,
		  						   final String qName,
		  						   final Attributes attrs) {
			  String eName = lName; // element name
			  // Without namespace awareness the local name arrives empty and only qName holds the
			  // tag.
			  if ("".equals(eName)) {
				  eName = qName; // namespaceAware = false
			  }
			  // The tag match ignores case and works at any depth. The root element name is never
			  // checked.
			  if (eName.equalsIgnoreCase(PROPERTY_TAG)) {
				  // A property with no name attribute is ignored: its text is not buffered and
				  // nothing is stored.
				  if (attrs != null && attrs.getValue(PROPERTY_NAME_ATTR) != null) {
					  _currPropertyName = attrs.getValue(PROPERTY_NAME_ATTR);
					  _currPropertyValue = new StringBuffer(); 
				  }
			  }
		  }
		  // =======================================================
		  // Process notification of character data.
		  public void characters(final char buf[],
		  						 final int offset,
		  						 final int len) {
			  String s = new String(buf, offset, len);
			  if (_currPropertyValue != null) _currPropertyValue.append(s);			  
		  }
		  // =======================================================
		  // Process notification of the end of an element.
		  public void endElement(final String namespaceURI,
		  						 final String sName,
		  						 final String qName) {
			  String eName = sName; // element name
			  if ("".equals(eName)) eName = qName; // namespaceAware = false
			  // vuelta de nuevo a recoger el valor de las propiedades comunes
			  if (eName.equalsIgnoreCase(PROPERTY_TAG)) {
				  if (_currPropertyName != null) {
					  // Name and value are trimmed, so whitespace around the CDATA section is
					  // dropped. If a name repeats, the last value wins.
					  _props.setProperty(_currPropertyName.trim(),_currPropertyValue.toString().trim());
				  }
			  }
			  // reset de las variables
			  _currPropertyName = null;
			  // This runs on every closing tag, so a property is stored only when its content has
			  // no child elements. A child's end tag discards the pending property.
			  _currPropertyValue = null;
		  }
	}
	  
	  
/////////////////////////////////////////////////////////////////////////////////////////	  
//		MAIN PARA PRUEBAS
/////////////////////////////////////////////////////////////////////////////////////////	  
	public static void main(String[] args) {
	    try {
		    XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer();
		    
		    // fichero con propiedades:
		    String props = "<properties>\r\n" + 		    	
		    	    	   "    <!--#if{$var1$=='var1Value'}\r\n" + 
		    	    	   "    <miPropiedad>$[var1]$</miPropiedad>\r\n" + 
		    	    	   "    #endif-->\r\n" + 
		    	    	   "    <miPropiedad2 attr='$[var3]$'>\r\n" +
		    	    	   "        <value>Esto es va1=$[var1]$' (sustituido)</value>\r\n" + 
		    	    	   "    </miPropiedad2>\r\n" + 
		    	    	   "    <miXML>\r\n" + 		    	    	   
		      	    	   "        $[varXML]$\r\n" +
		      	    	   "    </miXML>\r\n" +
		      	    	   "</properties>";
		    
		    // caso 1: el fichero de variables es un java.util.Properties:
			Properties vars = new Properties();
			vars.setProperty("var1","var1Value");
			vars.setProperty("var2","var2Value");
			vars.setProperty("varXML","<hola>\r\n\t<adios>by</adios>\r\n</hola>\r\n");
			
			// caso 2: el fichero de variables es un XML:
			  String propsCustomizationsXML = "<propertiesCustomizations>\r\n" 
			  								+"   <property name='var1'><![CDATA[var1Value]]></property>\r\n" 
			  								+"   <property name='var2'><![CDATA[var2Value]]></property>\r\n" 
			  								+"   <property name='var3'><![CDATA[var3Value]]></property>\r\n" 
			  								+"   <property name='varXML'><![CDATA[Esto es un XML]]></property>\r\n" 
			  								+ "</propertiesCustomizations>";
			  long t1 = System.currentTimeMillis();
			  int testTimes = 1;
			  for (int times = 0; times < testTimes; times++) {
				  Properties vs = customizer.parseVarsXMLFile(new ByteArrayInputStream(propsCustomizationsXML.getBytes()));
				  R01FLog.to("r01f.test").fine("Variables: \r\n" + customizer.composeVarsDebugInfo(vs));
				  // caso 1			
				  R01FLog.to("r01f.test").fine(customizer.customize(new StringReader(props),vars));
				  R01FLog.to("r01f.test").fine("\r\n\r\n\r\n\r\n--------------------------------------------------------------");
				  // caso 2
				  R01FLog.to("r01f.test").fine(customizer.customize(new StringReader(props),new ByteArrayInputStream(propsCustomizationsXML.getBytes())));
			  }
			  long t2 = System.currentTimeMillis();
			  // Integer division: 2500 ms prints "2sg - 2500msg".
			  R01FLog.to("r01f.test").fine("\r\n\r\nTime Elapsed: " + (t2-t1)/1000 + "sg - " + (t2-t1) + "msg");
			  
	    } catch (Exception ex) {
	    	ex.printStackTrace(); 
	    }

	  } //main
}
