/*
 * Checks XMLPropertiesCustomizer on an inline template. $[name]$ references are replaced from
 * Properties or from a variables XML, and unknown references stay as written. Depending on the env
 * condition, an #if comment block is either kept without its markers or dropped. It also checks
 * how variables that refer to other variables are resolved, and that an undefined one is refused.
 */
package com.solmevo.r01f.xmlproperties.customizer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import com.solmevo.r01f.LogCapture;

class XMLPropertiesCustomizerTest {
	static final String TEMPLATE = "<p>\n<!--#if{$env$=='pro'}\n<a>$[var1]$</a>\n#endif-->"
			+ "<!--#if{$env$=='des'}<d/>#endif-->\n<x attr='$[none]$'>$[var1]$</x>\n</p>";

	/**
	 * Wraps property elements in the root element the parser expects.
	 */
	static ByteArrayInputStream vars(String xml) {
		return new ByteArrayInputStream(("<propertiesCustomizations>" + xml + "</propertiesCustomizations>").getBytes());
	}

	@Test
	void customizesWithPropertiesOrVariablesXML() throws Exception {
		Properties props = new Properties();
		props.setProperty("env", "pro");
		props.setProperty("var1", "uno");
		// With env pro the pro block keeps its content without markers, the des block is dropped,
		// and $[none]$ is left unchanged.
		assertEquals("<p>\n\n<a>uno</a>\n\n<x attr='$[none]$'>uno</x>\n</p>",
				new XMLPropertiesCustomizer().customize(new StringReader(TEMPLATE), props));

		// The spaces around var1's CDATA are not part of its value, and $[appCode]$ takes the code
		// given to the constructor.
		String xml = "<property name='env'><![CDATA[des]]></property><property name='var1'> <![CDATA[v-$[appCode]$]]> </property>";
		assertEquals("<p>\n<d/>\n<x attr='$[none]$'>v-r01</x>\n</p>",
				new XMLPropertiesCustomizer("r01", false).customize(new StringReader(TEMPLATE), vars(xml)));
		// keepNotMatchingIfs deja los bloques cuya condicion no se cumple
		assertEquals("<p>\n<!--#if{$env$=='pro'}\n<a>v-r01</a>\n#endif--><d/>\n<x attr='$[none]$'>v-r01</x>\n</p>",
				new XMLPropertiesCustomizer("r01", true).customize(new StringReader(TEMPLATE), vars(xml)));
	}

	@Test
	void resolvesNestedValuesAndRefusesMissingOnes() throws Exception {
		XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer();
		// a refers to b, which is defined after it, and still resolves to xBy.
		Properties vars = customizer.parseVarsXMLFile(vars("<property name='a'><![CDATA[x$[b]$y]]></property><property name='b'>B</property>"));
		assertEquals("xBy", vars.getProperty("a"));
		assertTrue(customizer.composeVarsDebugInfo(vars).contains("a = xBy"));
		// un valor que apunta a otro que aun tiene variables se resuelve entero
		vars = new XMLPropertiesCustomizer("app", false).parseVarsXMLFile(vars("<property name='b'>$[appCode]$-base</property><property name='a1'>$[b]$/x</property>"));
		assertEquals("app-base/x", vars.getProperty("a1"));
		// An undefined reference fails with a SAXException that names the variable.
		SAXException ex = assertThrows(SAXException.class, () -> customizer.parseVarsXMLFile(vars("<property name='a'>$[nada]$</property>")));
		assertTrue(ex.getMessage().contains("nada"));
	}

	@Test
	void replacesEveryReferenceWithTheValueAsWritten() throws Exception {
		String xml = "<property name='env'>des</property><property name='host'><![CDATA[$[env]$-$[appCode]$]]></property>"
				+ "<property name='p'>pa$$</property><property name='d'>C:\\tmp</property><property name='v'>$[p]$ $[d]$</property>";
		// $$ and the backslash stay literal in the output.
		assertEquals("des-r01m pa$$ C:\\tmp", new XMLPropertiesCustomizer("r01m", false).customize(new StringReader("$[host]$ $[v]$"), vars(xml)));
	}

	@Test
	void mainPrintsBothCases() {
		try (LogCapture log = new LogCapture("r01f.test")) {
			XMLPropertiesCustomizer.main(new String[0]);
			// main runs two cases, and each prints the customized property once.
			assertTrue(log.messages.stream().filter(m -> m.contains("<miPropiedad>var1Value</miPropiedad>")).count() == 2, log.all());
			assertTrue(log.all().contains("Esto es un XML") && log.all().contains("<adios>by</adios>"));
		}
	}
}
