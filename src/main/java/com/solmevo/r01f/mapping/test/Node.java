package com.solmevo.r01f.mapping.test;

/**
 * Nodo de contenido al que se pasa el XML de mapping.test.Test
 */
public class Node {
}
