/*
 * Runs a text login session over a plain socket. connect sends "noecho", a user name and a
 * password, adding each reply to one string. It succeeds when that string contains "opened" or
 * "abierto"; otherwise it waits for one more reply, then disconnects, prints the text and throws.
 * receive collects bytes until the device is silent: 10 seconds for the first byte, then 1 second
 * between bytes. send writes a command string as is.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import sytetec.applications.teddy.Shared;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Telnet extends Thread 
	{
	private String          address      = null;
	private int             port         = 0;
	private Socket          socket       = null;
	private InputStream     is           = null;
	private OutputStream    os           = null;
	
	//------------------------------------------------------------------------------------------
	public Telnet(String address, int port)
		{
		super();
		this.address = address;
		this.port = port;
		}

	//------------------------------------------------------------------------------------------
	public void connect() throws Exception
		{
		// Closes any earlier session first, which also adds the 500 ms pause in disconnect to
		// every connect.
		disconnect();

		// Connect..
		socket = new Socket(address, port);
		
		is = socket.getInputStream();
		os = socket.getOutputStream();

		// No echo (raw)..
		send("noecho\n");
		String answer = receive();

		// Send username..
		send("L2\n");

		answer += receive();

		// Send password..
		send("PASSWORD_PLACEHOLDER\n");
		
		// Read response..
		answer += receive();
		
		// Read response into english or spanish?
		if(answer.indexOf("opened") > 0){return;}
		// indexOf greater than 0 means a match at position 0 does not count as success.
		if(answer.indexOf("abierto") > 0){return;}
		
		// One more read gives the device another timeout window before the login is treated as
		// failed.
		answer += receive();
		// Read response into english or spanish?
		if(answer.indexOf("opened") > 0){return;}
		if(answer.indexOf("abierto") > 0){return;}
		
		// On failure the socket is closed before the collected text is printed and the exception
		// is thrown.
		disconnect();
		System.out.println(answer);
		throw new Exception(Shared.getMessage("Login error"));
		}

	//------------------------------------------------------------------------------------------
	public void disconnect()
		{
		// Espera respuesta último comando..
		try{sleep(500);}catch(InterruptedException e){Thread.currentThread().interrupt();}

		// Each close has its own try, so null fields from an unopened session are ignored.
		try{is.close();}    catch(Exception e){}
		try{os.close();}    catch(Exception e){}
		try{socket.close();}catch(Exception e){}
		
		is = null;
		os = null;
		socket = null;
		}
	
	//------------------------------------------------------------------------------------------
	public String receive(int timeout, int intraInterval)
		{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		try
			{
			// The first read waits up to timeout. After each byte the timeout becomes
			// intraInterval, so reading ends after that much silence or when the stream closes.
			// Any exception, including the timeout, returns what was collected so far, which may
			// be an empty string.
			socket.setSoTimeout(timeout);
			for(int dato = is.read();dato >= 0;dato = is.read()){socket.setSoTimeout(intraInterval);bos.write(dato);} 
			}
		catch(Exception e)
			{
			}
		
		// Bytes are decoded with the platform default charset.
		String result = new String(bos.toByteArray());
		try{bos.close();}catch(Exception e){}
		return result;
		}

	//------------------------------------------------------------------------------------------
	public String receive()
		{
		return receive(10000, 1000);
		}

	//------------------------------------------------------------------------------------------
	public void send(String command) throws Exception
		{
		// Requires connect to have set os; the string is encoded with the platform default
		// charset.
		os.write(command.getBytes());
		os.flush();
		}
	}
