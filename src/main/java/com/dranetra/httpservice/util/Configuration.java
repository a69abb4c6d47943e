/*
 * Holds key/value settings read from a named properties file. The constructor only stores the
 * name; getProperty returns null for every key until a subclass calls loadProperties to fill
 * props.
 */
package com.dranetra.httpservice.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration
{
	public static final String YES = "yes";

	public static final String NO = "no";

	protected Properties props;
	
	protected String confFileName;

	public Configuration( String fileName )
	{
		confFileName = fileName;
		props = new Properties();
	}

	public String getProperty( String key )
	{
		return props.getProperty( key );
	}

	protected void loadProperties() throws IOException
	{
		try ( FileInputStream fi = new FileInputStream( confFileName ) )
		{
			props.load( fi );
		}
	}

}
