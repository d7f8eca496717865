/*
 * Queues the txt request parameter; when the parameter is absent the result is null, so nothing is
 * queued.
 */
package com.solmevo.r01f.servlet.serializer;

import javax.servlet.http.HttpServletRequest;

public class SerializerTestServlet
	 extends AbstractSerializerServlet {
	private static final long serialVersionUID = 6144251774143936259L;
	
	protected Object getObjectToProcess(final HttpServletRequest req) {
		return req.getParameter("txt");
	}
	
}
