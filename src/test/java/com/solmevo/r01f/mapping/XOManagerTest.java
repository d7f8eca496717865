/*
 * Checks the XML-to-object mapping in two ways. One test writes a mapping file to a temporary
 * directory and reads an XML string into an Item, covering attribute, child-element and
 * repeated-element bindings. The other copies the shipped mapping file into a fixed directory,
 * runs the mapping test program's main, and compares everything it prints to standard output.
 */
package com.solmevo.r01f.mapping;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solmevo.r01f.xml.marshalling.XOManager;

class XOManagerTest {
	/**
	 * JUnit injects a fresh temporary directory for each test, so the generated mapping file never
	 * outlives the test.
	 */
	@TempDir File tmp;

	/**
	 * Public static bean with a no-argument constructor and a get/set pair per field; the field
	 * names match the name attributes in the mapping.
	 */
	public static class Item {
		private String oid;
		private String name;
		private List<String> tags;
		public String getOid() { return oid; }
		public void setOid(String oid) { this.oid = oid; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public List<String> getTags() { return tags; }
		public void setTags(List<String> tags) { this.tags = tags; }
	}

	@Test
	void mapsAttributesAndChildElements() throws Exception {
		File mapping = new File(tmp, "mapping.xml");
		// Binds oid to an attribute, name to a child element and tags to repeated tag elements
		// collected in an ArrayList; the class name comes from Item.class so the nested-class name
		// matches exactly.
		Files.writeString(mapping.toPath(), "<mapping><class name='" + Item.class.getName() + "'><map-to xml='item'/>"
				+ "<field name='oid' type='string'><bind-xml name='oid' node='attribute'/></field>"
				+ "<field name='name' type='string'><bind-xml name='name' node='element'/></field>"
				+ "<field name='tags' type='string' collection='arraylist'><bind-xml name='tag' node='element'/></field>"
				+ "</class></mapping>");
		// The extra element has no binding, so this read only succeeds if unmapped elements are
		// tolerated.
		Item item = (Item)XOManager.getObject(mapping.getPath(), "<item oid='i1'><name>Nombre</name><tag>a</tag><tag>b</tag><extra/></item>");
		assertEquals("i1", item.getOid());
		assertEquals("Nombre", item.getName());
		// The two tag elements keep document order, giving [a, b].
		assertEquals(List.of("a", "b"), item.getTags());
	}

	@Test
	void testMainReadsTheShippedMapping() throws Exception {
		File dir = new File("D:/tools/workspaces/r01/r01mClasses/html/datos");
		dir.mkdirs();
		// REPLACE_EXISTING lets a copy left by an earlier run be overwritten instead of failing.
		Files.copy(new File("src/main/resources/r01mIndexableObjectsMapping.xml").toPath(), new File(dir, "r01mIndexableObjectsMapping.xml").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and restored in finally, so a throwing main does
		// not leave later tests writing into it.
		System.setOut(new PrintStream(captured, true));
		try {
			com.solmevo.r01f.mapping.test.Test.main(new String[0]);
		} finally {
			System.setOut(out);
			com.solmevo.r01f.file.FileUtils.delete(new File("D:"));
		}
		// Only the two progress lines may appear; any other printed text fails the comparison.
		assertEquals("INICIO\nHECHO\n", captured.toString());
	}
}
