/*
 * Runs ten live request checks in a fixed order against fixed addresses, mixing HTTP and HTTPS,
 * GET and POST, and proxy and direct, through HttpRequest and HttpsRequest. Each check builds a
 * request, may add proxy credentials, sets the timeout, sends the request and passes the response
 * stream to _doLog. _doLog prints one success line and drains the body. Every check catches and
 * prints its own exceptions, so a failure in one does not stop the checks after it. The JSSE debug
 * property set by the first HTTPS proxy check stays set for all later checks in the same run.
 */
package com.solmevo.r01f.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Test1 
{
	///////////////////////////////////////////////////////////////////////////////////////////////
    //				MAIN
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static void main(String[] argv) {
    		// urlHttp, urlHttps and urlHttps2 are used with the proxy and the two NoProxy
    		// addresses directly; the two HTTPS proxy addresses are the ones the headers call
    		// trusted and not trusted.
    		String urlHttp = "http://www.manycomics.com";
    		String urlHttpNoProxy = "http://www.paygate.example/p12dWar/TestValidacionCuentas.jsp";
    		String urlHttps = "https://net.kutxa.net";
    		String urlHttps2 = "https://portal.townhall.example";
    		String urlHttpsNoProxy = "https://www.paygate.example/p12dWar/TestValidacionCuentas.jsp";
    		// Shared by every proxy check; the user and password are applied only when both are
    		// non-null.
    		String proxyHost = "10.254.128.41";
    		String proxyPort = "8080";    				
     		String proxyUser = "proxyuser";
     		String proxyPwd = "PROXY_PASSWORD";
                    
            // Each header is printed before its call, so the _doLog line or stack trace that
            // follows can be matched to its case.
            System.out.println(">>>>> HTTPS TRUSTED PROXY POST");
            _test_HTTPS_Proxy_POST(urlHttps,proxyHost,proxyPort,proxyUser,proxyPwd);
            System.out.println(">>>>> HTTPS NO TRUSTED PROXY POST");
            _test_HTTPS_Proxy_POST(urlHttps2,proxyHost,proxyPort,proxyUser,proxyPwd);
            System.out.println(">>>>> HTTPS NO PROXY POST");
            _test_HTTPS_NOProxy_POST(urlHttpsNoProxy);
            System.out.println(">>>>> HTTP NO PROXY GET");
            _test_HTTP_NOProxy_GET(urlHttpNoProxy);
            System.out.println(">>>>> HTTPS NO PROXY GET");
            _test_HTTPS_NOProxy_GET(urlHttpsNoProxy);
            System.out.println(">>>>> HTTP PROXY GET");
            _test_HTTP_Proxy_GET(urlHttp,proxyHost,proxyPort,proxyUser,proxyPwd);
            System.out.println(">>>>> HTTPS TRUSTED PROXY GET");
            _test_HTTPS_Proxy_GET(urlHttps,proxyHost,proxyPort,proxyUser,proxyPwd);
            System.out.println(">>>>> HTTPS NO TRUSTED PROXY GET");
            _test_HTTPS_Proxy_GET(urlHttps2,proxyHost,proxyPort,proxyUser,proxyPwd);
            System.out.println(">>>>> HTTP NO PROXY POST");
            _test_HTTP_NOProxy_POST(urlHttpNoProxy);
            System.out.println(">>>>> HTTP PROXY POST");
            _test_HTTP_Proxy_POST(urlHttp,proxyHost,proxyPort,proxyUser,proxyPwd);
     }


    private static void _test_HTTP_NOProxy_GET(final String url)
    {						    	
    	try {
    		HttpRequest req = new HttpRequest(url);
    		// The same timeout is used in every case.
    		req.setTimeout(200000);
    		InputStream is = req.sendUsingGet();    	
    		_doLog("HTTP NO PROXY",url,is);
    	} catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }  
    private static void _test_HTTPS_NOProxy_GET(final String url)
    {						

	    	 try {
	    		HttpsRequest req = new HttpsRequest(url,null,null);
		    	req.setTimeout(200000);	
		    	// A null stream from sendUsingGet is not ignored: _doLog throws IOException for
		    	// it, which ends up in the catch below.
		    	InputStream is = req.sendUsingGet();   	
		    	_doLog("HTTPS NO PROXY",url,is);
	    	} catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}

    }
    
    private static void _test_HTTP_Proxy_GET(final String url,final String proxyHost,final String proxyPort,final String proxyUser, final String proxyPwd)
    {						


	    	try {
	    		HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);	
		    	// Credentials are set only when both parts are given; a lone user or password is
		    	// dropped without notice.
		    	if (proxyUser!= null && proxyPwd != null){
		    		req.setProxyAuthorization(proxyUser, proxyPwd);
		    	}
		    	req.setTimeout(200000);
		    	InputStream is = req.sendUsingGet();
		    	_doLog("HTTP PROXY",url,is);
	    	}catch (Exception ex){
	    		ex.printStackTrace();
	    	}		
    	
    }    
    
    private static void _test_HTTPS_Proxy_GET(final String url,final String proxyHost,final String proxyPort,final String proxyUser, final String proxyPwd)
    {						


    	try {
    		// javax.net.debug=all turns on full JSSE debug tracing; being a system property, it
    		// remains set for every later check in this JVM.
    		System.setProperty("javax.net.debug","all");
    		
    		// Here setTimeout is called before the credentials, the reverse of the HTTP proxy GET
    		// check; both happen before the request is sent.
    		HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);	
    		req.setTimeout(200000);
    		if (proxyUser!= null && proxyPwd != null){
	    		req.setProxyAuthorization(proxyUser, proxyPwd);
	    	}
	    	
	    	InputStream is = req.sendUsingGet();
	    	_doLog("HTTPS PROXY",url,is);
    	} catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}    		
    		
    	
    	
    }
        
    private static void _test_HTTP_NOProxy_POST(final String url)
    {						    	
    	try {
    		HttpRequest req = new HttpRequest(url);
    		req.setTimeout(200000);
    		InputStream is = req.sendUsingPost();    
    		
    		_doLog("HTTP NO PROXY",url,is);
    		
    	} catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}    		
    	
    	
    }
    
    private static void _test_HTTPS_NOProxy_POST(final String url)
    {						    	
    	
    	try {
    		HttpsRequest req = new HttpsRequest(url,null,null);
    		req.setTimeout(200000);
    		InputStream is = req.sendUsingPost();
    		_doLog("HTTPS NO PROXY",url,is);
    		
    	} catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}    		
    	
    }   
    private static void _test_HTTP_Proxy_POST(final String url,final String proxyHost,final String proxyPort,final String proxyUser, final String proxyPwd)
    {						

    	try {
    		HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
    		if (proxyUser!= null && proxyPwd != null){
    			req.setProxyAuthorization(proxyUser, proxyPwd);
    		}
    		req.setTimeout(200000);
    		InputStream is = req.sendUsingPost();   
    		_doLog("HTTP PROXY",url,is);
    	} catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}    		
    	
    }    
    
    private static void _test_HTTPS_Proxy_POST(final String url,final String proxyHost,final String proxyPort,final String proxyUser, final String proxyPwd)
    {						


    	try {
    		System.setProperty("javax.net.debug","all");
    		HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);	
    		req.setTimeout(200000);
    		if (proxyUser!= null && proxyPwd != null){
	    		req.setProxyAuthorization(proxyUser, proxyPwd);
	    	}
	    	InputStream is = req.sendUsingPost();
	    	_doLog("HTTPS PROXY",url,is);
		    	
    	} catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}    		
    	
    	
    	
    }   
    
    /**
     * llamada is only a label, printed ahead of the url.
     */
    private static void _doLog(final String llamada,final String url, final InputStream is) throws IOException
    {						

    	// A null stream becomes an IOException, which each caller's catch prints as a stack trace.
    	if (is==null)
    	{
    		throw new IOException("InputStream null!!!");
    	}
    	// InputStreamReader without a charset decodes with the platform default; the decoded text
    	// is never used, only consumed.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	String inputLine = null;

        // Printed before any line is read, so it confirms only that a stream was obtained; a read
        // failure afterwards still reaches the caller's catch.
        System.out.println(llamada + ": " + url + ": " + "Connection OK");
        // Se consume la respuesta completa sin mostrarla
        try {
        while ((inputLine = reader.readLine()) != null){
        }
        } finally {
        // Closing the reader also closes the stream it wraps, also when a read fails.
        reader.close();    	
        }
    	
    }    
    
}
