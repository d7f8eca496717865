/*
 * Checks the two bit maps. BaseBitMap works on an int whose bits are set, cleared, tested and
 * OR-ed in from another map. BaseStringBitMap works on a string of 0s and 1s, and its view keeps
 * its length when a shorter map is set. Both main methods are run for their log output.
 */
package com.solmevo.r01f.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BitMapTest {
	@Test
	void baseBitMapSetsClearsTestsAndOrsBits() {
		// A binary literal with bits 0, 1, 23, 29 and 30 set, read by parseInt with radix 2.
		BaseBitMap map = new BaseBitMap(Integer.parseInt("01100000100000000000000000000011", 2));
		assertTrue(map.getBit(0) && map.getBit(1) && map.getBit(29) && map.getBit(30));
		assertFalse(map.getBit(2));
		map.setBit(2);
		map.clearBit(0);
		assertEquals("0110000100000000000000000000011", map.toString());
		BaseBitMap other = new BaseBitMap();
		other.setBit(5);
		map.incorporateBitMapInfo(other);
		assertTrue(map.getBit(5) && map.getBit(2));
		// The debug rows list bits from 0 upward: after the OR, bits 1, 2 and 5 are set and bits
		// 0, 3 and 4 are clear.
		assertTrue(map.composeDebugInfo().contains("\r\n 0| 1| 1| 0| 0| 1|"));
	}

	@Test
	void stringBitMapKeepsTheLengthOfItsView() {
		BaseStringBitMap map = new BaseStringBitMap("1111111");
		assertEquals("1111111", map.getBitMapString());
		// setBitMap returns the old string, and 001 is padded with zeros to the seven places of
		// the view.
		assertEquals("1111111", map.setBitMap("001"));
		assertEquals("0010000", map.getBitMapString());
		assertTrue(map.getBit(2));
		assertFalse(map.getBit(0));

		// A longer map widens the view to its own 31 places.
		map.incorporateBitMapInfo(new BaseStringBitMap("1111111110000000000000000000001"));
		assertEquals("1111111110000000000000000000001", map.getBitMapString());
		assertEquals(31, new BaseStringBitMap(null).getBitMapString().length());
		assertEquals("", new BaseStringBitMap().getBitMapString());
		assertThrows(NumberFormatException.class, () -> new BaseStringBitMap("12"));
	}

	@Test
	void mainsPrintTheMaps() {
		try (com.solmevo.r01f.LogCapture log = new com.solmevo.r01f.LogCapture("r01f.test")) {
			BaseBitMap.main(new String[0]);
			assertTrue(log.all().contains("Mapa de bits: 1619001347 : 1100000100000000000000000000011"), log.all());
			log.messages.clear();
			BaseStringBitMap.main(new String[0]);
			assertTrue(log.all().contains(">>> Cambiar de 1111111 a 001") && log.all().contains(">>> Incorporar 1111111110000000000000000000001 a 0010000"), log.all());
		}
	}
}
