/*
 * Builds the text of an HTTP response head. toString gives the status line, one "name: value" line
 * per header and the blank line that ends the head, each ended with CRLF. Header names are stored
 * lowercased.
 */
package com.dranetra.httpservice.server.http;

import java.util.Enumeration;
import java.util.Properties;

public final class HTTPResponse
{
	private String httpVersion;
	private int statusCode;
	private String reasonPhrase;
	private Properties headers;

	public static final String CRLF = "\r\n";

	public HTTPResponse( String httpVersion, int statusCode, String reasonPhrase )
	{
		headers = new Properties();
		this.httpVersion = httpVersion; 
		this.statusCode = statusCode; 
		this.reasonPhrase = reasonPhrase; 
	}

	public void setHeaderValue( String name, String value )
	{
		headers.setProperty( name.toLowerCase(), value );
	}

	public String getHeaderValue( String name )
	{
		return headers.getProperty( name.toLowerCase() );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( httpVersion );
		sb.append( " " );
		sb.append( statusCode );
		sb.append( " " );
		// With an empty reason phrase the status line ends in a space, as in "HTTP/1.0 204 ".
		sb.append( reasonPhrase );
		sb.append( CRLF );

		// Properties does not define an enumeration order, so the header lines may come out in any
		// order.
		for(Enumeration enu = headers.propertyNames(); enu.hasMoreElements();) 
		{
			String name = (String) enu.nextElement(); 
			String value = headers.getProperty(name); 
			sb.append(name);
			sb.append(": ");
			sb.append(value);
			sb.append(CRLF);
		}
		sb.append(CRLF);
		return sb.toString();
	}
}
