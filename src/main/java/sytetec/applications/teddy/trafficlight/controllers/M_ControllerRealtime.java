/*
 * Runs a polling thread that keeps a TCP connection to the controller's M port and refreshes the
 * shared M_Controller model in three tiers. Every second it reads the plan, presence detectors,
 * group status and time; every 5 seconds it reads subcontroller state and alarms; every 60 seconds
 * it reads the counting detectors. Each query goes through read, which sends one command and
 * returns the reply as an M_Message; M_ProtocolAnalyser then writes the decoded values into the
 * model. Any exception drops the connection and marks the controller offline, and a later pass
 * reconnects. close() sets a flag that ends the loop, and run then closes the socket.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolAnalyser;
import sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolConstructor;

import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerStatusSubcontroller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeSubcontroller;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class M_ControllerRealtime extends Thread 
	{
	/**
	 * Address and port are copied once in the constructor, so a later change to the device
	 * information only takes effect in a new instance.
	 */
	private String          address      = null;
	private int             port         = 0;
	/**
	 * A null socket means there is no connection; run uses this to pick its pause and connect uses
	 * it to open a new connection.
	 */
	private Socket          socket       = null;
	private InputStream     is           = null;
	private OutputStream    os           = null;
	private M_Controller m_controller = null;
	/**
	 * Volatile so that a close() call from another thread is seen by the loop in run.
	 */
	private volatile boolean salir       = false;

	//------------------------------------------------------------------------------------------
	public M_ControllerRealtime(M_Controller m_controller)
		{
		  super();
  		this.address = m_controller.getDeviceInformation().address;
  		this.port = m_controller.getDeviceInformation().portM;
  		this.m_controller = m_controller;
		}

	//------------------------------------------------------------------------------------------
	public void close()
	  {
		// Only sets the flag; the loop sees it after the current pass and pause, and run closes
		// the connection on the way out.
		salir = true;
		}
	
	//------------------------------------------------------------------------------------------
	public void run()
		{
		// last query (1000, 5000 and 60000 milisecond)..
		long lastQuery1Second  = 0;
		// Starting at 0 makes every tier due on the first pass, because the current time minus 0
		// exceeds each interval.
		long lastQuery5Second  = 0;
		long lastQuery60Second = 0;

		while(!isInterrupted() && !salir)
			{
			try
				{
				// Opens a socket only when none is held. Socket.isConnected stays true after a
				// connection has been made, so a broken link is only noticed when a read or write
				// fails and disconnect sets the socket to null.
				connect();
				//------------------------------------------------------------------------------
				// Urgent information (program, detectors, output status, time).
				//------------------------------------------------------------------------------
				if(System.currentTimeMillis() - lastQuery1Second >= 1000)
					{
					// On the first call with no realtime subcontrollers, this call creates them
					// instead of reading plans.
					getCurrentPlan();
					getCurrentPresenceDetectors();
					getCurrentStatusGroups();
					getCurrentTime();

					// The timestamp is taken after the queries, so the interval runs from the end
					// of the previous pass. If the four queries take 200 ms, they start again
					// about 1200 ms after the previous start.
					lastQuery1Second = System.currentTimeMillis();
					// Reached only if all four queries succeed, because a failing query throws to
					// the catch below. Only then are the offline and invalid alarms cleared.
					online();
					}
				
				//------------------------------------------------------------------------------
				// Periodic information (subcontroller state and alarms)
				//------------------------------------------------------------------------------
				if(System.currentTimeMillis() - lastQuery5Second >= 5000)
					{
					getCurrentSubcontrollersState();
					
					// The analyser's return value is treated as a bit mask. For example, 0x05
					// fetches blown-lamp and incompatibility alarms and clears the damaged-group
					// fields.
					int result = getAlarms();
					if((result & 0x01) != 0){getBlownLampAlarms();} else {clearBlownLampsGroupAlarms();}
					if((result & 0x02) != 0){getDamagedGroupAlarms();}else {clearDamagedGroupAlarms();}
					if((result & 0x04) != 0){getIncompatibilityAlarms();}else{clearIncompatibilityGroupAlarms();}
					
					lastQuery5Second = System.currentTimeMillis();
					online();
					}
				
				//--------------------------------------------------------------------------------
				// Statistics (counting detectors)
				//--------------------------------------------------------------------------------
				if(System.currentTimeMillis() - lastQuery60Second >= 60000)
					{
					getCurrentCountingDetectors();

					lastQuery60Second = System.currentTimeMillis();
					
					online();
					}
				}
			catch(Exception e)
				{
				// Any failure in connect or in a query closes the connection. The timestamp of the
				// tier that failed is not updated, so that tier runs again on the first pass after
				// reconnecting.
				disconnect();
				}

			// Retries a failed connection once a second; while connected, passes run every 50 ms
			// and each tier checks its own interval.
			// An interrupt during the pause is kept, so the loop ends.
			if(socket == null){try{sleep(1000);}catch(InterruptedException e){interrupt();}}
			else              {try{sleep(50);}  catch(InterruptedException e){interrupt();}}
			}
		
		// Closes the last connection and marks the controller offline when the loop ends through
		// close() or an interrupt.
		disconnect();
		}
	
	//------------------------------------------------------------------------------------------
	private void connect() throws Exception
		{
		try
			{
			if(socket == null || socket.isConnected() == false)
				{
				socket = new Socket(address, port);

				// With this 3000 ms read timeout, a read that waits longer throws, which drops the
				// connection in run.
				socket.setSoTimeout(3000);
				
				is = socket.getInputStream();
				os = socket.getOutputStream();
				
				// Discards any bytes already waiting, so that the first reply read belongs to the
				// first command sent.
				is.skip(is.available());
				}
			}
		catch(Exception e)
			{
			// Clears the partly opened socket and streams before rethrowing, so the next attempt
			// starts from a null socket.
			disconnect();
			throw e;
			}
		}
	
	//------------------------------------------------------------------------------------------
	private void disconnect()
		{
		// Set offline..
		offline();

		// Each close has its own try, so a null field or a failed close does not stop the others;
		// this lets disconnect run even when nothing is open.
		try{is.close();}    catch(Exception e){}
		try{os.close();}    catch(Exception e){}
		try{socket.close();}catch(Exception e){}
		
		is = null;
		os = null;
		// Setting the socket to null makes run wait 1 second and makes connect open a new socket.
		socket = null;
		}
	
	//------------------------------------------------------------------------------------------
	// Lee el plan en ejecución. 
	private void getCurrentPlan() throws Exception
		{
		// Sin subcontroladores..
		if(m_controller.getDeviceRealtime().lsubcontroller.size() == 0){createRealtimeSubcontrollers();}
		else
			{
			// Get plan..
			for(M_ControllerRealtimeSubcontroller m_controllerRealtimeSubcontroller:m_controller.getDeviceRealtime().lsubcontroller)
				{
				// Request plan status..
			  byte[]    command  = M_ProtocolConstructor.getCurrentPlan(m_controllerRealtimeSubcontroller.number);
				// Reads one plan per subcontroller, in list order, over the same connection.
				M_Message response = read(command);

				M_ProtocolAnalyser.analyseCurrentPlanResponse(m_controllerRealtimeSubcontroller, response, m_controllerRealtimeSubcontroller.number);
				}
			}
		}
	//------------------------------------------------------------------------------------------
	// Lee el estado de las alarmas.
	private int getAlarms() throws Exception
		{
		// Request alarms status..
	  byte[]    command  = M_ProtocolConstructor.getAlarms(0); // El subcontrolador es 0.
		M_Message response = read(command);
		
		// Subcontroller 0 is used for the controller-wide alarm query.
		return M_ProtocolAnalyser.analyseAlarmsResponse(this.m_controller, response, 0); // El subcontrolador es 0.
		}

	//------------------------------------------------------------------------------------------
	// Lee el estado de las lámparas fundidas. 
	private void getBlownLampAlarms() throws Exception
		{
		// Request blown lamps status. The subcontroller number is 0.
	  byte[]    command  = M_ProtocolConstructor.getBlownLampsAlarms(0);
		M_Message response = read(command);
		M_ProtocolAnalyser.analyseBlownLampsAlarmsResponse(this.m_controller, response, 0); // El subcontrolador es 0.
		}

	//------------------------------------------------------------------------------------------
	// Lee el estado de las alarmas por grupo dañado.
	private void getDamagedGroupAlarms() throws Exception
		{
		// Request alarms status..
	  byte[]     command  = M_ProtocolConstructor.getDamagedGroupAlarms(0); // El subcontrolador es 0.
		M_Message response = read(command);
		M_ProtocolAnalyser.analyseDamagedGroupAlarmsResponse(this.m_controller, response, 0); // El subcontrolador es 0.
		}

	//------------------------------------------------------------------------------------------
	// Lee las alarmas de incompatibilidades.
	private void getIncompatibilityAlarms() throws Exception
		{
		// Request alarms status..
	  byte[]     command  = M_ProtocolConstructor.getIncompatibilityAlarms(0); // El subcontrolador es 0.
		M_Message response = read(command);
		M_ProtocolAnalyser.analyseIncompatibilityAlarmsResponse(this.m_controller, response, 0); // El subcontrolador es 0.
		}

	//------------------------------------------------------------------------------------------
	// Lee la información de tiempo.
	private void getCurrentTime() throws Exception
		{
		// Request current time..
	  byte[]     command  = M_ProtocolConstructor.getCurrentTime(0); // El subcontrolador es 0.
		M_Message response = read(command);
		M_ProtocolAnalyser.analyseCurrentTimeResponse(this.m_controller, response, 0); // El subcontrolador es 0.
		}

	//------------------------------------------------------------------------------------------
	// Lee el estado actual de todos los grupos.
	private void getCurrentStatusGroups() throws Exception
		{
		// Request groups status..
	  byte[]     command  = M_ProtocolConstructor.getCurrentStatusGroups(0); // El subcontrolador es 0.
		M_Message response = read(command);
		M_ProtocolAnalyser.analyseCurrentStatusGroupsResponse(this.m_controller, response, 0); // El subcontrolador es 0.
		}

	//------------------------------------------------------------------------------------------
	// Lee todos los estados de los subcontroladores.
	private void getCurrentSubcontrollersState() throws Exception
		{
		// Sin subcontroladores..
		if(m_controller.getDeviceStatus().lsubcontroller.size() == 0){createStatusSubcontrollers();}
		else
			{
			// Get status..
			for(M_ControllerStatusSubcontroller m_controllerStatusSubcontroller:m_controller.getDeviceStatus().lsubcontroller)
				{
				// Request subcontroller state..
			  byte[]    command  = M_ProtocolConstructor.getCurrentState(m_controllerStatusSubcontroller.number);
				// Same pattern as getCurrentPlan, but over the status subcontroller list, which
				// createStatusSubcontrollers fills once.
				M_Message response = read(command);
				
				M_ProtocolAnalyser.analyseCurrentStateResponse(m_controllerStatusSubcontroller, response, m_controllerStatusSubcontroller.number);
				}
			}
		}

	//------------------------------------------------------------------------------------------
	// Lee el estado actual de los detectores de ocupación.
	private void getCurrentPresenceDetectors() throws Exception
		{
		// Request presence detectors state..
	  byte[]    command  = M_ProtocolConstructor.getCurrentPresenceDetectors(0); // El subcontrolador es 0.
		M_Message response = read(command);
		
		M_ProtocolAnalyser.analyseCurrentPresenceDetectorsResponse(this.m_controller, response, 0);
		}

	//------------------------------------------------------------------------------------------
	// Lee el estado de los detectores de cuenta.
	private void getCurrentCountingDetectors() throws Exception
		{
		// Request counting detectors state..
	  byte[]    command  = M_ProtocolConstructor.getCurrentCountingDetectors(0); // El subcontrolador es 0.
	  M_Message response = read(command);
		M_ProtocolAnalyser.analyseCurrentCountingDetectorsResponse(this.m_controller, response, 0);
		}

	//------------------------------------------------------------------------------------------
	private void createStatusSubcontrollers() throws Exception
		{
		// Probes subcontroller numbers 1 to 4 in order and adds each one that answers. The first
		// failure sets i to 5, which ends the loop: if 1 and 2 answer and 3 fails, the list holds
		// 1 and 2 and 4 is never asked. The exception is swallowed, so the connection is kept; if
		// number 1 fails, the list stays empty and probing is tried again on the next 5-second
		// pass.
		for(int i = 1;i <= 4;i++)try
			{
			M_ControllerStatusSubcontroller m_controllerSubcontroller = new M_ControllerStatusSubcontroller();
			m_controllerSubcontroller.number = i;

		  byte[]     command  = M_ProtocolConstructor.getCurrentState(i);
			M_Message response = read(command);
		
			M_ProtocolAnalyser.analyseCurrentStateResponse(m_controllerSubcontroller, response, i);

			m_controller.getDeviceStatus().lsubcontroller.add(m_controllerSubcontroller);
			}
		  catch(Exception e){i = 5;}
		}

	//------------------------------------------------------------------------------------------
	private void createRealtimeSubcontrollers() throws Exception
		{
		// Probes like createStatusSubcontrollers but sends plan requests; it fills the realtime
		// list and stops at the first number that fails.
		for(int i = 1;i <= 4;i++)try
			{
			M_ControllerRealtimeSubcontroller m_controllerRealtimeSubcontroller = new M_ControllerRealtimeSubcontroller();
			m_controllerRealtimeSubcontroller.number = i;

		  byte[]     command  = M_ProtocolConstructor.getCurrentPlan(i);
			M_Message response = read(command);
			
			M_ProtocolAnalyser.analyseCurrentPlanResponse(m_controllerRealtimeSubcontroller, response, i);

			m_controller.getDeviceRealtime().lsubcontroller.add(m_controllerRealtimeSubcontroller);
			}
		catch(Exception e){i = 5;}
		}

	//------------------------------------------------------------------------------------------
	private void clearBlownLampsGroupAlarms()
		{
		// Runs when the alarm mask has no blown-lamp bit, so values left from an earlier alarm are
		// reset to 0 for every group.
		for(M_ControllerStatusGroup m_controllerStatusGroup:m_controller.getDeviceStatus().lgroup)
			{
			m_controllerStatusGroup.redOutputBlown    = 0;
			m_controllerStatusGroup.yellowOutputBlown = 0;
			m_controllerStatusGroup.greenOutputBlown  = 0;
			}
		}
	
	//------------------------------------------------------------------------------------------
	private void clearDamagedGroupAlarms()
		{
		for(M_ControllerStatusGroup m_controllerStatusGroup:m_controller.getDeviceStatus().lgroup)
			{
			m_controllerStatusGroup.redOutputDamaged = 0;
			m_controllerStatusGroup.yellowOutputDamaged = 0;
			m_controllerStatusGroup.greenOutputDamaged = 0;
			}
		}
	
	//------------------------------------------------------------------------------------------
	private void clearIncompatibilityGroupAlarms()
		{
		for(M_ControllerStatusGroup m_controllerStatusGroup:m_controller.getDeviceStatus().lgroup)
			{
			// Empties the incompatibility list of each group when the mask has no incompatibility
			// bit.
			m_controllerStatusGroup.lincompatibility.clear();
			}
		}
	
	//------------------------------------------------------------------------------------------
	private void offline()
		{
		// The alarm is stamped with the current time on each call. Each failed reconnect passes
		// through disconnect, so during an outage the stamp moves forward about once a second.
		m_controller.setAlarm("alarm_offline", System.currentTimeMillis());
		m_controller.getDeviceStatus().detectorsRealtime = 0;
		m_controller.getDeviceStatus().groupsRealtime    = 0;
		}

	//------------------------------------------------------------------------------------------
	private void online()
		{
		// A value of 0 clears each alarm; this is called after each tier that completes.
		m_controller.setAlarm("alarm_offline", 0L);
		m_controller.setAlarm("alarm_invalid", 0L);

		m_controller.getDeviceStatus().detectorsRealtime = 1;
		m_controller.getDeviceStatus().groupsRealtime    = 1;
		}

	//------------------------------------------------------------------------------------------
	private M_Message read(byte[] command) throws Exception
		{
		// Pairs one command with one reply and does not retry; any exception reaches the caller,
		// which in run leads to disconnect.
		try
			{
			// Send data..
			send(command);

			return receive();
			}
		catch(Exception e)
			{
			throw e;
			}
		}

	//------------------------------------------------------------------------------------------
	private void send(byte[] command) throws Exception
		{
		// Requires a connected socket; before connect, or after disconnect, this throws.
		socket.getOutputStream().write(command);
		socket.getOutputStream().flush();
		}

	//------------------------------------------------------------------------------------------
	private M_Message receive() throws Exception
		{
		int     apuntador = 0;
		int     res       = 0;
		byte[]  trama     = null;
		int     longitud  = 0;

		try
			{
			// Zero bytes are skipped with a 10 ms pause each. A read that waits past the 3-second
			// socket timeout throws, and the exception is passed on.
			while((res = is.read()) == 0){sleep(10);}
			
			// A result of -1 means the peer closed the stream; this skips parsing and leads to the
			// timeout exception below.
			if(res != -1)
				{
				// ACK, NACK or a byte from 0x30 to 0x3F counts as a one-byte answer. The stream is
				// then read up to STX; if the stream ends or a read fails first, the one-byte
				// message is returned. If STX arrives, the one-byte answer is dropped and the
				// frame that follows is parsed instead.
				if(res == M_ProtocolAnalyser.ACK || res == M_ProtocolAnalyser.NACK || (res >= 0x30 && res <= 0x3F))
					{
					// 1 byte answer..
					M_Message message = new M_Message();
					message.setData(new int[]{res});

					try{while(res != M_ProtocolAnalyser.STX){res = is.read(); if(res == -1){return message;}}}
					 catch(Exception e){return message;}
					}
				
				// The frame starts with the current byte and is stored up to and including the
				// first byte equal to ETX. For example, STX 01 02 ETX gives a 4-byte message.
				apuntador = 0;
				trama = new byte[4096];

				trama[apuntador] = (byte) res;
				apuntador++;

				while(res != M_ProtocolAnalyser.ETX)
					{
					res = is.read();
					// If the stream ends before ETX, res stays -1 and the partial frame is
					// reported as a timeout below.
					if(res == -1){break;}
					// Frames are limited to the 4096-byte buffer; a longer frame throws.
					if(apuntador >= trama.length){throw new Exception("Frame too long");}
					trama[apuntador] = (byte) res;
					apuntador++;
					}

				longitud = apuntador;
				} 
			}
		catch(Exception e)
			{
			throw e;
			}
			
		if(res == -1){throw new Exception(Shared.getMessage("Timeout Error"));}
		else          {
			            // The frame is copied into an array of the exact length, so
			            // M_Message.length() matches the bytes received.
			            byte[] resultado = new byte[longitud];
			            System.arraycopy(trama, 0, resultado, 0, longitud);

			            M_Message message = new M_Message();
			            message.setData(resultado);
			            return message;
		              }
		}
	}
