/*
 * Runs a thread that checks once a second whether a plain socket to the controller's M port should
 * be open. It opens the socket when an address and a non-zero port are set, and closes it when the
 * controller or either setting is missing. Nothing here reads or writes on the socket; it is
 * exposed as a public field. connected is set only after a successful connect and is cleared by
 * every disconnect.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import art.library.model.devices.colors.controller.M.M_Controller;

import java.net.Socket;

public class M_ServerController extends Thread 
	{
	public  Socket          socket       = null;
	private M_Controller m_controller = null;
	private volatile boolean salir       = false;
	private boolean         connected    = false;

	//------------------------------------------------------------------------------------------
	public M_ServerController(M_Controller m_controller)
		{
		super();
		this.m_controller = m_controller;
		}

	//------------------------------------------------------------------------------------------
	public void connect()
		{
		// Closes any previous socket first, so a new connect never leaves an old socket open.
		disconnect();
		try
			{
			// Conecta..
			socket = new Socket(this.m_controller.getDeviceInformation().address, this.m_controller.getDeviceInformation().portM);
			connected = true;
			}
		catch(Exception e)
			{
			// On failure the trace is printed and the state is reset, so the next pass of run
			// tries again.
			e.printStackTrace();
			disconnect();
			socket = null;
			}
		}
	
	//------------------------------------------------------------------------------------------
	public void disconnect()
		{
		// The close is wrapped in a try, so calling this with a null socket is harmless.
		try{socket.close();}catch(Exception e){}
		socket = null;
		connected = false;
		}
	
	//------------------------------------------------------------------------------------------
	public boolean isConnected()
		{
		return connected;
		}
	
	//------------------------------------------------------------------------------------------
	public void close()
		{
		salir = true;
		}
	
	//------------------------------------------------------------------------------------------
	public void run()
		{
		while(!isInterrupted() && !salir)
			{
			// Datos incorrectos..
			if(m_controller == null)
				{
				disconnect();
				}
			else if(m_controller.getDeviceInformation().address == null || m_controller.getDeviceInformation().portM == 0)
				{
				disconnect();
				}
			else if(isConnected() == false)
				{
				connect();
				}

			// The pause also sets the retry interval: a failed connect is tried again about once a
			// second.
			try{sleep(1000);}catch(InterruptedException e){interrupt();}
			}
		// The socket of the last connection is closed when the loop ends.
		disconnect();
		}
	}
