/*
 * Unit test checking that a list element joins its code and data and rejects an empty code, a null
 * code or null data.
 */
package com.solmevo.r01l.gip.list;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class R01LListElementTest {
	@Test
	void needsCodeAndDataAndJoinsThem() {
		R01LListElement element = new R01LListElement("01", "Bilbao");
		// The code comes first with no separator, so "01" and "Bilbao" give "01Bilbao".
		assertEquals("01Bilbao", element.toString());
		assertThrows(IllegalArgumentException.class, () -> new R01LListElement("", "x"));
		assertThrows(IllegalArgumentException.class, () -> element.setData(null));
		assertThrows(IllegalArgumentException.class, () -> element.setCode(null));
	}
}
