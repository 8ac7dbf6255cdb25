/*
 * Runs Configurador and SecureChannel against one device object that is started for the whole
 * class. The device answers SSH on getPort() and FTP on getFtpPort(), shows its files through
 * path() and its processes through pidof(). All tests share that device, the progress listener
 * with its message list, and Shared.configuration, whose SSH port is set to the device's port.
 * Several Configurador calls take only a host, with no port. The tests read results back from the
 * device's files and processes, or from the objects the calls fill in.
 */
package sytetec.applications.teddy.communications.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;
import standins.device.DeviceStandIn;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;
import sytetec.applications.teddy.trafficcounter.gui.TeddyTrafficCounterPanelProcess;
import sytetec.applications.teddy.trafficcounter.types.ConfigurationTrafficCounter;
import sytetec.applications.teddy.trafficcounter.types.StatusProcessETD;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

public class ConfiguradorTest
{
	/**
	 * Static, so one folder serves all tests and holds the device's own tree and its FTP folder.
	 */
	@TempDir
	static Path folder;

	private static DeviceStandIn device;
	/**
	 * Static and never cleared, so it holds the progress messages of every test that has run so
	 * far.
	 */
	private static final List<String> messages = new ArrayList<String>();
	private static final ProgressListener listener = new ProgressListener() {
		public void progress(String message, float value) {
			// Progress updates with an empty text carry only a value and are dropped.
			if (message.length() > 0)
				messages.add(message);
		}
	};

	@BeforeAll
	public static void start() throws Exception
	{
		device = new DeviceStandIn(folder.resolve("device"), 0, 0, "user", "secret", folder.resolve("ftp"));
		device.start();
		// Configuration is set globally so that code reading Shared.configuration finds the
		// device's SSH port.
		Shared.configuration = new Configuration();
		Shared.configuration.portSSH = device.getPort();
	}

	@AfterAll
	public static void stop() throws Exception
	{
		device.stop();
		// Cleared so that test classes run later do not see this configuration.
		Shared.configuration = null;
	}

	@Test
	public void statusIsReadIntoTheItcStatus() throws Exception
	{
		M_Controller controller = new M_Controller("");
		Configurador.statusInformation(controller, "127.0.0.1", device.getPort(), listener);
		assertEquals("2.4.1", controller.getDeviceStatus().itcStatus.versionNumber);
		assertEquals(4, controller.getDeviceStatus().itcStatus.threads);
		assertEquals(8412, controller.getDeviceStatus().itcStatus.vmPeak);
		// Only the time format is checked, because the execution time depends on when the check
		// runs.
		assertTrue(controller.getDeviceStatus().itcStatus.executionTime.matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(controller.getDeviceStatus().itcStatus.configuration.startsWith("[ CONTROLLER ]"));
		assertEquals("E12", controller.getDeviceStatus().itcStatus.lErrors.get(0).code);
		assertEquals(2, controller.getDeviceStatus().itcStatus.lLogErrors.size());
		assertEquals("Red lamp blown group 3", controller.getDeviceStatus().itcStatus.lLogLamps.get(0).description);
		assertEquals(1, controller.getDeviceStatus().itcStatus.lLogTemperatures.size());

		// The counter status comes back as a new object, while the controller status above is
		// written into the controller that was passed in.
		StatusProcessETD status = Configurador.getStatusETD("127.0.0.1", device.getPort(), listener);
		assertEquals("05/02/2024", status.versionDate);
		assertTrue(status.configuration.contains("[ ETD-LANE ]"));
		assertEquals(1, status.lLogMains.size());

		// Process > Reload of a counter fills every memory row
		TeddyTrafficCounterPanelProcess panel = new TeddyTrafficCounterPanelProcess("127.0.0.1");
		FlatTableInput table = (FlatTableInput) field(panel, "table1");
		((FlatButton) field(panel, "buttonReload")).doClick();
		// The table is filled after doClick returns, so the test waits for VmPTE, at most 100 ×
		// 100 ms, before reading VmLck.
		for (int i = 0; i < 100 && "".equals(table.getValue("VmPTE")); i++)
			Thread.sleep(100);
		assertEquals("0", table.getValue("VmLck"));
	}

	private static Object field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only at the runtime class itself, so the field has to be declared
		// in that class and not in a parent.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void counterConfigurationRoundTrip() throws Exception
	{
		// The counter configuration is read with no port argument, through the shared
		// configuration.
		ConfigurationTrafficCounter configuration = ConfigurationTrafficCounter.load(Configurador.getConfigurationETD("127.0.0.1"));
		assertEquals(2, configuration.lanes.size());
		configuration.general.algorithm_hiocc_k = 7;
		configuration.lanes.get(1).minutes_off_error = 600;
		// check() runs on the edited values before they are sent.
		configuration.check();
		Configurador.setConfigurationETD("127.0.0.1", configuration, listener);
		assertTrue(messages.contains("Configuration sent correctly"));

		ConfigurationTrafficCounter loaded = ConfigurationTrafficCounter.load(Configurador.getConfigurationETD("127.0.0.1"));
		assertEquals(7, loaded.general.algorithm_hiocc_k);
		assertEquals(600, loaded.lanes.get(1).minutes_off_error);
		// The speeds were not edited, so they have to come back exactly as they were.
		assertEquals("50,90,255", loaded.getSpeeds());
	}

	@Test
	public void firmwareLandsWhereMyFileSays(@TempDir Path local) throws Exception
	{
		// A few raw bytes, including 0 and 127, show that the upload copies bytes unchanged.
		File mbridge = Files.write(local.resolve("new.m-bridge"), new byte[] { 1, 2, 3, 0, 127 }).toFile();
		Configurador.upgrade("127.0.0.1", "", device.getPort(), "City", new MyFile(mbridge, "/home/sytetec/M/m-bridge", "m-bridge", true), listener);
		// The remote path given in MyFile is where the file ends up; the protocol name is written
		// to data/protocol.
		assertArrayEquals(Files.readAllBytes(mbridge.toPath()), Files.readAllBytes(device.path("/home/sytetec/M/m-bridge")));
		assertEquals("City", new String(Files.readAllBytes(device.path("/home/sytetec/M/data/protocol"))).trim());

		// No file chosen: the update fails and leaves the protocol as it was
		assertThrows(Exception.class, () -> Configurador.upgrade("127.0.0.1", "", device.getPort(), "Town", new MyFile(new File(""), "/home/sytetec/M/m-bridge", "m-bridge", true), listener));
		assertEquals("City", new String(Files.readAllBytes(device.path("/home/sytetec/M/data/protocol"))).trim());

		File etd = Files.write(local.resolve("new.sytetec-etd"), "counter firmware 2".getBytes()).toFile();
		// The counter upgrade goes over FTP to the device's FTP port, passed as a string together
		// with user and password.
		Configurador.upgradeToETD("English", "127.0.0.1", "", "127.0.0.1", "" + device.getFtpPort(), "user", "secret", new MyFile(etd, "/home/sytetec/ETD/sytetec-etd", "sytetec-etd", true), listener);
		assertArrayEquals(Files.readAllBytes(etd.toPath()), Files.readAllBytes(device.path("/home/sytetec/ETD/sytetec-etd")));

		Exception refused = assertThrows(Exception.class, () -> Configurador.upgradeToETD("English", "127.0.0.1", "", "127.0.0.1", "" + device.getFtpPort(), "user", "wrong", new MyFile(etd, "/home/sytetec/ETD/sytetec-etd", "sytetec-etd", true), listener));
		// A refused FTP login surfaces as an exception whose message starts with this text.
		assertTrue(refused.getMessage().startsWith("Error sending file"));
	}

	/**
	 * The steps depend on one another: conversion to M3, counter restart, downgrade to ITC, then
	 * conversion to M and reboot.
	 */
	@Test
	public void conversionsRestartsAndReboots() throws Exception
	{
		Configurador.upgradeToM_ITC3("127.0.0.1", "B-77", "Rtac", "English", listener);
		assertEquals("M3", new String(Files.readAllBytes(device.path("/home/sytetec/mode"))).trim());
		assertEquals("B-77", new String(Files.readAllBytes(device.path("/home/sytetec/M/data/backplane"))).trim());

		List<Integer> counter = device.pidof("sytetec-etd");
		Configurador.restarETD("127.0.0.1");
		// A restarted process gets a new pid, so the list differs, and only one instance is left
		// running.
		assertNotEquals(counter, device.pidof("sytetec-etd"));
		assertEquals(1, device.pidof("sytetec-etd").size());

		Configurador.downgradeToITC("127.0.0.1", device.getPort(), listener);
		assertEquals("ITC", new String(Files.readAllBytes(device.path("/home/sytetec/mode"))).trim());
		// Waits at most 5 s for itc to come up before checking that m-bridge has stopped.
		for (int i = 0; i < 50 && device.pidof("itc").isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(device.pidof("m-bridge").isEmpty());

		Configurador.upgradeToM("127.0.0.1", "", "Rmy", "English", listener);
		Configurador.reboot("127.0.0.1");
		// After the reboot m-bridge is started again; the test polls for at most 5 s.
		for (int i = 0; i < 50 && device.pidof("m-bridge").isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, device.pidof("m-bridge").size());
	}

	@Test
	public void shellAndScpShareOneSession() throws Exception
	{
		SecureChannel ssh = new SecureChannel("root", "<SSH_PASSWORD>", "127.0.0.1", device.getPort());
		try {
			// shell() returns the command's output without its trailing newline, while the scp
			// round trip below keeps the bytes exactly.
			assertEquals("2.4.1 12/03/2024", ssh.shell("cat /home/sytetec/M/version\n"));
			assertTrue(ssh.scpEnviar("B-12\n".getBytes(), "/home/sytetec/M/data/backplane"));
			assertEquals("B-12\n", new String(ssh.scpRecibir("/home/sytetec/M/data/backplane")));
			// The shell opened before the transfers goes on answering
			assertEquals("B-12", ssh.shell("cat /home/sytetec/M/data/backplane\n"));
			// A shell that ends without a prompt gives what it printed
			assertEquals("", ssh.shell("exit\n"));
		} finally {
			ssh.desconectar();
		}

		ssh = new SecureChannel("root", "<SSH_PASSWORD>", "127.0.0.1", device.getPort());
		// The listener is called from the channel's reading thread while the test thread reads the
		// list, so the list is synchronized.
		List<String> lines = Collections.synchronizedList(new ArrayList<String>());
		ssh.setSecureChannelListener(new SecureChannelListener() {
			public void newLine(String line) { lines.add(line); }
		});
		// shell() with no argument starts the reading thread, and shellCommand only writes; output
		// arrives line by line through newLine.
		ssh.shell();
		ssh.shellCommand("cat /home/sytetec/M/version\n");
		for (int i = 0; i < 50 && !lines.contains("2.4.1 12/03/2024"); i++)
			Thread.sleep(100);
		assertTrue(lines.contains("2.4.1 12/03/2024"));
		// The reading thread ends with the session
		ssh.desconectar();
		// SecureChannel is a thread; join waits at most one second for it to finish after the
		// disconnect.
		ssh.join(1000);
		assertFalse(ssh.isAlive());
	}

	@Test
	public void refusedLoginAndUnreachableDevice() throws Exception
	{
		// A device met before that shows another host key is refused before the password is sent
		AtomicInteger logins = new AtomicInteger();
		SshServer known = SshServer.setUpDefaultServer();
		known.setHost("127.0.0.1");
		known.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Every password is accepted, and each attempt increments the counter.
		known.setPasswordAuthenticator((user, password, session) -> logins.incrementAndGet() > 0);
		known.start();
		// The first connection records this server's host key for the host and port.
		SecureChannel ssh = new SecureChannel("root", "<SSH_PASSWORD>", "127.0.0.1", known.getPort());
		assertTrue(ssh.isConnected());
		ssh.desconectar();
		known.stop(true);
		SshServer other = SshServer.setUpDefaultServer();
		other.setHost("127.0.0.1");
		// Same host and port but a newly generated key, so the stored key no longer matches.
		other.setPort(known.getPort());
		other.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		other.setPasswordAuthenticator((user, password, session) -> logins.incrementAndGet() > 0);
		other.start();
		try {
			assertFalse(new SecureChannel("root", "<SSH_PASSWORD>", "127.0.0.1", other.getPort()).isConnected());
			// The count stays at 1, so no password was sent to the second server.
			assertEquals(1, logins.get());
		} finally {
			other.stop(true);
		}

		SshServer refusing = SshServer.setUpDefaultServer();
		refusing.setHost("127.0.0.1");
		refusing.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Every login is refused, which Configurador reports as "Connection error".
		refusing.setPasswordAuthenticator((user, password, session) -> false);
		refusing.start();
		try {
			assertEquals("Connection error", assertThrows(Exception.class, () -> Configurador.getStatusETD("127.0.0.1", refusing.getPort(), listener)).getMessage());
		} finally {
			refusing.stop(true);
		}

		int closed;
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		M_Controller controller = new M_Controller("");
		assertEquals("Connection error", assertThrows(Exception.class, () -> Configurador.statusInformation(controller, "127.0.0.1", closed, listener)).getMessage());
		// A failed connection leaves the controller status untouched.
		assertEquals(null, controller.getDeviceStatus().itcStatus.versionNumber);
	}
}
