/*
 * Tests M_ControllerRealtime against a fake controller served on a free local port. The fake
 * answers each request frame it receives with a fixed reply taken from REPLIES. The test starts
 * serve on a daemon thread, points the controller model's portM at the server and starts the
 * real-time thread. It then waits until the model shows detectorsRealtime equal to 1 and at least
 * one counting entry, or until 10 s pass. Plans, phases, time, presence, groups, alarms and
 * counting are then checked against the replies. The server socket closes when the try ends, and
 * the real-time thread is closed in finally, so neither outlives the test.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.model.devices.colors.controller.M.M_Controller;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The real-time thread asks a controller for its state and fills the model from the replies.
 */
public class M_ControllerRealtimeTest
{
	/** Replies by (address << 8 | command); subcontroller 2 answers with a broken frame, so it is absent. */
	private static final Map<Integer, int[]> REPLIES = new HashMap<Integer, int[]>();

	static
	{
		// Each key is the request's byte 1 shifted into the high byte, OR'd with byte 2, both with
		// bit 7 masked off as serve does: a request starting 0x02, 0x81, 0x91 looks up 0x111.
		REPLIES.put(0x111, new int[]{0x02, 0x81, 0x91, 0x83, 0x8A, 0x80, 0x80, 0x82, 0x82, 0x90, 0x81, 0x03});
		REPLIES.put(0x211, new int[]{0x01, 0x03});
		REPLIES.put(0x114, new int[]{0x02, 0x81, 0x94, 0x81, 0x88, 0x82, 0x81, 0x03});
		REPLIES.put(0x214, new int[]{0x01, 0x03});
		REPLIES.put(0x012, new int[]{0x02, 0x80, 0x92, 0x83, 0x8C, 0x9E, 0x85, 0x8F, 0x86, 0x98, 0x03});
		REPLIES.put(0x030, new int[]{0x02, 0x80, 0xB0, 0x81, 0x84, 0x80, 0x03});
		REPLIES.put(0x039, new int[]{0x02, 0x80, 0xB9, 0xD9, 0x83, 0x03});
		REPLIES.put(0x034, new int[]{0x02, 0x80, 0xB4, 0x93, 0x80, 0x80, 0x81, 0x03});
		REPLIES.put(0x035, new int[]{0x02, 0x80, 0xB5, 0x82, 0x81, 0x03});
		REPLIES.put(0x036, new int[]{0x02, 0x80, 0xB6, 0x03});
		REPLIES.put(0x037, new int[]{0x02, 0x80, 0xB7, 0x81, 0x82, 0x03});
		REPLIES.put(0x032, new int[]{0x02, 0x80, 0xB2, 0x8A, 0x9E, 0x81, 0x82, 0x83, 0x84, 0x80, 0x80, 0x81, 0x80, 0x03});
	}

	@Test
	public void realtimeRepliesFillTheModel() throws Exception
	{
		// Closing the server socket at the end of the try also ends a serve thread still blocked
		// on it.
		try (ServerSocket server = new ServerSocket(0))
		{
			// A daemon thread cannot keep the JVM alive if serve is still blocked when the test
			// ends.
			Thread controller = new Thread(() -> serve(server));
			controller.setDaemon(true);
			controller.start();

			M_Controller m_controller = new M_Controller("");
			m_controller.getDeviceInformation().address = "127.0.0.1";
			m_controller.getDeviceInformation().portM = server.getLocalPort();
			M_ControllerRealtime realtime = new M_ControllerRealtime(m_controller);
			realtime.start();
			try
			{
				// Waits in 50 ms steps for up to 10 s. If the state never arrives, the assertions
				// below run on whatever is there and fail.
				long end = System.currentTimeMillis() + 10000;
				while ((m_controller.getDeviceStatus().detectorsRealtime != 1 || m_controller.getDeviceRealtime().lcounting.isEmpty()) && System.currentTimeMillis() < end)
				{
					Thread.sleep(50);
				}

				// Subcontroller 1 only: plan 3 from 10:00:00, phase 2, cycle 2 * 128 + 16, adjust 1
				assertEquals(1, m_controller.getDeviceRealtime().lsubcontroller.size());
				assertEquals(3, m_controller.getDeviceRealtime().lsubcontroller.get(0).plan);
				assertEquals(2, m_controller.getDeviceRealtime().lsubcontroller.get(0).phase);
				assertEquals(272, m_controller.getDeviceRealtime().lsubcontroller.get(0).cycle);
				assertEquals(1, m_controller.getDeviceStatus().lsubcontroller.size());
				assertEquals(4, m_controller.getDeviceStatus().lsubcontroller.get(0).planSelectionComputer);
				assertEquals(2, m_controller.getDeviceStatus().lsubcontroller.get(0).coordinationMode);
				// 15/06/2024 12:30:05
				assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("15/06/2024 12:30:05").getTime(), m_controller.getDeviceRealtime().controllerDateTime);
				// Detectors 1 and 10 present
				assertEquals(21, m_controller.getDeviceRealtime().lpresence.size());
				// Lists are zero-based, so index 0 is detector 1 and index 9 is detector 10.
				assertEquals(1, m_controller.getDeviceRealtime().lpresence.get(0).presence);
				assertEquals(0, m_controller.getDeviceRealtime().lpresence.get(1).presence);
				assertEquals(1, m_controller.getDeviceRealtime().lpresence.get(9).presence);
				// Group 1: red 1, yellow 2, green 1, tilt; group 2: red fast flashing
				assertEquals(2, m_controller.getDeviceRealtime().lgroup.size());
				assertEquals(2, m_controller.getDeviceRealtime().lgroup.get(0).yellowOutputStatus);
				assertEquals(1, m_controller.getDeviceRealtime().lgroup.get(0).tilt);
				assertEquals(3, m_controller.getDeviceRealtime().lgroup.get(1).redOutputStatus);
				// Incompatibility, sincronization, blown lamp and programmed alarm 1 raised, the others
				// off; red of group 2 blown; group 1 incompatible with group 2
				assertTrue(m_controller.getDeviceAlarms().alarm_sincronization > 0);
				assertTrue(m_controller.getDeviceAlarms().alarm_programmed_1 > 0);
				assertEquals(0, m_controller.getDeviceAlarms().alarm_damaged_group);
				assertEquals(0, m_controller.getDeviceAlarms().alarm_offline);
				assertEquals(1, m_controller.getDeviceStatus().lgroup.get(1).redOutputBlown);
				assertEquals(0, m_controller.getDeviceStatus().lgroup.get(0).redOutputBlown);
				assertEquals(java.util.Arrays.asList(2), m_controller.getDeviceStatus().lgroup.get(0).lincompatibility);
				// Detector 1 counted 0x1234 vehicles with occupancy 0x0010
				assertEquals(0x1234, m_controller.getDeviceRealtime().lcounting.get(0).counting);
				assertEquals(0x0010, m_controller.getDeviceRealtime().lcounting.get(0).occupancy);
				assertEquals(1, m_controller.getDeviceStatus().detectorsRealtime);
			}
			finally
			{
				// Runs even when an assertion fails.
				realtime.close();
			}
		}
	}

	/**
	 * Accepts one connection and collects bytes until 0x03 ends a frame, then writes back the
	 * matching reply whole. A request with no entry in REPLIES gets no answer. Any exception ends
	 * the thread silently, including the one raised when the test closes the socket or a request
	 * running past 64 bytes.
	 */
	private static void serve(ServerSocket server)
	{
		try (Socket socket = server.accept())
		{
			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();
			int[] frame = new int[64];
			int length = 0;
			int b;
			while ((b = is.read()) != -1)
			{
				frame[length++] = b;
				if (b != 0x03) continue;
				// For example, a request 0x02, 0x80, 0xB0, …, 0x03 gives (0x00 << 8) | 0x30 =
				// 0x030.
				int[] reply = REPLIES.get(((frame[1] & 0x7f) << 8) | (frame[2] & 0x7f));
				// length is reset before the null check, so an unanswered request still lets the
				// next frame start at index 0.
				length = 0;
				if (reply == null) continue;
				for (int value : reply) os.write(value);
				os.flush();
			}
		}
		catch (Exception e) {}
	}
}
