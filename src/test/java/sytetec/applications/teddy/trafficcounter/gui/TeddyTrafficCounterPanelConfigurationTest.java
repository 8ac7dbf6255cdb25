/*
 * Checks that typing into the fields of TeddyTrafficCounterPanelConfiguration updates its private
 * ConfigurationTrafficCounter at once, with no receive or send; the configuration is read by
 * reflection. Changing the lane count resizes both the configuration's lane list and the per-lane
 * tables, and choosing the Hiocc algorithm adds its own fields.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.combobox.FlatComboBox;
import sytetec.applications.teddy.trafficcounter.types.ConfigurationTrafficCounter;

public class TeddyTrafficCounterPanelConfigurationTest
{
	/**
	 * Setting the text of the named FlatTextField is all the panel needs to update the bound
	 * value.
	 */
	private static void type(FlatTableInput table, String name, String text)
	{
		((FlatTextField) table.getComponentValue(name)).setText(text);
	}

	@Test
	public void editsReachTheBoundConfiguration() throws Exception
	{
		TeddyTrafficCounterPanelConfiguration panel = new TeddyTrafficCounterPanelConfiguration("127.0.0.1");
		Field field = TeddyTrafficCounterPanelConfiguration.class.getDeclaredField("configuration");
		field.setAccessible(true);
		ConfigurationTrafficCounter configuration = (ConfigurationTrafficCounter) field.get(panel);
		assertEquals("" + configuration.general.period, panel.table2.getValue("Period"));

		type(panel.table1, "Watchdog period", "120");
		type(panel.table1, "TCP connections", "12");
		type(panel.table2, "Speeds", "50, 20");
		((JCheckBox) panel.table2.getComponentValue("Indication")).doClick();
		type(panel.table2, "Historical days", "30");
		type(panel.table2, "Vehicles buffer", "1024");
		assertEquals(120, configuration.watchdog.period);
		assertEquals(12, configuration.tcp.connections);
		// Speeds typed as 50, 20 are stored in ascending order.
		assertEquals(Arrays.asList(20, 50), configuration.speeds);
		// Ticking Indication stores 1 in general.dtr.
		assertEquals(1, configuration.general.dtr);
		assertEquals(30, configuration.general.historical_days);
		assertEquals(1024, configuration.general.vehicles_buffer_length);

		type(panel.table2, "Lanes", "2");
		assertEquals(2, configuration.lanes.size());
		// table3 holds one table per lane, so index 1 is the second lane, added when Lanes became
		// 2.
		type(panel.table3.get(1), "Loop 1 - input", "7");
		assertEquals(7, configuration.lanes.get(1).loop_detector_input1);
		// Lowering Lanes to 1 removes the second lane from the configuration.
		type(panel.table2, "Lanes", "1");
		assertEquals(1, configuration.lanes.size());

		((FlatComboBox) panel.table1.getComponentValue("Type")).setSelectedItem("Hiocc");
		// The Hiocc threshold field is present once the Hiocc type is selected.
		assertNotNull(panel.table1.getComponentValue("Hiocc threshold on"));
		type(panel.table1, "Hiocc threshold on", "40");
		assertEquals(40, configuration.general.algorithm_hiocc_activation);
	}
}
