/*
 * Gives digesters empty processDigester and finalizeDigester hooks, so subclasses override only
 * what they need.
 */
package com.solmevo.r01f.servlet.upload;

public abstract class BaseDigester {
	
	public void processDigester(FilePart filePart) throws PartDigesterException { }
	
	public void finalizeDigester(FilePart filePart) throws PartDigesterException { }
}
