package sytetec.applications.teddy.trafficlight.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.Teddy;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standins.controller.ControllerStandIn;

/** Configuration transfer and the ITC port through Teddy's own controller classes against the controller stand-in. */
class ControllerStandInTest {

	/**
	 * Set by start and used by stop and by every test.
	 */
	private ControllerStandIn standIn;
	private int portM, portITC, portLogger;

	private void start(boolean crc) throws Exception {
		int[] ports = new int[3];
		for (int i = 0; i < 3; i++)
			try (ServerSocket socket = new ServerSocket(0)) { ports[i] = socket.getLocalPort(); }
		portM = ports[0];
		portITC = ports[1];
		portLogger = ports[2];
		standIn = new ControllerStandIn(null, crc);
		standIn.start(portM, portITC, portLogger);
	}

	/**
	 * Teddy.useCRC is static, so it is reset here to keep one test's CRC setting from reaching
	 * another.
	 */
	@AfterEach
	void stop() throws Exception {
		standIn.stop();
		Teddy.useCRC = false;
	}

	/**
	 * Builds two subcontrollers, three traffic groups, one logical detector, and one plan on
	 * subcontroller 1 with phase 1 at a maximum time of 20.
	 */
	private static M_ControllerConfiguration configuration() {
		M_ControllerConfiguration configuration = new M_ControllerConfiguration();
		configuration.propietary.configurationCode = "1234";
		configuration.propietary.controllerNumber = "7";
		configuration.addSubcontroller();
		configuration.addSubcontroller();
		configuration.addTrafficGroup();
		configuration.addTrafficGroup();
		configuration.addTrafficGroup();
		configuration.addLogicalDetector();
		configuration.getSubcontroller(1).addSytetecPlan();
		ALUVISA_Phase phase = new ALUVISA_Phase();
		phase.number = 1;
		phase.maximumTime = 20;
		configuration.getSubcontroller(1).listPlan.get(0).lphase.add(phase);
		return configuration;
	}

	@Test
	void sendsAndDownloadsTheConfigurationWithAndWithoutCRC() throws Exception {
		for (boolean crc : new boolean[] { false, true }) {
			start(crc);
			Teddy.useCRC = crc;
			M_ControllerConfiguration sent = M_ControllerReader.load(configuration());
			sent.propietary.controllerNumber = crc ? "8" : "9";
			M_ControllerConfiguration read;
			if (crc) {
				try (Socket socket = new Socket("127.0.0.1", portM)) {
					M_ControllerComunicator comunicator = new M_ControllerComunicator(socket);
					comunicator.writeAllTables(sent);
					read = comunicator.readAllTables();
				}
			} else {
				new M_ControllerComunicator("127.0.0.1", portM, 2).writeAllTables(sent);
				read = new M_ControllerComunicator("127.0.0.1", portM, 2).readAllTables();
			}
			// Serialization.equals compares the whole configuration. The count of 2 confirms both
			// subcontrollers came back.
			assertTrue(Serialization.equals(sent, read), "CRC " + crc);
			assertEquals(2, read.lsubcontroller.size());
			// Stopping here lets the next pass start on fresh ports.
			stop();
		}
	}

	@Test
	void aGivenSocketIsKeptWithoutCRC() throws Exception {
		start(false);
		try (Socket socket = new Socket("127.0.0.1", portM)) {
			assertEquals(0, new M_ControllerComunicator(socket).readAllTables().lsubcontroller.size());
			assertFalse(socket.isClosed());
		}
	}

	@Test
	void itcPortLogsInReadsTheStateAndSwitchesFlashingAndLamps() throws Exception {
		start(false);
		M_Controller controller = new M_Controller("");
		controller.getDeviceInformation().address = "127.0.0.1";
		controller.getDeviceInformation().portITC = portITC;
		// The server is a thread. Once started it polls the controller and writes the colours and
		// lamps modes into the controller's status, where polled reads them.
		ITC_ControllerServer server = new ITC_ControllerServer(controller);
		// The window's polling thread logs in too while Connect does
		server.start();
		assertTrue(server.connect());
		assertEquals("2 1", polled(controller, "2 1"));

		// After flashon and off, the values the polling thread reads must go from "2 1" to "1 0".
		Telnet telnet = new Telnet("127.0.0.1", portITC);
		telnet.connect();
		telnet.send("flashon\n");
		telnet.send("off\n");
		telnet.receive();
		telnet.disconnect();
		assertEquals("1 0", polled(controller, "1 0"));
		// The thread must end within 5 s of the interrupt. disconnect runs only after that.
		server.interrupt();
		server.join(5000);
		assertFalse(server.isAlive());
		server.disconnect();
	}

	/** Colours and lamps mode as the polling thread reads them, once they are the ones expected or after 15 s. */
	private static String polled(M_Controller controller, String expected) throws Exception {
		String modes = null;
		// Up to 150 reads 100 ms apart. The last value is returned even if it never matched, so
		// assertEquals shows what was actually read.
		for (int i = 0; i < 150 && !expected.equals(modes); i++) {
			Thread.sleep(100);
			modes = controller.getDeviceStatus().itcStatus.colorsMode + " " + controller.getDeviceStatus().itcStatus.lampsMode;
		}
		return modes;
	}

	@Test
	void refusedLoginLeavesTheItcPortClosed() throws Exception {
		start(true);
		M_Controller controller = new M_Controller("");
		controller.getDeviceInformation().address = "127.0.0.1";
		controller.getDeviceInformation().portITC = portITC;
		assertFalse(new ITC_ControllerServer(controller).connect());
	}
}
