package com.solmevo.r01f.util;

/**
 * Utilidades de tratamiento de numeros
 * Los bits se numeran desde el menos significativo (posicion 0)
 */
public abstract class NumberUtils {
	/**
	 * Dice si el bit de la posicion indicada esta a uno
	 */
	public static boolean getBit(final int number, final int pos) {
		return (number & (1 << pos)) != 0;
	}
	/**
	 * Pone a uno el bit de la posicion indicada
	 */
	public static int setBit(final int number, final int pos) {
		return number | (1 << pos);
	}
	/**
	 * Pone a cero el bit de la posicion indicada
	 */
	public static int clearBit(final int number, final int pos) {
		return number & ~(1 << pos);
	}
}
