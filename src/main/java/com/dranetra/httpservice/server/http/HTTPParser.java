/*
 * Reads an HTTP request head from a raw byte stream. The request line is split into method, URL
 * and protocol, and each following line up to the first empty one becomes a header on an
 * HTTPRequest. Bytes are read one at a time, so nothing past the head is consumed and the caller
 * can read the body from the same stream.
 */
package com.dranetra.httpservice.server.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Parser for HTTP messages, it provides methods for
 * extracting properties from HTTP requests received
 * by the server.
 *
 */
public final class HTTPParser
{
    private static final String HEADER_NAME_DELIMETER = ":";

    public HTTPRequest getHTTPRequest( InputStream in ) throws IOException
    {
        HTTPRequest request = parseRequestString( in );
        parseHeaders( in, request );
        return request;
    }

    private HTTPRequest parseRequestString( InputStream in ) throws IOException
    {
        String line = readLine( in ); 
        StringTokenizer st = new StringTokenizer ( line );
        // The request line needs three whitespace-separated tokens; with fewer, nextToken throws
        // NoSuchElementException.
        String method = st.nextToken();
        String url = st.nextToken();
        String protocol = st.nextToken();
        return new HTTPRequest( method, url, protocol );
    }

    private void parseHeaders( InputStream in, HTTPRequest request ) throws IOException
    {
        String line = null;
        while ( (line = readLine( in )) != null )
        {
            if ( line.equals( "" ) ) break;
            StringTokenizer st = new StringTokenizer ( line, HEADER_NAME_DELIMETER, true );
            String headerName = st.nextToken().trim();
            st.nextToken(); // delimeter pass
            // nextToken("") switches to no delimiters, so the rest of the line, colons included,
            // becomes the value: "Host: a:80" gives name Host and value a:80.
            String headerValue = st.nextToken("").trim();
            request.setHeaderValue( headerName, headerValue );
        }
    }

    private String readLine( InputStream in ) throws IOException
    {
        byte line[] = new byte[500];
        int pos = 0;
        boolean found = false;
        boolean doubleByteSymbol = false;
        while ( !found )
        {
            int oneByte = in.read();
            // The CR byte is stored like any other; when LF follows, pos-- drops it, so the line
            // is returned without its CRLF.
            if ( oneByte == 13 ) doubleByteSymbol = true;
            else if ( doubleByteSymbol && oneByte == 10 )
            {
                found = true;
                pos--;
                break;
            }
            else if ( oneByte == -1 )
            {
                // At end of stream the bytes read so far are returned, or an empty string if none,
                // which parseHeaders treats as the end of the headers.
                found = true;
                break;
            }
			if ( pos >= line.length )
			{
				// The buffer starts at 500 bytes and grows by 10 each time it fills.
				byte newLine[] = new byte[line.length + 10];
				System.arraycopy ( line, 0, newLine, 0, line.length );
				line = newLine;
			}
            line[pos++] = (byte) oneByte;
        }
        return found ? new String(line, 0, pos) : null;
    }
}
