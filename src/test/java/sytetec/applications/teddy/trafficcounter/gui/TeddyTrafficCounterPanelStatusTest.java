/*
 * Two Swing checks on the traffic counter status panels. The current-state panel is shown in a
 * real frame and reloaded from a CounterStandIn by clicking its button on the event thread. It is
 * then reloaded directly through its private reload with one made-up double-loop lane. The
 * historical panel is pointed at a socket thread that answers one DOP reply, and its Totals tab
 * must add up lanes 2 and 3. Private fields are read through TeddyTrafficCounterPanelTest.get,
 * while clicks and layout checks run through invokeAndWait.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTableInput;
import standins.counter.CounterStandIn;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_OutputStream;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriod;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriodList;

public class TeddyTrafficCounterPanelStatusTest
{
	/**
	 * Status > Current > Reload on a window already shown lays out the new tables, and a lane's
	 * Reverse detection shows its own flag.
	 */
	@Test
	public void currentStateIsLaidOutOnReload() throws Exception
	{
		CounterStandIn counter = new CounterStandIn(0, 0);
		JFrame frame = new JFrame();
		try {
			TeddyTrafficCounterPanelStatusCurrent panel = new TeddyTrafficCounterPanelStatusCurrent("127.0.0.1", counter.getPortDGT());
			// The frame is shown before the reload, so the test covers laying out new tables in a
			// window that is already visible.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(panel);
				frame.setSize(800, 600);
				frame.setVisible(true);
			});
			// Lets the window settle, so what lays out the table is the reload alone.
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(() -> {
				try {
					((FlatButton) TeddyTrafficCounterPanelTest.get(panel, "buttonReload")).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// An empty invokeAndWait returns only after the events already queued on the event
			// thread, such as those posted by the reload, have run.
			SwingUtilities.invokeAndWait(() -> {});
			Container left = (Container) TeddyTrafficCounterPanelTest.get(panel, "panel1"), right = (Container) TeddyTrafficCounterPanelTest.get(panel, "panel2");
			SwingUtilities.invokeAndWait(() -> {
				// Heights above zero show that the new tables were laid out rather than left at
				// zero size.
				assertTrue(left.getComponent(0).getHeight() > 0 && right.getComponent(1).getHeight() > 0);
			});

			// One lane with reverse detection set and reverse direction unset shows whether each
			// flag is read from its own field.
			DGT_SensorDataPeriodList result = new DGT_SensorDataPeriodList();
			result.ldata.add(new DGT_SensorDataPeriod());
			result.ldata.get(0).sensorType = DGT_SensorDataPeriod.TYPE_DOUBLE;
			result.ldata.get(0).reverseDetection = true;
			Method reload = TeddyTrafficCounterPanelStatusCurrent.class.getDeclaredMethod("reload", DGT_SensorDataPeriodList.class);
			reload.setAccessible(true);
			SwingUtilities.invokeAndWait(() -> {
				try {
					reload.invoke(panel, result);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The right panel's second component holds the lane tabs, and the first tab's scroll
			// pane shows the lane's FlatTableInput.
			Container lane = (Container) ((JTabbedPane) right.getComponent(1)).getComponentAt(0);
			FlatTableInput table = (FlatTableInput) ((JScrollPane) lane.getComponent(0)).getViewport().getView();
			assertEquals(true, table.getValue("Reverse detection"));
			assertEquals(false, table.getValue("Reverse direction"));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
			counter.close();
		}
	}

	/**
	 * Historical data: when lane 1 has no data, Totals still add up the other lanes, a single loop
	 * (lane 2) and a double loop (lane 3).
	 */
	@Test
	public void totalsAddTheOtherLanesWhenLane1HasNoData() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// Plays the device: it discards the request up to its 0x03 end byte and answers with a
			// fixed DOP reply for one available period.
			new Thread(() -> {
				try (Socket socket = server.accept())
				{
					InputStream input = socket.getInputStream();
					while (input.read() != 0x03);
					DGT_OutputStream reply = new DGT_OutputStream();
					reply.writeRawByte(2);
					for (int value : new int[] {32, 6,
						1, 1, 1, 0xE3, 0x07, 0, 0, 60, 0, 1,			// one period, 01/01/2019 00:00, 60 s, available
						0, 2,											// relative error, two sensor types
						2, 1, 2, 16, 0, 40, 0,							// single loop: lane 2, 16 vehicles
						1, 1, 3, 0x2C, 0x01, 12, 0, 0, 0, 85, 45, 30,	// double loop: lane 3, 300 vehicles, ...
						1, 1, 1, 0x2C, 0x01,							// one length class of 300
						0, 0})
						reply.writeByte(value);
					reply.writeRawByte(3);
					socket.getOutputStream().write(reply.toByteArray());
				}
				catch (Exception e) {}
			}).start();

			// The server accepts a single connection, so the reload must get all its data from one
			// request.
			TeddyTrafficCounterPanelStatusHistorical panel = new TeddyTrafficCounterPanelStatusHistorical("127.0.0.1", server.getLocalPort());
			SwingUtilities.invokeAndWait(() -> {
				try {
					((FlatButton) TeddyTrafficCounterPanelTest.get(panel, "buttonReload")).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Tab 2 is Totals, following one tab for each of the two lanes with data.
			JTabbedPane tabs = (JTabbedPane) ((Container) TeddyTrafficCounterPanelTest.get(panel, "resultPanel")).getComponent(0);
			assertEquals("Totals", tabs.getTitleAt(2));
			@SuppressWarnings("unchecked")
			List<DGT_SensorDataPeriod> totals = (List<DGT_SensorDataPeriod>) TeddyTrafficCounterPanelTest.get(tabs.getComponentAt(2), "data");
			assertEquals(1, totals.size());
			// Totals add the intensities, 16 from lane 2 and 300 from lane 3, giving 316. The
			// length classes come only from the double loop, since the single loop has none.
			assertEquals(316, totals.get(0).intensity);
			assertArrayEquals(new int[] {300}, totals.get(0).lengths);
		}
	}
}
