/*
 * Drives TeddyTrafficCounterPanelConfiguration against a DeviceStandIn reached over SSH on the
 * port stored in Shared.configuration. The device's configuration.ini is edited on disk, the
 * private receive action fills the form, and a checkbox click changes one value. The private send
 * action then writes the file back. The finally block stops the device and sets
 * Shared.configuration to null, so later tests do not inherit either.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.device.DeviceStandIn;
import sytetec.applications.teddy.configuration.Configuration;
import sytetec.applications.teddy.Shared;

public class TeddyTrafficCounterPanelConfigurationDeviceTest
{
	/**
	 * Receive fills the form from the device, a user edit goes to the configuration, and Send
	 * writes it back to the device.
	 */
	@Test
	public void formReceivesAndSendsTheDeviceConfiguration(@TempDir Path folder) throws Exception
	{
		DeviceStandIn device = new DeviceStandIn(folder.resolve("device"), 0, 0, "user", "secret", folder.resolve("ftp"));
		device.start();
		Shared.configuration = new Configuration();
		Shared.configuration.portSSH = device.getPort();
		try {
			Path file = device.path("/home/sytetec/ETD/configuration.ini");
			// Changes connections from 50 to 12 and adds algorithm keys after the NTP line, so
			// each checked field has a value set here.
			Files.write(file, new String(Files.readAllBytes(file)).replace("connections = 50", "connections = 12")
					.replace("ntp_active = 1", "ntp_active = 1\nalgorithm_type = 1\nalgorithm_hiocc_k = 7").getBytes());

			TeddyTrafficCounterPanelConfiguration panel = new TeddyTrafficCounterPanelConfiguration("127.0.0.1");
			// Receive counts as done once the Lanes field reads 2.
			run(panel, "receive", () -> "2".equals("" + panel.table2.getValue("Lanes")));
			assertEquals("12", panel.table1.getValue("TCP connections"));
			assertEquals("Hiocc", panel.table1.getValue("Type"));
			assertEquals("7", panel.table1.getValue("Hiocc filter constant"));
			assertEquals("32", panel.table2.getValue("Number"));
			assertEquals(true, panel.table2.getValue("NTP active"));

			((JCheckBox) panel.table2.getComponentValue("NTP active")).doClick();
			run(panel, "send", () -> {
				try {
					return new String(Files.readAllBytes(file)).contains("ntp_active = 0");
				} catch (Exception e) {
					return false;
				}
			});
			String sent = new String(Files.readAllBytes(file));
			assertTrue(sent.contains("connections = 12") && sent.contains("algorithm_type = 1") && sent.contains("algorithm_hiocc_k = 7"));
		} finally {
			device.stop();
			Shared.configuration = null;
		}
	}

	private static void run(TeddyTrafficCounterPanelConfiguration panel, String action, java.util.function.BooleanSupplier done) throws Exception
	{
		// Reflection reaches the private no-argument action by its name.
		Method method = TeddyTrafficCounterPanelConfiguration.class.getDeclaredMethod(action);
		method.setAccessible(true);
		method.invoke(panel);
		// Polls done every 100 ms for up to 10 s, then waits 300 ms more before the final check,
		// which fails with the action name as its message.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		assertTrue(done.getAsBoolean(), action);
	}
}
