/*
 * Checks the real-time controller view in a frame that is shown on screen, and the painting of one
 * traffic group's lamps into an off-screen image. field() reaches private components by
 * reflection, and lamps() finds the container whose children include a Lamp. Work that must run on
 * the event thread goes through SwingUtilities.invokeAndWait. An empty invokeAndWait waits until
 * the events queued before it have run.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.gui.flat.FlatToggleButton;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeGroup;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The real-time view. */
class PanelRealtimeControllerTest
{
	@Test
	void tabsAppearWhenRealTimeIsTurnedOnInAShownPanel() throws Exception
	{
		PanelRealtimeController panel = new PanelRealtimeController(new M_Controller(""));
		JFrame frame = new JFrame();
		// The frame is built and shown on the event thread, as Swing requires for components that
		// are already on screen.
		SwingUtilities.invokeAndWait(() -> { frame.add(panel); frame.setSize(400, 300); frame.setVisible(true); });
		// The frame as the display gives it, laid out.
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> { });
		FlatToggleButton button = (FlatToggleButton) field(panel, "buttonRealTime");
		SwingUtilities.invokeAndWait(button::doClick);
		// After the layout that the click queued.
		SwingUtilities.invokeAndWait(() -> { });
		// The width is read while real time is still on. A width above zero shows the tabbed pane
		// was laid out after the click, not just added.
		int width = ((Component) field(panel, "flatTabbedPane")).getWidth();
		SwingUtilities.invokeAndWait(button::doClick);
		// The frame is disposed before the assertion, so a failing check does not leave the window
		// open.
		frame.dispose();
		assertTrue(width > 0);
	}

	@Test
	void damagedOutputIsDrawnBlackLitOrOff()
	{
		M_ControllerStatusGroup status = new M_ControllerStatusGroup();
		// Red and green are both damaged, and green alone is driven on, so one damaged lamp is
		// checked while off and one while lit.
		status.redOutputDamaged = 1;
		status.greenOutputDamaged = 1;
		M_ControllerRealtimeGroup realtime = new M_ControllerRealtimeGroup();
		realtime.greenOutputStatus = 1;
		PanelRealtimeControllerGroup panel = new PanelRealtimeControllerGroup(new M_Controller(""), status, realtime);

		// Lamps red, yellow, green: red is off, green is lit.
		for (int lamp : new int[] {0, 2})
		{
			Component component = lamps(panel)[lamp];
			component.setSize(40, 40);
			BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setBackground(Color.WHITE);
			component.paint(graphics);
			// The centre pixel must be black for both lamps, whatever the output state.
			assertEquals(Color.BLACK.getRGB(), image.getRGB(20, 20), "lamp " + lamp);
		}
	}

	private static Object field(Object panel, String name) throws Exception
	{
		Field field = panel.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(panel);
	}

	private static Component[] lamps(Container container)
	{
		for (Component component : container.getComponents())
		{
			// The whole child array is returned, so indexes 0 and 2 assume the lamps are the first
			// children, in red, yellow, green order. The result is null when no Lamp is found at
			// any depth.
			if (component instanceof PanelRealtimeControllerGroup.Lamp) return container.getComponents();
			if (component instanceof Container && lamps((Container) component) != null) return lamps((Container) component);
		}
		return null;
	}
}
