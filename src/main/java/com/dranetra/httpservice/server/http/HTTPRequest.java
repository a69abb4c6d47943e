/*
 * Holds one parsed request. Method, URL and protocol go into the same Properties table as the
 * headers under fixed keys. Header names are lowercased on both set and get, so lookups ignore
 * case. A separate table holds parameters, keyed exactly as given.
 */
package com.dranetra.httpservice.server.http;

import java.util.Properties;

public final class HTTPRequest
{
	public static final String METHOD = "method";
	public static final String URL = "url";
	public static final String PROTOCOL = "protocol";
		
	private Properties headers;
	private Properties parameters;
	
	public HTTPRequest( String _method, String _url, String _protocol )
	{ 
		headers = new Properties();
		parameters = new Properties();
		// These share the headers table, so getHeaderValue("url") returns the URL, and a header
		// with one of these names replaces the stored value.
		headers.put( METHOD, _method );	
		headers.put( URL, _url );	
		headers.put( PROTOCOL, _protocol );
	}
	
	public String getMethod()
	{
		return headers.getProperty( METHOD );
	}
	
	public String getURL()
	{
		return headers.getProperty( URL );
	}
	
	public String getProtocol()
	{
		return headers.getProperty( PROTOCOL );
	}
	
	public void setHeaderValue( String name, String value )
	{
		headers.setProperty( name.toLowerCase(), value );
	}
	
	public String getHeaderValue( String name )
	{
		return headers.getProperty( name.toLowerCase() );
	}

	public String getParameterValue( String name )
	{
		return parameters.getProperty( name );
	}

	public void setParameterValue( String name, String value )
	{
		parameters.setProperty( name, value );
	}

	public String toString()
	{
		String result = "";
		result += "Method: " + this.getMethod();
		result += "\nURL: " + this.getURL();
		result += "\nProtocol: " + this.getProtocol();
		result += "\nHeaders:\n" + headers;
		result += "\nParameters:\n" + parameters;
		return result;
	}
}
