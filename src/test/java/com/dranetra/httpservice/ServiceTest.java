package com.dranetra.httpservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceTest
{
	@BeforeClass
	public static void startGate() throws Exception
	{
		Thread gate = new Thread( () -> Service.main( new String[0] ));
		gate.setDaemon( true );
		gate.start();
		for ( int i = 0; ; i++ )
		{
			try
			{
				exchange( "-1", "1" );
				return;
			}
			catch ( IOException e )
			{
				if ( i == 100 ) throw e;
				Thread.sleep( 100 );
			}
		}
	}

	// sends one request, its body in the given parts with a pause between, and returns all the reply
	private static byte[] exchange( String uin, String command, byte[]... parts ) throws Exception
	{
		int length = 0;
		for ( byte[] part : parts ) length += part.length;
		try ( Socket socket = new Socket( "127.0.0.1", 80 ))
		{
			socket.setSoTimeout( 5000 );
			OutputStream out = socket.getOutputStream();
			out.write( ( "POST / HTTP/1.0\r\nuin: " + uin + "\r\nreq_cmd: " + command
					+ "\r\nContent-Length: " + length + "\r\n\r\n" ).getBytes( StandardCharsets.ISO_8859_1 ));
			for ( int i = 0; i < parts.length; i++ )
			{
				if ( i > 0 ) Thread.sleep( 300 );
				out.write( parts[i] );
				out.flush();
			}
			return socket.getInputStream().readAllBytes();
		}
	}

	private static void send( String uin, String data ) throws Exception
	{
		assertEquals( 204, status( exchange( uin, "2", data.getBytes( StandardCharsets.ISO_8859_1 ))));
	}

	private static int status( byte[] reply )
	{
		String text = new String( reply, StandardCharsets.ISO_8859_1 );
		return Integer.parseInt( text.substring( 9, 12 ));
	}

	private static byte[] body( byte[] reply )
	{
		String text = new String( reply, StandardCharsets.ISO_8859_1 );
		return Arrays.copyOfRange( reply, text.indexOf( "\r\n\r\n" ) + 4, reply.length );
	}

	private static void assertReceived( String uin, String data, int remain ) throws Exception
	{
		byte[] reply = exchange( uin, "1" );
		assertEquals( 200, status( reply ));
		String text = new String( reply, StandardCharsets.ISO_8859_1 ).toLowerCase();
		assertTrue( text.contains( "\r\ncontent-length: " + ( data.length() + 8 ) + "\r\n" ));
		DataInputStream in = new DataInputStream( new ByteArrayInputStream( body( reply )));
		assertEquals( remain, in.readInt() );
		byte[] record = new byte[in.readInt()];
		in.readFully( record );
		assertArrayEquals( data.getBytes( StandardCharsets.ISO_8859_1 ), record );
		assertEquals( -1, in.read() );
	}

	@Test
	public void eachUinGetsItsOwnRecordsOldestFirst() throws Exception
	{
		send( "101", "first" );
		send( "102", "other" );
		send( "101", "second\u0001\u00ff" );
		send( "101", "third one" );
		assertReceived( "101", "first", 2 );
		assertReceived( "101", "second\u0001\u00ff", 1 );
		assertReceived( "102", "other", 0 );
		assertReceived( "101", "third one", 0 );
	}

	@Test
	public void receiveOnEmptyQueueAnswers204WithNoBody() throws Exception
	{
		byte[] reply = exchange( "201", "1" );
		assertEquals( 204, status( reply ));
		assertEquals( 0, body( reply ).length );
	}

	@Test
	public void nonNumericUinAnswers204AndQueuesNothing() throws Exception
	{
		assertEquals( 204, status( exchange( "abc", "2" )));
		assertEquals( 204, status( exchange( "0", "1" )));
	}

	@Test
	public void unknownCommandGetsNoReply() throws Exception
	{
		assertEquals( 0, exchange( "301", "3" ).length );
	}

	@Test
	public void bodyInTwoWritesIsStoredWhole() throws Exception
	{
		byte[] reply = exchange( "401", "2", "split ".getBytes( StandardCharsets.ISO_8859_1 ),
				"record".getBytes( StandardCharsets.ISO_8859_1 ));
		assertEquals( 204, status( reply ));
		assertReceived( "401", "split record", 0 );
	}

	@Test
	public void startOnBusyPortReportsTheError() throws Exception
	{
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr( new PrintStream( err, true ));
		try
		{
			new Service().process();
		}
		finally
		{
			System.setErr( old );
		}
		assertTrue( err.toString().contains( "BindException" ));
	}
}
