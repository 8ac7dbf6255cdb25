package sytetec.applications.teddy.trafficcounter.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.FlatToggleButton;

public class TeddyTrafficCounterPanelTest
{
	private static Object get(TeddyTrafficCounterPanel panel, String name) throws Exception
	{
		Field field = TeddyTrafficCounterPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(panel);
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
		for (String port : new String[] {"70000", "0", ""})
		{
			((FlatTextField) table.getComponentValue("Port")).setText(port);
			connection.doClick();
			assertFalse(connection.isSelected(), port);
			assertEquals(0, tabs.getComponentCount(), port);
		}

		((FlatTextField) table.getComponentValue("Port")).setText("5000");
		connection.doClick();
		assertTrue(connection.isSelected());
		assertEquals(1, tabs.getComponentCount());
		connection.doClick();
		assertEquals(0, tabs.getComponentCount());
	}
}
