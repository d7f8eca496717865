/*
 * Reads values from the test properties files through XMLProperties, by application code and an
 * XPath-like path. It covers attributes, predicates, numbers, booleans, lists, child properties
 * and nodes. It also checks what each getter returns when the path or the application is absent,
 * or when the path is malformed.
 */
package com.solmevo.r01f.xmlproperties;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Lee src/test/resources/r01ftest.properties.xml
 */
class XMLPropertiesTest {
	@Test
	void readsPathsAttributesListsAndAbsentValues() {
		assertEquals("FILESYSTEM", XMLProperties.get("r01f", "resourcesLoader/resourceFilesLoader"));
		assertEquals("true", XMLProperties.getProperty("r01ftest", "proxy/@required"));
		assertEquals("B", XMLProperties.getString("r01ftest", "worker[@id='b']/workerClass"));
		assertEquals(5, XMLProperties.getInt("r01ftest", "worker[@id='a']/limit"));
		// An absent number gives -1, an absent boolean false, and absent lists and nodes null.
		assertEquals(-1, XMLProperties.getInt("r01ftest", "worker[@id='a']/none"));
		assertTrue(XMLProperties.getBoolean("r01ftest", "flag"));
		assertFalse(XMLProperties.getBoolean("r01ftest", "none"));
		assertEquals(Arrays.asList("text/plain", "image/png"), XMLProperties.getPropertyList("r01ftest", "mimeTypes/mimeType"));
		assertNull(XMLProperties.getPropertyList("r01ftest", "none"));
		Properties props = XMLProperties.getProperties("r01ftest", "config");
		assertEquals("/tmp", props.getProperty("dir"));
		assertEquals(2, props.size());
		assertNotNull(XMLProperties.getPropertyNode("r01ftest", "proxy"));
		assertNull(XMLProperties.getPropertyNode("r01ftest", "proxy/none"));
		assertNull(XMLProperties.get("noapp", "any"));
		// A malformed path yields null rather than an exception.
		assertNull(XMLProperties.get("r01ftest", "bad[["));
		XMLProperties.reload();
		// Values are still found after reload.
		assertEquals("B", XMLProperties.get("r01ftest", "worker[@id='b']/workerClass"));
	}
}
