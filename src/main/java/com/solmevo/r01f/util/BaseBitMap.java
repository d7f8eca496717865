package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.Serializable;

/**
 * Clase base para el tratamiento sencillo de mapas de bit de 4 bytes
 *
 */
public class BaseBitMap
	implements Serializable {
//////////////////////////////////////////////////////////////////////////////////////////
// ATTRIBUTES
//////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = -6185098989819967636L;

	/**
	 * Only the 31 positions reachable through idx 0..30 are read or written by this class.
	 */
	int bitMap = 0;

//////////////////////////////////////////////////////////////////////////////////////////
// CONSTRUCTORS
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor vacio
	 */
	public BaseBitMap() {
		super();
	}
	/**
	 * Constructor dando el BitMap
	 */
	public BaseBitMap(int newBitMap) {
		this();
		bitMap = newBitMap;
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	METODOS
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Dice si un bit (de numero 'idx') esta o no a uno
	 * @param idx numero de bit (desde 0 a 30)
	 */
	protected boolean getBit(final int idx) {
		// idx is passed to NumberUtils as 30-idx, so idx 0 maps to 30 and idx 30 maps to 0.
		// toString() and BaseStringBitMap rely on idx 0 being the first character of the string
		// form.
		return NumberUtils.getBit(bitMap,
								  31-idx-1);
	}
	/**
	 * Establece el bit 'idx' (si no lo estaba ya) a 1
	 * @param idx numero de bit (desde 0 a 30)
	 */
	protected void setBit(final int idx) {
		bitMap = NumberUtils.setBit(bitMap,
									31-idx-1);		
	}
	/**
	 * establece el bit 'idx' (si no lo estaba ya) a 0
	 * @param idx numero de bit (desde 0 a 30)
	 */
	protected void clearBit(final int idx) {
		bitMap = NumberUtils.clearBit(bitMap,
									  31-idx-1);
	}
	/**
	 * Compone un string con la info del mapa de bits
	 */
	public String composeDebugInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("Mapa de bits: " + bitMap + " : " + Integer.toBinaryString(bitMap) + "\r\n"); 		
		String currBitStr = "";
		// Each index is right-aligned to two characters: "  5" becomes " 5" and "  12" becomes
		// "12".
		for (int i=0; i<=30; i++) {
			currBitStr = "  " + i;
			sb.append(currBitStr.substring((currBitStr.length()-2)) + "|");
		}		
		sb.append("\r\n");
		for (int i=0; i<=30; i++) {
			currBitStr = (getBit(i)==true?" 1":" 0");
			sb.append(currBitStr.substring((currBitStr.length()-2)) + "|");
		}
		sb.append("\r\n");		
		return sb.toString();
	}
	/**
	 * Incorpora (OR) los bits activos de otro mapa de bits en este
	 * @param otherFlags otro mapa de bits
	 */
	public void incorporateBitMapInfo(final BaseBitMap otherFlags) {
		// OR only sets bits; a bit already set here is never cleared. A null otherFlags throws
		// NullPointerException.
		bitMap = (bitMap | otherFlags.getBitMap());
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	METODOS GET/SET
//////////////////////////////////////////////////////////////////////////////////////////
	public int getBitMap() {
		return bitMap;
	}
	/**
	 * Returns the previous value so callers can restore it.
	 */
	public int setBitMap(final int theBitMap) {
		int prevbitMap = bitMap;
		bitMap = theBitMap;
		return prevbitMap;
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	OTROS
//////////////////////////////////////////////////////////////////////////////////////////
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Always exactly 31 characters, with idx 0 first. BaseStringBitMap cuts its string view
		// from this.
		for (int i=0; i<=30; i++) {
			sb.append( (getBit(i)==true?"1":"0") );
		}
		return sb.toString();
	}
	public static void main(final String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			int testTimes = 1;
			for (int times=0; times < testTimes; times++) {
				// 32 digits parse only because the first one is '0'. A leading '1' would exceed
				// Integer.MAX_VALUE and parseInt would throw NumberFormatException.
				String strMap = "01100000100000000000000000000011";
				int map = Integer.parseInt(strMap,2);
				R01FLog.to("r01f.test").fine(Integer.toString(map));
				BaseBitMap bbm = new BaseBitMap(map);				
				R01FLog.to("r01f.test").fine(bbm.composeDebugInfo());
				R01FLog.to("r01f.test").fine("0 > " + bbm.getBit(0));
				R01FLog.to("r01f.test").fine("1 > " + bbm.getBit(1));
				R01FLog.to("r01f.test").fine("3 > " + bbm.getBit(2));
				R01FLog.to("r01f.test").fine("8 > " + bbm.getBit(8));
				R01FLog.to("r01f.test").fine("29> " + bbm.getBit(29));
				R01FLog.to("r01f.test").fine("30> " + bbm.getBit(30));
			}
			long t2 = System.currentTimeMillis();
			// Seconds use integer division, so 1999 ms prints as 1.
			R01FLog.to("r01f.test").fine("\r\n\r\n" + "Time Elapsed: " + (t2-t1)/1000 + "sg - " + (t2-t1) + "msg");			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
