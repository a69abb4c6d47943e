/*
 * Runs an HTTP relay that keeps byte records in one queue per uin: one client posts a record for a
 * uin and another later fetches the oldest one. process accepts connections on port 80 and hands
 * each socket to a RequestProcessor on its own thread. Each processor parses one request with the
 * shared HTTPParser and reads the uin, req_cmd and content-length headers. It then either appends
 * the request body to that uin's queue or takes the queue's head and returns it. Each connection
 * serves one request and is then closed.
 */
package com.dranetra.httpservice;

import com.dranetra.httpservice.server.http.HTTPParser;
import com.dranetra.httpservice.server.http.HTTPRequest;
import com.dranetra.httpservice.server.http.HTTPResponse;
import com.dranetra.httpservice.util.HTTPConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class Service
{
    /**
     * Header names read from each request; HTTPRequest lowercases names on both store and lookup,
     * so the client may send them in any case.
     */
    private static final String PEER_UIN_PROPERTY = "uin";
    private static final String REQUEST_COMMAND = "req_cmd";
    /**
     * req_cmd values: 1 takes the oldest record for the uin and 2 stores the request body as a new
     * record; any other number gets no reply.
     */
    private static final int CMD_RECEIVE = 1;
    private static final int CMD_SEND = 2;
        
	/**
	 * Maps an Integer uin to a Vector of byte[] records, oldest first; a queue is created on first
	 * access and stays in the table after it is emptied.
	 */
	private Hashtable storage;
	private HTTPParser parser;

	private boolean isClosed = false;

	public Service()
	{
		parser = new HTTPParser();
		storage = new Hashtable();
	}

	public void process()
	{
		ServerSocket serverSocket = null;
		try
		{
			serverSocket = new ServerSocket( 80 );

			while (!isClosed)
			{
				Socket socket = serverSocket.accept();
				// Each accepted socket gets its own thread, so a slow client does not hold up the
				// accept loop.
				new Thread( new RequestProcessor( socket )).start();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( serverSocket != null ) try { serverSocket.close(); } catch ( IOException e ) { }
		}
	}

	public static void main( String args[] )
	{
		System.out.println( "JRRA HTTPGate started .." );
		new Service().process();
	}

	private class RequestProcessor implements Runnable
	{
		private Socket socket;

		public RequestProcessor( Socket socket )
		{
			this.socket = socket;
		}

		/**
		 * Returns the live queue for uin, creating and registering an empty one if none exists;
		 * callers lock the returned Vector when several steps on it must happen together.
		 */
		private synchronized Vector getRecords( int uin )
		{
			// one lock for all connections, so two never make a list for the same uin
			synchronized ( storage )
			{
				Vector result = ( Vector ) storage.get( new Integer ( uin ));
				if ( result == null )
				{
					result = new Vector();
					storage.put( new Integer ( uin ), result );
				}
				return result;
			}
		}

		private synchronized void addRecord( int uin, byte[] record )
		{
			Vector records = getRecords( uin );
			records.add( record );
		}

		/**
		 * Vector.remove(Object) drops the first element equal to record; arrays compare by
		 * identity, so this removes exactly the array passed in.
		 */
		private synchronized void removeRecordFromRecords( Object record, Vector records )
		{
			records.remove( record );
		}

		public void run()
		{
			try
			{
                InputStream in = socket.getInputStream();
                // Parsing stops after the blank line that ends the headers, which leaves in
                // positioned at the body for CMD_SEND.
                HTTPRequest request = parser.getHTTPRequest( in );
                        
                String uinString = request.getHeaderValue( PEER_UIN_PROPERTY );
                String requestCommand = request.getHeaderValue( REQUEST_COMMAND );
                String bytesIn = request.getHeaderValue( HTTPConstants.CONTENT_LENGTH );
                
                InetAddress addr = socket.getInetAddress();
                int port = socket.getPort();
                System.out.print("\nAccepted connection:\nAddress: "+addr.getHostAddress()+":"+port+
                    "\nUin: " + uinString + "\ncommand: " + requestCommand );
                
                int uin = 0;
                int size = 0;
                int command = 0;

                // Integer.parseInt throws NumberFormatException on null as well as on bad text, so
                // a missing uin, req_cmd or content-length header lands in the catch below;
                // content-length is needed even for a receive.
                try
                {
                    uin = Integer.parseInt(uinString);
                    command = Integer.parseInt(requestCommand);
                    size = Integer.parseInt(bytesIn);
                    System.out.println(" ["+ ((command == CMD_RECEIVE) ? "receive" : 
                        (command == CMD_SEND) ? "send" : "unknown")+"]");
                    if (command == CMD_RECEIVE)
                    {
    					Vector records = getRecords( uin );
    					byte[] data = null;
    					int remain = 0;
    					// Holding the queue's lock across take, remove and size keeps two
    					// receivers from getting the same record and makes remain the count left
    					// after this one: from a queue of 3, data is the first record and remain
    					// is 2.
    					synchronized ( records )
    					{
    						if (records.size() > 0)
    						{
    							data = (byte[]) records.firstElement();
    							removeRecordFromRecords( data, records );
    							remain = records.size();
    							
                                System.out.println( "Sending to peer data: " + data.length + " bytes" );
                                printData(data);
    						}
    					}
    					// With an empty queue data stays null, and the reply is a 204 with no
    					// body.
    					writeResponse(data, remain);
                    }
                    else if ( command == CMD_SEND )
                    {
                        // A negative length would give a negative buffer size, so it is sent to
                        // the same catch as unparsable headers.
                        if ( size < 0 ) throw new NumberFormatException( bytesIn );
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        // Reads are capped at 4096 bytes, so size 10000 takes reads of up to 4096,
                        // 4096 and 1808 bytes; size 0 gives an empty buffer, skips the loop and
                        // stores an empty record.
                        byte[] buffer = new byte[Math.min( size, 4096 )];
                        // the body may arrive in several parts
                        int total = 0;
                        while ( total < size )
                        {
                            int count = in.read(buffer, 0, Math.min( buffer.length, size - total ));
                            // If the stream ends early, the shorter body is still stored.
                            if ( count < 0 ) break;
                            body.write( buffer, 0, count );
                            total += count;
                        }
                        byte[] data = body.toByteArray();
    		            addRecord( uin, data );

                        System.out.println( "Sending to gate data: " + data.length + " bytes" );
                        printData(data);
                            
                        writeResponse(null, 0);
                    }
                    else
                    {
                        // No response is written here; the socket is simply closed in finally.
                        System.out.println("Unknown command receved: "+command);
                    }
                }
                catch ( NumberFormatException e )
                {
                    // Bad input still gets a 204 reply before the connection closes.
                    writeResponse(null, 0);
                    System.out.println("\ninvalid uin, requestCommand or size");
                }
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			finally
			{
				try { socket.close(); } catch ( IOException e ) { }
			}
		}

		private void printData( byte[] data )
		{
			for ( int i = 0; i < data.length; i++ )
			{
				// Bytes are signed, so values 128 to 255 are negative and print as '*', the same
				// as control bytes.
				System.out.print( data[i] >= 32 ? (char) data[i] : '*' );
			}
			System.out.println();
		}

		private void writeResponse( byte[] data, int remain ) throws IOException
		{
			DataOutputStream out = null;
			try
			{
				out = new DataOutputStream ( socket.getOutputStream() );
				// 204 No Content when there is no record, otherwise 200.
				int code = data != null ? HTTPConstants.OK_RESPONSE_CODE : 204;
				HTTPResponse response = new HTTPResponse( HTTPConstants.SERVER_VERSION,
						code, "" );
				response.setHeaderValue( HTTPConstants.CONTENT_TYPE, HTTPConstants.REPLY_MIME_TYPE );
				response.setHeaderValue( HTTPConstants.CONTENT_LENGTH, String.valueOf(
						data != null ? data.length + 8 : 0 ));
				response.setHeaderValue( HTTPConstants.SERVER, HTTPConstants.SERVER_NAME );

				// The head is written as text through a PrintWriter with the platform default
				// charset and flushed before the binary body, so it reaches the stream first.
				PrintWriter pw = new PrintWriter ( out );
				pw.print( response.toString() );
				pw.flush();
				pw = null;

				// body: remaining record count, data length, data
				if ( data != null )
				{
					// DataOutputStream writes each int as 4 bytes, big-endian.
					out.writeInt( remain );
					out.writeInt( data.length );
					out.write( data );
					out.flush();
				}
			}
			finally
			{
				// Closing the socket's output stream also closes the socket; run's finally then
				// closes it again.
				if ( out != null ) out.close();
				out = null;
			}
		}
	}

}
