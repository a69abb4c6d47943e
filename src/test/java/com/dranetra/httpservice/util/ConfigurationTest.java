/*
 * Checks that Configuration loads a properties file from a path: a temporary file is written and
 * loaded, then two keys must resolve and an absent key must come back null.
 */
package com.dranetra.httpservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsPropertiesFromFile() throws Exception
	{
		File file = folder.newFile( "gate.properties" );
		// The lines use '=' and ':' separators with surrounding spaces, and the test expects both
		// forms to parse.
		Files.write( file.toPath(), "port = 80\nlog: yes\n".getBytes( "ISO-8859-1" ));
		Configuration configuration = new Configuration( file.getPath() );
		configuration.loadProperties();
		assertEquals( "80", configuration.getProperty( "port" ));
		assertEquals( Configuration.YES, configuration.getProperty( "log" ));
		assertNull( configuration.getProperty( "missing" ));
	}
}
