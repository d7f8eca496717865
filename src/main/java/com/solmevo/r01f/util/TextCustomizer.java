package com.solmevo.r01f.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Customiza un texto "plantilla":
 * <ul>
 * 		<li>Los bloques &lt;!--#if{$variable$=='valor'} ... #endif--&gt; se resuelven: si la variable tiene
 * 			ese valor queda el contenido del bloque (sin el comentario); si no, se elimina el bloque entero
 * 			salvo que se indique keepNotMatchingIfs, en cuyo caso se deja tal cual</li>
 * 		<li>Las variables $[variable]$ se sustituyen por su valor (las que no tienen valor se dejan)</li>
 * </ul>
 */
public class TextCustomizer {
	private static final Pattern IF_PATTERN = Pattern.compile("<!--#if\\{(.*?)\\}(.*?)#endif-->",Pattern.DOTALL);
	private static final Pattern CONDITION_PATTERN = Pattern.compile("\\s*\\$([^$]+)\\$\\s*==\\s*'([^']*)'\\s*");
	private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\[([^\\]]*)\\]\\$");

	private boolean _keepNotMatchingIfs = false;

	public void setKeepNotMatchingIfs(final boolean keepNotMatchingIfs) {
		_keepNotMatchingIfs = keepNotMatchingIfs;
	}
	/**
	 * Customiza el texto leido del reader con los valores de las variables
	 * @param reader el texto plantilla (se cierra)
	 * @param vars las variables
	 * @return el texto customizado
	 */
	public String customize(final Reader reader, final Properties vars) throws IOException {
		StringBuffer text = new StringBuffer();
		BufferedReader br = new BufferedReader(reader);
		try {
			char[] buf = new char[4096]; int len;
			while ((len = br.read(buf)) != -1) text.append(buf, 0, len);
		} finally {
			br.close();
		}
		// 1.- Bloques if
		StringBuffer sb = new StringBuffer();
		Matcher ifMatcher = IF_PATTERN.matcher(text);
		while (ifMatcher.find()) {
			Matcher cond = CONDITION_PATTERN.matcher(ifMatcher.group(1));
			boolean matches = cond.matches() && cond.group(2).equals(vars.getProperty(cond.group(1)));
			String replacement = matches ? ifMatcher.group(2) : (_keepNotMatchingIfs ? ifMatcher.group() : "");
			ifMatcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		ifMatcher.appendTail(sb);
		// 2.- Variables
		StringBuffer out = new StringBuffer();
		Matcher varMatcher = VARIABLE_PATTERN.matcher(sb);
		while (varMatcher.find()) {
			String value = vars.getProperty(varMatcher.group(1));
			varMatcher.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : varMatcher.group()));
		}
		varMatcher.appendTail(out);
		return out.toString();
	}
	/**
	 * Compone un texto con las variables y sus valores (una por linea, ordenadas por nombre)
	 */
	public String composeVarsDebugInfo(final Properties vars) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = new TreeMap(vars).entrySet().iterator(); it.hasNext(); ) {
			java.util.Map.Entry me = (java.util.Map.Entry)it.next();
			sb.append('\t').append(me.getKey()).append(" = ").append(me.getValue()).append("\r\n");
		}
		return sb.toString();
	}
}
