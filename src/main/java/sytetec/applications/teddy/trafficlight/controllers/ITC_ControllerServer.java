/*
 * Polls a controller over Telnet once a second from its own thread, keeping a session open while
 * the device has an address and an ITC port, and parses each reply into the colors, control,
 * failure and lamps modes of itcStatus. connect and simul512 are synchronized on this object, so a
 * login and a poll never run at the same time. Any failed connect or poll calls disconnect, which
 * sets the four modes to -1 and status to 7, and the next loop pass logs in again.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import art.library.model.devices.colors.controller.M.M_Controller;

public class ITC_ControllerServer extends Thread {

	private Telnet							telnet = null;
	private M_Controller					m_controller = null;

	public ITC_ControllerServer(M_Controller m_controller) {
		this.m_controller = m_controller;
	}

	// Both the polling thread and the connection panel log in, so a login and a poll never overlap.
	public synchronized boolean connect() {
		// Closes any earlier session and resets the status before a new one is opened.
		disconnect();
		try {
			telnet = new Telnet(m_controller.getDeviceInformation().address, m_controller.getDeviceInformation().portITC);
			telnet.connect();

			return true;
		} catch (Exception ex) {
			disconnect();
			return false;
		}
	}

	public void disconnect() {
		m_controller.getDeviceStatus().itcStatus.colorsMode = -1;
		m_controller.getDeviceStatus().itcStatus.controlMode = -1;
		m_controller.getDeviceStatus().itcStatus.failureMode = -1;
		m_controller.getDeviceStatus().itcStatus.lampsMode = -1;
		try {
			// The timestamp is only updated on the change into status 7, so repeated disconnects
			// while already down leave it as it was.
			if (m_controller.getDeviceStatus().itcStatus.status != 7) {
				m_controller.setLastTimestampStatusUpdate(System.currentTimeMillis());
			}
			m_controller.getDeviceStatus().itcStatus.status = 7;
			// telnet is null before the first connect; the exception is swallowed and telnet is
			// cleared anyway.
			telnet.disconnect();
		} catch (Exception ex) {}
			
		telnet = null;
	}

	public boolean isConnected() {
		return (telnet != null);
	}

	public void run() {
		while (!isInterrupted()) {
			if (m_controller != null) {
				if ((m_controller.getDeviceInformation().address != null) &&
					(m_controller.getDeviceInformation().portITC != 0)) {
					if (!isConnected()) {
						connect();
					}
				} else {
					disconnect();
				}
			} else {
				disconnect();
			}

			try {
				// Runs even when not connected: with telnet null, send throws, simul512 catches it
				// and disconnects, so the modes stay -1.
				simul512();
			} catch (Exception ex) {}

			try {
				sleep(1000);
			} catch (InterruptedException ex) {
				// The interrupt that stops this thread is kept, so the loop ends.
				interrupt();
			}
		}
	}

	public synchronized void simul512() {
		String data = "";
		try {
			// Sends the lines "delay" and "simul512", each ended by a newline, then the ESC
			// character (0x1b).
			telnet.send("delay" + '\n' + "simul512" + '\n' + (char) 0x1b);
			data = telnet.receive();

			// Each field runs from its start up to the next space, and each later field starts two
			// characters past the previous space. For "a:5 x2 y0 on", the indexes are 2, 3, 6 and
			// 9, giving 5, 2 and 0, and "on" at 10..12.
			int indice1 = data.indexOf(":") + 1;
			int indice2 = data.indexOf(" ", indice1 + 1);
			int indice3 = data.indexOf(" ", indice2 + 1);
			int indice4 = data.indexOf(" ", indice3 + 1);
			m_controller.getDeviceStatus().itcStatus.colorsMode = Integer.parseInt(data.substring(indice1, indice2));
			m_controller.getDeviceStatus().itcStatus.controlMode = Integer.parseInt(data.substring(indice2 + 2, indice3));
			m_controller.getDeviceStatus().itcStatus.failureMode = Integer.parseInt(data.substring(indice3 + 2, indice4));

			// Only an "on" or "of" prefix, in any case, sets lampsMode; other text leaves its
			// value unchanged.
			if (data.substring(indice4 + 1, indice4 + 3).equalsIgnoreCase("on")) {
				m_controller.getDeviceStatus().itcStatus.lampsMode = 1;
			}
			if (data.substring(indice4 + 1, indice4 + 3).equalsIgnoreCase("of")) {
				m_controller.getDeviceStatus().itcStatus.lampsMode = 0;
			}
		} catch (Exception ex) {
			// A reply too short for these substrings, or a non-numeric field, lands here and ends
			// the session.
			disconnect();
		}
	}


}
