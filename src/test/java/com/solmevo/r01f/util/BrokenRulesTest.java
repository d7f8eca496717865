/*
 * Builds BrokenRules from XML strings and streams, adds rules by text and by code, writes them
 * back with toXML and rereads the output. Each rule's code and its castellano and euskera texts
 * are checked. Missing or non-numeric codes and null input are checked too.
 */
package com.solmevo.r01f.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class BrokenRulesTest {
	private static final String XML = "<?xml version='1.0' encoding='UTF-8'?><brokenRules>"
			+ "<brokenRule code='2'><castellano> El dato & es obligatorio </castellano></brokenRule>"
			+ "<brokenRule code='3'><euskera>Datua</euskera></brokenRule></brokenRules>";

	@Test
	void loadsAddsAndWritesRulesAsXML() throws Exception {
		// The raw ampersand is escaped so the sample parses; as the expected strings show, the
		// texts come back trimmed.
		BrokenRules rules = new BrokenRules(XML.replace("&", "&amp;"));
		assertEquals(2, rules.size());
		// toString gives #code# >> castellano :: euskera, with an empty text left blank.
		assertEquals("#2# >> El dato & es obligatorio :: ", rules.get(0).toString());
		assertEquals("#3# >>  :: Datua", rules.get(1).toString());

		// A rule added from bare text gets code 0, as the reread below shows.
		rules.add("sin codigo");
		rules.addBrokenRule(7, "es", "eu");
		// An Integer is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> rules.add(Integer.valueOf(1)));
		String xml = rules.toXML();
		assertTrue(xml.startsWith("<brokenRules><brokenRule code=\"2\"><castellano>El dato &amp; es obligatorio</castellano></brokenRule>"), xml);
		assertTrue(xml.contains("<brokenRule code=\"7\"><castellano>es</castellano></brokenRule>"), xml);

		BrokenRules reread = new BrokenRules(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The two loaded and two added rules all come back from the written XML.
		assertEquals(4, reread.size());
		assertEquals("#0# >> sin codigo :: ", reread.get(2).toString());
	}

	@Test
	void refusesRulesWithoutANumericCode() {
		assertThrows(IllegalArgumentException.class, () -> new BrokenRules("<brokenRules><brokenRule><castellano>x</castellano></brokenRule></brokenRules>"));
		assertThrows(IllegalArgumentException.class, () -> new BrokenRules("<brokenRules><brokenRule code='a'/></brokenRules>"));
		// Null text gives an empty list, not an exception.
		assertTrue(new BrokenRules((String)null).isEmpty());
		// el texto ya es de caracteres: la codificacion de la declaracion no lo cambia
		assertEquals("#1# >> Año :: ", new BrokenRules("<?xml version='1.0' encoding='ISO-8859-1'?><brokenRules><brokenRule code='1'><castellano>Año</castellano></brokenRule></brokenRules>")
				.get(0).toString());
	}

	@Test
	void mainPrintsTheThreeSampleRules() {
		try (com.solmevo.r01f.LogCapture log = new com.solmevo.r01f.LogCapture("r01f.test")) {
			BrokenRules.main(new String[0]);
			assertEquals(3, log.messages.size());
			assertTrue(log.messages.get(2).startsWith("#6# >> Cuando el sufijo es mayor de 500"));
		}
	}
}
