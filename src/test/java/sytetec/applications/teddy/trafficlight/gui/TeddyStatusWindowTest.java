/*
 * Drives the status and configuration windows on the Swing event thread. The first test runs
 * against a local ControllerStandIn and checks three things: a timer tick drops the ITC link while
 * the M link is down, and closing one of two windows removes only that window from Teddy.lwindow,
 * stops its second timer and ends its logger thread. The second test counts toggle buttons before
 * and after deselection and checks that Edit makes every configuration tab editable.
 * Shared.configuration is loaded once, before any window is built.
 */
package sytetec.applications.teddy.trafficlight.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.interop.serialization.Serialization;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standins.controller.ControllerStandIn;

/** The windows: the connection follows the M link, closing one of several windows, the Edit toggle. */
class TeddyStatusWindowTest {

	@BeforeAll
	static void configuration() throws Exception {
		// Every test in this class relies on this application configuration, read once from the
		// bundled JSON resource.
		Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/sytetec.applications.teddy.json"));
	}

	@Test
	void itcLinkFollowsTheMLinkAndClosingStopsTheClockAndTheLogger() throws Exception {
		// Each ServerSocket bound to port 0 gets a free port from the system and is closed
		// straight away, so ControllerStandIn can listen on the three numbers.
		int[] ports = new int[3];
		for (int i = 0; i < 3; i++)
			try (ServerSocket socket = new ServerSocket(0)) { ports[i] = socket.getLocalPort(); }
		ControllerStandIn standIn = new ControllerStandIn(null, false);
		standIn.start(ports[0], ports[1], ports[2]);
		TeddyStatusWindow[] window = new TeddyStatusWindow[1];
		// The window is built on the event thread, and invokeAndWait blocks until it exists. The
		// one-element array lets the lambda hand the window back.
		SwingUtilities.invokeAndWait(() -> window[0] = new TeddyStatusWindow(2));
		try {
			// The window's ITC thread opens the ITC link, the M link stays down (port 0): the next tick closes the ITC link
			window[0].getController().getDeviceInformation().portITC = ports[1];
			window[0].getController().getDeviceInformation().address = "127.0.0.1";
			// Polls for up to 50 rounds of 100 ms, about five seconds, before asserting the link
			// is up.
			for (int i = 0; i < 50 && !window[0].getITCServerController().isConnected(); i++)
				Thread.sleep(100);
			assertTrue(window[0].getITCServerController().isConnected());
			boolean[] connected = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				// The tick and the read of the connection state run in one event-thread task, so
				// the check sees the state right after timer() returns.
				window[0].timer();
				connected[0] = window[0].getITCServerController().isConnected();
			});
			assertFalse(connected[0]);

			// With two windows registered, a size of 1 after closing shows that only the closing
			// window was removed.
			Teddy.lwindow.add(new FlatWindow());
			Teddy.lwindow.add(window[0]);
			SwingUtilities.invokeAndWait(() -> window[0].dispatchEvent(new WindowEvent(window[0], WindowEvent.WINDOW_CLOSING)));
			assertEquals(1, Teddy.lwindow.size());
			assertFalse(window[0].secondTimer.isRunning());
			// Waits up to five seconds for the logger thread to finish before asserting it has
			// stopped.
			window[0].getLoggerController().join(5000);
			assertFalse(window[0].getLoggerController().isAlive());
		} finally {
			// The static window list is cleared, and the window and ControllerStandIn are shut
			// down, even when an assertion fails, so the next test starts clean.
			Teddy.lwindow.clear();
			SwingUtilities.invokeAndWait(window[0]::dispose);
			standIn.stop();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void deselectedConfiguratorTakesItsEditToggleAway() throws Exception {
		// These arrays carry results out of the event-thread lambda so the assertions can run on
		// the test thread.
		int[] toggles = new int[2];
		boolean[] editable = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			TeddyConfigurationWindow window = new TeddyConfigurationWindow(2);
			// The configuration panel is taken from the CENTER slot of the content pane's
			// BorderLayout.
			TeddyConfigurationPanel panel = (TeddyConfigurationPanel) ((BorderLayout) window.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
			// The count is one toggle while the configurator is selected and zero after
			// deselection.
			toggles[0] = toggles(window);
			panel.deselection();
			toggles[1] = toggles(window);
			// Two new configurations, then Edit: both tabs take it, not only the selected one
			try {
				// clear is private and is reached by reflection. Calling it twice leaves two
				// configuration tabs for the Edit check.
				Method clear = TeddyConfigurationPanel.class.getDeclaredMethod("clear");
				clear.setAccessible(true);
				clear.invoke(panel);
				clear.invoke(panel);
				Field edit = TeddyConfigurationPanel.class.getDeclaredField("buttonEdit");
				edit.setAccessible(true);
				((FlatToggleButton) edit.get(panel)).doClick();
				Field tabs = TeddyConfigurationPanel.class.getDeclaredField("lPanelConfiguration");
				tabs.setAccessible(true);
				for (int i = 0; i < 2; i++)
					editable[i] = ((List<PanelGeneric>) tabs.get(panel)).get(i).isEditable();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			window.dispose();
		});
		assertEquals(1, toggles[0]);
		assertEquals(0, toggles[1]);
		assertTrue(editable[0] && editable[1]);
	}

	/**
	 * Counts FlatToggleButtons depth-first through nested containers. A toggle button's own
	 * children are not searched.
	 */
	private static int toggles(Container container) {
		int count = 0;
		for (Component component : container.getComponents())
			count += component instanceof FlatToggleButton ? 1 : component instanceof Container ? toggles((Container) component) : 0;
		return count;
	}
}
