/*
 * Drives the traffic counter panels and windows as a user would, reaching their private Swing
 * fields through the reflective helper get and checking the state that follows. The tests cover
 * four cases: port validation when a session opens, one of two counter windows closing, the logger
 * panel across two polls, and Process Reload changing the form only on the event thread. Tests
 * that build windows or panels first set the static Shared.configuration to a new Configuration.
 * The window test also fills the static Teddy.lwindow list and empties it again before it ends.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.FlatToggleButton;
import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerLOGGER;
import sytetec.applications.teddy.types.Annotation;

public class TeddyTrafficCounterPanelTest
{
	/**
	 * getDeclaredField looks only at the runtime class itself, so an inherited field is not found.
	 * A wrong name throws NoSuchFieldException, which fails the test. setAccessible lets private
	 * fields be read.
	 */
	static Object get(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket when the try ends. The
	 * number returned has no listener, so a connection to it is expected to be refused.
	 */
	private static int closedPort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * A session opens only with an address and a port in 1..65535, and closing it drops its tabs.
	 */
	@Test
	public void openAndCloseSession() throws Exception
	{
		TeddyTrafficCounterPanel panel = new TeddyTrafficCounterPanel();
		FlatTableInput table = (FlatTableInput) get(panel, "table1");
		FlatToggleButton connection = (FlatToggleButton) get(panel, "buttonConnection");
		FlatPanel tabs = (FlatPanel) get(panel, "panel2");

		((FlatTextField) table.getComponentValue("Address")).setText("127.0.0.1");
		// Covers a port above 65535, a port of zero and an empty field. Each one must leave the
		// toggle unselected and add no tab. The port text is the assertion message, so a failure
		// names the input that got through.
		for (String port : new String[] {"70000", "0", ""})
		{
			((FlatTextField) table.getComponentValue("Port")).setText(port);
			// doClick runs the action listeners before it returns, so the assertions below see the
			// result straight away.
			connection.doClick();
			assertFalse(connection.isSelected(), port);
			assertEquals(0, tabs.getComponentCount(), port);
		}

		((FlatTextField) table.getComponentValue("Port")).setText("5000");
		connection.doClick();
		assertTrue(connection.isSelected());
		assertEquals(1, tabs.getComponentCount());
		// A second click on the selected toggle closes the session, and its tab must go.
		connection.doClick();
		assertEquals(0, tabs.getComponentCount());
	}

	/**
	 * Closing one of two counter windows stops its clock.
	 */
	@Test
	public void closingOneOfTwoWindowsStopsItsTimer() throws Exception
	{
		Shared.configuration = new Configuration();
		List<Timer> timers = new ArrayList<Timer>();
		// The windows are built, clicked and disposed inside one event-thread task, and
		// invokeAndWait blocks until that task ends, so timers is full before the assertion.
		// Checked reflection errors are wrapped because a Runnable cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				for (int i = 0; i < 2; i++)
				{
					TeddyTrafficCounterWindow window = new TeddyTrafficCounterWindow();
					Teddy.lwindow.add(window);
					timers.add((Timer) get(window, "secondTimer"));
				}
				((FlatButton) get(Teddy.lwindow.get(0), "buttonExit")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// The finally block runs even when the click throws. It stops the second window's
				// timer by hand, disposes the first window and empties the shared window list, so
				// the next test starts with it empty.
				timers.get(1).stop();
				Teddy.lwindow.get(0).dispose();
				Teddy.lwindow.clear();
			}
		});
		// Only the first window's timer is checked, because the exit button was clicked on that
		// window alone.
		assertFalse(timers.get(0).isRunning());
	}

	/**
	 * A line the logger gets while the panel's poll is being answered is shown by the next poll.
	 */
	@Test
	public void loggerShowsALineLoggedDuringAPoll() throws Exception
	{
		Shared.configuration = new Configuration();
		TeddyTrafficCounterPanelLogger panel = new TeddyTrafficCounterPanelLogger("127.0.0.1");
		// The first getAnnotations call adds "second" after super has built the list it returns,
		// so that poll returns only "first" and the line can only show up on the next poll. polled
		// makes this happen once. closedPort gives a port nobody listens on.
		ControllerLOGGER logger = new ControllerLOGGER("127.0.0.1", closedPort()) {
			private boolean polled = false;

			@Override
			public List<Annotation> getAnnotations(long from)
			{
				List<Annotation> lannotation = super.getAnnotations(from);
				if (!polled)
					addAnnotation("second");
				polled = true;
				return lannotation;
			}
		};
		logger.addAnnotation("first");
		// The panel's own logger is swapped for this subclass so the panel polls it.
		Field field = TeddyTrafficCounterPanelLogger.class.getDeclaredField("logger");
		field.setAccessible(true);
		field.set(panel, logger);
		((FlatToggleButton) get(panel, "buttonConnect")).setSelected(true);

		// Two calls make two polls. The expected text, "first\nsecond\n", shows each line once and
		// in order, with each line ending in a newline.
		panel.timer();
		panel.timer();
		Document document = (Document) get(get(panel, "panelTexto"), "document");
		assertEquals("first\nsecond\n", document.getText(0, document.getLength()));
	}

	/**
	 * Process > Reload changes the form on the event thread only, and a second click finds Reload
	 * already disabled.
	 */
	@Test
	public void processReloadChangesTheFormOnTheEventThread() throws Exception
	{
		Shared.configuration = new Configuration();
		// Nothing listens on the SSH port this configuration gives.
		Shared.configuration.portSSH = closedPort();
		TeddyTrafficCounterPanelProcess panel = new TeddyTrafficCounterPanelProcess("127.0.0.1");
		FlatTableInput table = (FlatTableInput) get(panel, "table1");
		FlatButton reload = (FlatButton) get(panel, "buttonReload");
		// The list is synchronized because a document event may come from any thread.
		List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
		// Version is set before the listener is attached, so this setup change is not recorded.
		table.setValue("Version", "1.0");
		((JTextComponent) table.getComponentValue("Version")).getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
			public void removeUpdate(DocumentEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
			public void changedUpdate(DocumentEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
		});

		boolean[] enabled = new boolean[1];
		// The click and the isEnabled read happen in the same event-thread task, so enabled[0]
		// holds the state right after the click, before any later work can enable Reload again.
		SwingUtilities.invokeAndWait(() -> {
			reload.doClick();
			enabled[0] = reload.isEnabled();
		});
		// Waits at most 100 × 100 ms = 10 s for Reload to be enabled again. If it never is, the
		// loop just ends and the assertions run anyway.
		for (int i = 0; i < 100 && !reload.isEnabled(); i++)
			Thread.sleep(100);
		assertFalse(enabled[0]);
		// The list must hold at least one event and no false value. It is printed in the message
		// so the failing threads show.
		assertTrue(!onEventThread.isEmpty() && !onEventThread.contains(false), "" + onEventThread);
	}
}
