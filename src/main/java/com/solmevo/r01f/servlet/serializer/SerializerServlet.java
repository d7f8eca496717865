/*
 * Pushes the txt request parameter onto a TestExecQueue that init creates with limits 0 and 1.
 * service first lets HttpServlet dispatch to the empty doGet and doPost, then pushes the
 * parameter, which is null when txt is absent.
 */
package com.solmevo.r01f.servlet.serializer;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.process.AbstractExecQueue;
import com.solmevo.r01f.process.TestExecQueue;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SerializerServlet
	 extends HttpServlet {
	private static final long serialVersionUID = -7454624230409776788L;
	
	private AbstractExecQueue _execQueue = null;
	

	public void init() {
		R01FLog.to("r01f.servlet").info("....... Inicializando la cola de ejecuci\u00f3n......");
		// Created once in init; every request shares this queue.
		_execQueue = new TestExecQueue(0,1);
	}
	
	public void destroy() { 
	}
		
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Dispatches by HTTP method first. For GET and POST this reaches the empty handlers below;
		// other methods get HttpServlet's default handling before the push.
		super.service(req,res);
		String txt = req.getParameter("txt");
		_execQueue.push(txt);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {

	}
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		
	}
	
	public String getServletInfo() {
		return "Un servlet cachondo...";
	}
	
	
	
}
