/*
 * Keeps an ordered list of rule violations, each a numeric code with castellano and euskera texts,
 * and reads and writes that list as XML. The overridden add, set and addAll wrap a String as a
 * BrokenRule with that text and refuse anything that is not a BrokenRule. The XML constructors
 * pass their input to loadFromXML, whose SAX handler builds a separate BrokenRules from the
 * brokenRules, brokenRule, castellano and euskera elements. Those entries are then copied in
 * through addAll, and parse failures leave the constructors as IllegalArgumentException.
 */
package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Representa una lista de reglas rotas.
 */
public class BrokenRules
	extends ArrayList {
	
	private static final long serialVersionUID = 2955357472834059423L;
	
	
	public BrokenRules() {
		super();
	}

	/**
	 * Each element goes through the overridden add, so Strings are wrapped and any other type
	 * throws IllegalArgumentException partway through the copy.
	 */
	@SuppressWarnings("unchecked")
	public BrokenRules(final Collection brokenRules) {
		super();
		addAll(brokenRules);
	}

	@SuppressWarnings("unchecked")
	public BrokenRules(final InputStream is) {
		super();
		// A null stream leaves the list empty rather than failing.
		if (is == null) return;
		try {
			Collection loadedBrokenRules = loadFromXML(is);
			addAll(loadedBrokenRules);
		}
		catch (SAXException saxEx) {
			// Only the SAX error's message text is kept; the exception itself is not attached as a
			// cause.
			throw new IllegalArgumentException(saxEx.toString());
		}
	}
	/**
	 * Parses the given XML text. A null string gives an empty list, and malformed XML or a bad
	 * rule definition throws IllegalArgumentException.
	 */
	public BrokenRules(final String inXMLStr) {
		super();
		if (inXMLStr == null) return;
		try {
			// The text is parsed as characters, so the encoding in the XML declaration is not used.
			Collection loadedBrokenRules = loadFromXML(new InputSource(new StringReader(inXMLStr)));
			addAll(loadedBrokenRules);
		}
		catch (SAXException saxEx) {
			throw new IllegalArgumentException(saxEx.toString());
		}
	}
	/**
	 * Carga las BrokenRules desde un XML con la siguiente estructura
	 * 		<brokenRules>
	 * 			<brokenRule code='xx'>
	 * 				<castellano>descripcion en castellano</castellano>
	 * 			</brokenRule>
	 * 			<brokenRule code='xx'>
	 * 				<euskera>deskribapena euskeraz</euskera>
	 * 			</brokenRule>
	 * 		</brokenRules>
	 * @param is XML inputStream con las reglas rotas
	 * @throws SAXException
	 */
	public Collection loadFromXML(final InputStream is) throws SAXException {
		return loadFromXML(new InputSource(is));
	}
	/**
	 * Both overloads end up here. Configuration and I/O errors are rethrown as SAXException with
	 * their message appended, so callers deal with a single exception type.
	 */
	public Collection loadFromXML(final InputSource is) throws SAXException {
		try {
			//1.- Se crea el SAX
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// setFeature can itself fail with a SAXException subtype, which propagates unchanged.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A new handler is made for each call, so no state from an earlier parse carries into
			// this one.
			BrokenRulesParser brokenRulesParser = new BrokenRulesParser();
			SAXParser saxParser = factory.newSAXParser();
			//2.- Se procesa el XML
			saxParser.parse(is, brokenRulesParser);
			// The handler's list exists only after a brokenRules element has started. It is the
			// handler's own instance, not this one, so the caller has to copy its entries in.
			return brokenRulesParser.outBrokenRules;
		}
		catch (ParserConfigurationException pcEx) {
			throw new SAXException("Error en la configuración del parser:\r\n" + pcEx.getMessage());
		}
		catch (IOException ioEx) {
			throw new SAXException("Error de IO:\r\n" + ioEx.getMessage());
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	CLASES INTERNAS
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Representa una regla rota
	 */
	public class BrokenRule {
		/**
		 * As a non-static inner class, each BrokenRule holds a reference to the BrokenRules that
		 * created it. errorCode stays 0 when a constructor without a code is used.
		 */
		public int errorCode;
		public String castellano;
		public String euskera;
		

		public BrokenRule() {
		}
		public BrokenRule(final String newCastellano) {
			this.castellano = newCastellano;
		}
		public BrokenRule(final int newErrorCode,final String newCastellano) {
			this.errorCode = newErrorCode;
			this.castellano = newCastellano;
		}
		public BrokenRule(final int newErrorCode,final String newCastellano,final String newEuskera) {
			this.errorCode = newErrorCode;
			this.castellano = newCastellano;
			this.euskera = newEuskera;
		}
		
		/**
		 * For code 2 with castellano x and no euskera this returns "#2# >> x :: "; a null text
		 * prints as empty.
		 */
		public String toString() {
			return "#" + errorCode + "# >> " + (castellano==null?"":castellano) + " :: " + (euskera==null?"":euskera); 
		}
		/**
		 * Pinta la info en formato XML
		 */
		public String toXML() {
			return getXMLNode().toString();
		}
		/**
		 * At most one language node is written: castellano if it is non-empty, otherwise euskera.
		 * A rule that carries both texts is therefore written with castellano only.
		 */
		public XMLNode getXMLNode() {
			XMLNode ruleNode = new XMLNode("brokenRule");
			ruleNode.addAttribute("code",Integer.toString(errorCode));
			
			if (castellano != null && castellano.length() > 0) {
				XMLNode castellanoNode = new XMLNode("castellano",castellano);
				ruleNode.addSubNode(castellanoNode);
			}
			else if (euskera != null && euskera.length() > 0) {
				XMLNode euskeraNode = new XMLNode("euskera",euskera);
				ruleNode.addSubNode(euskeraNode);				
			}
			return ruleNode;
		}		
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	Modificadores
//////////////////////////////////////////////////////////////////////////////////////////
	public boolean add(final Object newBrokenRule) {
		// A plain String becomes a rule with code 0 and that text as castellano. Null and every
		// other type fall through to the exception.
		if (newBrokenRule instanceof String) {
			return super.add(new BrokenRule((String)newBrokenRule));
		}
		else if (newBrokenRule instanceof BrokenRule) {
			return super.add(newBrokenRule);
		}
		throw new IllegalArgumentException("A la clase BrokenRules solo se pueden añadir Strings o objetos BrokenRule");
	}
	/**
	 * Same conversion as add(Object), but at a position; ArrayList's own index checks run after
	 * the type check.
	 */
	public void add(final int index,final Object newBrokenRule) {
		if (newBrokenRule instanceof String) {
			super.add(index,new BrokenRule((String)newBrokenRule));
		}
		else if (newBrokenRule instanceof BrokenRule) {
			super.add(index,newBrokenRule);
		}
		else {
			throw new IllegalArgumentException("A la clase BrokenRules solo se pueden añadir Strings o objetos BrokenRule");
		}
	}
	/**
	 * Elements are added one at a time through add, so each is converted or rejected. The result
	 * is true whenever the input was non-empty, and elements already added remain if a later one
	 * is refused.
	 */
	@SuppressWarnings("unchecked")
	public boolean addAll(final Collection brokenRules) {
		for (Iterator it = brokenRules.iterator(); it.hasNext(); ) {
			add(it.next());
		}
		return (brokenRules.size() > 0);
	}
	@SuppressWarnings("unchecked")
	public boolean addAll(final int fromIndex,final Collection brokenRules) {
		// The index moves forward after each insert so the input keeps its order: inserting [a,b]
		// at 1 into [x,y] gives [x,a,b,y].
		int i = fromIndex;
		for (Iterator it = brokenRules.iterator(); it.hasNext(); ) {
			add(i,it.next());
			i++;
		}
		return (brokenRules.size() > 0);
	}
	/**
	 * Returns the element previously at index; a String replacement is wrapped the same way as in
	 * add.
	 */
	public Object set(final int index,final Object brokenRule) {
		if (brokenRule instanceof String) {
			return super.set(index,new BrokenRule((String)brokenRule));
		}
		else if (brokenRule instanceof BrokenRule) {
			return super.set(index,brokenRule);
		}
		throw new IllegalArgumentException("A la clase BrokenRules solo se pueden añadir Strings o objetos BrokenRule");
	}
	public boolean addBrokenRule(final int newErrorCode,final String newCastellano) {
		return this.add(new BrokenRule(newErrorCode,newCastellano));
	}
	public boolean addBrokenRule(final int newErrorCode,final String newCastellano,final String newEuskera) {
		return this.add(new BrokenRule(newErrorCode,newCastellano,newEuskera));
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	OTROS
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Pinta la info en formato XML
	 */
	public String toXML() {
		// Each element is cast to BrokenRule, which relies on add, addAll and set having wrapped
		// or rejected everything else.
		XMLNode rulesNode = new XMLNode("brokenRules");
		for (Iterator it = this.iterator(); it.hasNext(); ) {
			BrokenRule currBrokenRule = (BrokenRule)it.next();
			rulesNode.addSubNode(currBrokenRule.getXMLNode());
		}
		return rulesNode.toString();
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	Clase Interna que parsea el XML de reglas rotas
//////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Parser de XML para componer la lista de reglas rotas
	 */
	private class BrokenRulesParser
		extends DefaultHandler {
		
		/**
		 * Element names are compared ignoring case, so <BrokenRule> or <CASTELLANO> also match.
		 */
		private static final String BROKENRULES_TAG_NAME = "brokenRules";
		private static final String BROKENRULE_TAG_NAME = "brokenRule";
		private static final String BROKENRULE_CODE_ATTR_NAME = "code";
		private static final String BROKENRULE_CASTELLANO_TAG_NAME = "castellano";
		private static final String BROKENRULE_EUSKERA_TAG_NAME = "euskera";
		
		/**
		 * Colección de errores resultado del parsing
		 */
		BrokenRules outBrokenRules = null;
		/**
		 * BrokenRule comprendido en el análisis del XML
		 */
		private BrokenRule currRule = null;
		/**
		 * Nombre del nodo comprendido en el proceso del SAX
		 */
		private String currNodeName = null;
		/**
		 * StringBuffer que junta todos los caracteres de un nodo
		 */
		private StringBuffer chars = null;
		
		
		public BrokenRulesParser() {
		}
		
		public void startDocument() {
		}
		public void startElement(final String namespaceURI,final String lName,final String qName,final Attributes attrs) throws SAXException {
			String eName = lName;
			// The local name is used when the parser gives one, otherwise the qualified name;
			// chars is reset on every start tag, so only castellano and euskera collect text.
			if ("".equals(eName)) eName = qName;
			this.currNodeName = eName;
			chars = null;
			// A second brokenRules element would replace the list, dropping the rules gathered
			// before it.
			if (currNodeName.equalsIgnoreCase(BROKENRULES_TAG_NAME)) {
				outBrokenRules = new BrokenRules();
			}
			else if (currNodeName.equalsIgnoreCase(BROKENRULE_TAG_NAME)) {
				currRule = new BrokenRule();
				// An element with no attributes fails here, one with attributes but no code fails
				// just below, and code='x' fails the integer parse. Each failure aborts the whole
				// parse.
				if ( (attrs != null) && (attrs.getLength() > 0) ) {
					String cod = attrs.getValue(BROKENRULE_CODE_ATTR_NAME);					
					if (cod == null) {
						throw new SAXException("Error en la definición de la regla rota: El código es nulo");
					}
					else {
						try {
							currRule.errorCode = Integer.parseInt(cod);
						}
						catch (NumberFormatException nfEx) {
							throw new SAXException("Error en la definición de la regla rota: El código no es numerico");							
						}
					}
				}
				else {
					throw new SAXException("Error en la definición de la regla rota... no se ha definido el codigo");
				}
			}
			else if (currNodeName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME)) {
				chars = new StringBuffer();
			}
			else if (currNodeName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME)) {
				chars = new StringBuffer();
			}
		}
		/**
		 * SAX may deliver one element's text in several chunks, so the chunks are appended to a
		 * buffer. currNodeName keeps the last started element until the next start tag, so text
		 * after </castellano> inside the rule is appended after the value has already been taken.
		 */
		public void characters(final char buf[],final int offset,final int len) {
			String s = new String(buf, offset, len);
			if (currNodeName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME) ||
				currNodeName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME) ) {
				chars.append(s);
			}
		}
		public void endElement(final String namespaceURI,final String sName,final String qName) {
			String eName = sName;
			if ("".equals(eName)) eName = qName;
			
			// The collected text is trimmed, so <castellano>  texto  </castellano> gives 'texto'.
			if (eName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME)) {
				currRule.castellano = chars.toString().trim();
			}
			else if (eName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME)) {
				currRule.euskera = chars.toString().trim();
			}
			else if (eName.equalsIgnoreCase(BROKENRULE_TAG_NAME)) {
				// The rule joins the list only at its closing brokenRule tag, after both language
				// texts have been read, and it passes add's BrokenRule check.
				outBrokenRules.add(currRule);
			}
		}
		public void endDocument () {
		}		
	}		
	
	/**
	 * Parses an inline sample with three rules and logs each one in its toString form.
	 */
	public static void main (String [] argv) {
		String XML = "<?xml version='1.0' encoding='ISO-8859-1'?><brokenRules><brokenRule code='2'><castellano>El dato 'referencia' del objeto PeticionPago es obligatorio y debe tener 13 caracteres</castellano></brokenRule><brokenRule code='3'><castellano>La 'identificacion' del objeto PeticionPago es obligatorio y debe tener al menos 6 caracteres</castellano></brokenRule><brokenRule code='6'><castellano>Cuando el sufijo es mayor de 500, la identificacion es la fecha limite de pago, pero en este caso NO tiene el formato correcto 'dmmaa'</castellano></brokenRule></brokenRules>";
		BrokenRules rules = new BrokenRules(XML);
		for (Iterator it = rules.iterator(); it.hasNext(); ) {
			BrokenRule rule = (BrokenRule)it.next();
			R01FLog.to("r01f.test").fine(rule.toString());
		}
	}
}
