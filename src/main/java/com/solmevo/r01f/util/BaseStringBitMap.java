package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;

import java.io.Serializable;

/**
 * Clase base para el tratamiento sencillo de mapas de bit de 4 bytes
 *
 */
public class BaseStringBitMap
	 extends BaseBitMap
	 implements Serializable {

//////////////////////////////////////////////////////////////////////////////////////////
// ATTRIBUTES
//////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 3905899957176162570L;

	/**
	 * Length of the string view returned by getBitMapString(). It is 0 after the empty
	 * constructor, which gives "" until a longer map is incorporated.
	 */
	private int _bitMapStringLength = 0;
//////////////////////////////////////////////////////////////////////////////////////////
// CONSTRUCTORS
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor vacio
	 */
	public BaseStringBitMap() {
		super();
		// _bitMapStringLength is still 0 here, so the string view stays empty.
		setBitMap(null);
	}
	/**
	 * Constructor dando el BitMap
	 * @throws NumberFormatException
	 */
	public BaseStringBitMap(final String newBitMap) throws NumberFormatException {
		super();
		// setBitMap runs before the length is set, so the previous string it computes is "". A
		// null map gives a 31-character view.
		setBitMap(newBitMap);
		_bitMapStringLength = (newBitMap==null ? 31 : newBitMap.length());
	}
// METODOS SET/GET DEL BITMAP COMO CADENA
	/**
	 * Establece el mapa de bits a partir de una cadena
	 * @param theBitMap
	 * @throws NumberFormatException
	 */
	public String setBitMap(final String theBitMap) throws NumberFormatException {
		String prevBitMapStr = getBitMapString();
		// The string is padded on the right so its first character lands on idx 0: "001" becomes
		// "001" followed by 28 zeros. Any character other than 0 or 1 makes parseInt throw
		// NumberFormatException.
		String fixedBitMap = StringUtils.rPadWithChar(theBitMap,'0',31);
		// The view length is not changed here. In main, "1111111" followed by setBitMap("001")
		// keeps length 7, so the view reads "0010000".
		super.setBitMap(Integer.parseInt(fixedBitMap,2));
		return prevBitMapStr;
	}
	/**
	 * Obtiene el mapa de bits como cadena de unos y ceros
	 */
	public String getBitMapString() {
		String bitMapStr = this.toString();
		// The view length must not exceed 31, the length of toString(); a longer one makes
		// substring throw StringIndexOutOfBoundsException.
		return bitMapStr.substring(0,_bitMapStringLength);
	}
//////////////////////////////////////////////////////////////////////////////////////////
//	METODOS
//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Incorpora (OR) los bits activos de otro mapa de bits en este, ampliando
	 * la longitud de la cadena si la del otro es mayor
	 * @param otherFlags otro mapa de bits
	 */
	public void incorporateBitMapInfo(final BaseStringBitMap otherFlags) {
		String otherFlagsStr = otherFlags.getBitMapString();
		// The length only grows: 7 combined with a 31-character map gives 31, and 31 combined with
		// 7 stays 31.
		if (otherFlagsStr.length() > _bitMapStringLength) _bitMapStringLength = otherFlagsStr.length();
		// This method overloads the base version and does not override it. An argument typed as
		// BaseBitMap reaches the base method and the length is not widened.
		super.incorporateBitMapInfo(otherFlags);
	}
//////////////////////////////////////////////////////////////////////////////////////////
// TEST
//////////////////////////////////////////////////////////////////////////////////////////
	public static void main(final String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			int testTimes = 1;
			for (int times=0; times < testTimes; times++) {
				// Null map: 31-character view with every bit 0.
				BaseStringBitMap bbm = new BaseStringBitMap(null);
				R01FLog.to("r01f.test").fine(bbm.composeDebugInfo());
				String map= "1111111";
				R01FLog.to("r01f.test").fine("\r\n\r\n\r\n>>>Establecer " + map);
				bbm = new BaseStringBitMap(map);				
				R01FLog.to("r01f.test").fine(bbm.composeDebugInfo());
				R01FLog.to("r01f.test").fine("0 >" + bbm.getBit(0));
				R01FLog.to("r01f.test").fine("1 >" + bbm.getBit(1));
				R01FLog.to("r01f.test").fine("2 >" + bbm.getBit(2));
				R01FLog.to("r01f.test").fine("30>" + bbm.getBit(30));
				
				String newMap = "001";
				// setBitMap returns the string as it was before the change.
				R01FLog.to("r01f.test").fine("\r\n\r\n\r\n>>> Cambiar de " + bbm.setBitMap(newMap) + " a " + newMap);
				R01FLog.to("r01f.test").fine(bbm.composeDebugInfo());
				R01FLog.to("r01f.test").fine("0 >" + bbm.getBit(0));
				R01FLog.to("r01f.test").fine("1 >" + bbm.getBit(1));
				R01FLog.to("r01f.test").fine("2 >" + bbm.getBit(2));
				R01FLog.to("r01f.test").fine("30>" + bbm.getBit(30));

				String otherMap = "1111111110000000000000000000001";
				R01FLog.to("r01f.test").fine("\r\n\r\n\r\n>>> Incorporar " + otherMap + " a " + bbm.getBitMapString());
				bbm.incorporateBitMapInfo(new BaseStringBitMap(otherMap));
				R01FLog.to("r01f.test").fine(bbm.composeDebugInfo());
				R01FLog.to("r01f.test").fine("0 >" + bbm.getBit(0));
				R01FLog.to("r01f.test").fine("1 >" + bbm.getBit(1));
				R01FLog.to("r01f.test").fine("2 >" + bbm.getBit(2));
				R01FLog.to("r01f.test").fine("30>" + bbm.getBit(30));
			}
			long t2 = System.currentTimeMillis();
			R01FLog.to("r01f.test").fine("\r\n\r\n" + "Time Elapsed: " + (t2-t1)/1000 + "sg - " + (t2-t1) + "msg");			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
