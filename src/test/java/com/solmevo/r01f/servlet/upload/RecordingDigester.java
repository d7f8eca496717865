/*
 * Test digester that records each call the upload servlet makes as one line in a shared list,
 * which the tests read and clear. After the upload it sends the browser to /ok.html.
 */
package com.solmevo.r01f.servlet.upload;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Digester de las pruebas: anota lo que recibe y redirige a /ok.html
 */
public class RecordingDigester extends BaseDigester implements PartDigester {
	/**
	 * Copy-on-write because servlet threads add to the list while the test thread reads it.
	 */
	public static final List<String> events = new CopyOnWriteArrayList<>();

	public void setConfig(Properties props) { events.add("config " + props.getProperty("appCode") + " " + props.getProperty("extra")); }
	public void digestParamPart(ParamPart p) { events.add("param " + p.getName() + "=" + p.getStringValue()); }
	public void digestFilePart(FilePart f) throws PartDigesterException {
		// The whole file part is buffered so its content can appear in the event, and an
		// IOException is turned into PartDigesterException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			f.writeTo(out);
		} catch (java.io.IOException e) {
			throw new PartDigesterException(e.toString());
		}
		events.add("file " + f.getName() + " " + f.getFileName() + " " + f.getContentType() + " " + out);
	}
	public void finalizeDigester(FilePart f) { events.add("finalize " + f.getFileName()); }
	public String getTargetPage() { return "/ok.html"; }
}
