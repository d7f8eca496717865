/*
 * Upload handler contract: a handler receives properties through setConfig, a call for each
 * parameter part and file part, and returns a target page. processDigester and finalizeDigester
 * also receive a file part.
 */
package com.solmevo.r01f.servlet.upload;

import java.util.Properties;

public interface PartDigester {
	public void setConfig(Properties props) throws PartDigesterException ;
	public void digestParamPart(ParamPart paramPart) throws PartDigesterException ;
	public void digestFilePart(FilePart filePart) throws PartDigesterException ;
	public String getTargetPage();
	public void processDigester(FilePart filePart) throws PartDigesterException ;
	
	public void finalizeDigester(FilePart filePart) throws PartDigesterException ;

}
