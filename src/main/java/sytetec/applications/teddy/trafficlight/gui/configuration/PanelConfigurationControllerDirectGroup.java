/*
 * Edits the settings of one direct group of a traffic controller configuration in three input
 * tables whose rows are linked to fields of the group and of its lamps object. The constructor
 * builds the layout once in initialise, then reload copies the current model values into the rows.
 * selection repeats that copy each time the panel is shown. Which rows exist depends on version:
 * lamp profile rows appear only for 3 and load limit rows only for 2. grants applies the edit flag
 * to all three tables and shows the lamp supervision section only when the configuration's
 * propietary flag and the group's own flag are both on.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramColors;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.gui.flat.combobox.FlatComboBoxItemRenderer;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_DirectGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.JScrollPane;

public class PanelConfigurationControllerDirectGroup extends PanelGeneric {

	/**
	 * Chosen by the caller. Only 2 and 3 are ever tested, so any other value shows neither the
	 * lamp profile rows nor the load limit rows.
	 */
	private int version = 2;

	/**
	 * The configuration is read here only for its propietary lamp supervision flag in grants. The
	 * group below is the object whose fields the table rows are linked to.
	 */
	private M_ControllerConfiguration	m_configuration	= null;
	private M_DirectGroup				m_group			= null;

	/**
	 * Outer container of the lamp supervision section, holding the heading plus table2 and table3,
	 * so grants can hide the whole section with one call.
	 */
	private FlatPanel					panel2			= null;
	private FlatTableInput				table1			= null;
	private FlatTableInput				table2			= null;
	private FlatTableInput				table3			= null;

	/**
	 * initialise must run before reload, because reload writes into the tables that initialise
	 * creates. With the tables still null, reload's catch would swallow the failure and leave
	 * every row empty.
	 */
	public PanelConfigurationControllerDirectGroup(int version, M_ControllerConfiguration configuration, M_DirectGroup group) {
		this.version = version;

		this.m_configuration = configuration;
		this.m_group = group;

		initialise();
		reload();
	}

	public M_DirectGroup getGroup() {
		return this.m_group;
	}

	public void editable(boolean value) {
		// After the base class stores the flag, grants pushes it to the three tables.
		super.editable(value);
		grants();
	}

	/**
	 * Re-reads the model on every selection so values changed elsewhere since the last display
	 * show up. deselection has no matching work to undo.
	 */
	public void selection() {
		reload();
	}

	public void deselection() {
	}

	public void grants() {
		// The three setEditable calls come before the visibility check. If reading the supervision
		// flags throws, for example on a null propietary, the edit state is still applied and only
		// the visibility update is skipped.
		try {
			table1.setEditable(isEditable());
			table2.setEditable(isEditable());
			table3.setEditable(isEditable());
			// With either flag false the whole section, table2 and table3 included, is hidden.
			panel2.setVisible(this.m_configuration.propietary.lampSupervision && this.m_group.lampSupervision);
		} catch (Exception e) {
		}
	}

	private void reload() {
		// An exception stops the copy at the failing row and leaves the later rows as they were,
		// but grants and the repaint below still run.
		try {
			// The combo box holds Integer items, so the stored int is boxed to match them. The
			// profile and load values are instead set as strings for their numeric text fields.
			table1.setValue(Shared.getMessage("Flash color"), new Integer(m_group.yellowFlashColor));
			// Lamp profiles exist only in version 3
			if (version==3) {
				table1.setValue(Shared.getMessage("Red lamp profile"), ""+m_group.redLampProfile);
				table1.setValue(Shared.getMessage("Yellow lamp profile"), ""+m_group.yellowLampProfile);
				table1.setValue(Shared.getMessage("Green lamp profile"), ""+m_group.greenLampProfile);
			}
			table1.setValue(Shared.getMessage("Lamp supervision"), m_group.lampSupervision);

			// Load limits exist only in version 2
			if (version==2) {
				table2.setValue(Shared.getMessage("Minimum load"), ""+m_group.lamps.minimumLoad);
				table2.setValue(Shared.getMessage("Maximum load red"), ""+m_group.lamps.maximumLoadRed);
				table2.setValue(Shared.getMessage("Maximum load yellow"), ""+m_group.lamps.maximumLoadYellow);
				table2.setValue(Shared.getMessage("Maximum load green"), ""+m_group.lamps.maximumLoadGreen);
			}


			table2.setValue(Shared.getMessage("Check red lamps"), m_group.lamps.checkRed);
			table2.setValue(Shared.getMessage("Check yellow lamps"), m_group.lamps.checkYellow);
			table2.setValue(Shared.getMessage("Check green lamps"), m_group.lamps.checkGreen);
			table2.setValue(Shared.getMessage("Total red lamps"), m_group.lamps.totalLampsRed);
			table2.setValue(Shared.getMessage("Total yellow lamps"), m_group.lamps.totalLampsYellow);
			table2.setValue(Shared.getMessage("Total green lamps"), m_group.lamps.totalLampsGreen);
			table3.setValue(Shared.getMessage("Lamps for warning red"), m_group.lamps.totalLampsLevel1Red);
			table3.setValue(Shared.getMessage("Lamps for warning yellow"), m_group.lamps.totalLampsLevel1Yellow);
			table3.setValue(Shared.getMessage("Lamps for warning green"), m_group.lamps.totalLampsLevel1Green);
			table3.setValue(Shared.getMessage("Lamps for error red"), m_group.lamps.totalLampsLevel2Red);
			table3.setValue(Shared.getMessage("Lamps for error yellow"), m_group.lamps.totalLampsLevel2Yellow);
			table3.setValue(Shared.getMessage("Lamps for error green"), m_group.lamps.totalLampsLevel2Green);
			table3.setValue(Shared.getMessage("Check out of range red"), m_group.lamps.checkLevel3Red);
			table3.setValue(Shared.getMessage("Check out of range yellow"), m_group.lamps.checkLevel3Yellow);
			table3.setValue(Shared.getMessage("Check out of range green"), m_group.lamps.checkLevel3Green);
			table3.setValue(Shared.getMessage("Group to Y^ (when warning)"), m_group.lamps.flashLevel1);
			table3.setValue(Shared.getMessage("Group to Y^ (when alarm)"), m_group.lamps.flashLevel2);
			table3.setValue(Shared.getMessage("Group to Y^ (when out of range)"), m_group.lamps.flashLevel3);
			table3.setValue(Shared.getMessage("Groups to Y^ (when warning red groups)"), m_group.lamps.redGroupsWhenWarning);
			table2.revalidate();
			table3.revalidate();
		} catch (Exception e) {
		}
		// Runs outside the try, so the edit flags and section visibility are refreshed even if
		// copying failed.
		grants();
		this.revalidate();
		this.repaint();
	}

	private void initialise() {
		String[] textTypes = {
				Shared.getMessage("Vehicle"),
				Shared.getMessage("Pedestrian")
		};
		// The two flash colour codes offered in the combo box. The renderer below draws each one
		// as a swatch from its text.
		Integer[] textColors = {
			new Integer(5),
			new Integer(18)
		};

		FlatPanel panel1 = null;
		panel1 = new FlatPanel();
		table1 = new FlatTableInput(275);
		table1.addTitle(Shared.getMessage("General"), 28);
		if (version==3) {
			table1.addNumericTextField(Shared.getMessage("Red lamp profile"), 0.0, 16.0, 24);
			table1.addNumericTextField(Shared.getMessage("Yellow lamp profile"), 0.0, 16.0, 24);
			table1.addNumericTextField(Shared.getMessage("Green lamp profile"), 0.0, 16.0, 24);
		}
		table1.addComboBox(Shared.getMessage("Flash color"), textColors, 24);
		table1.addCheckBox(Shared.getMessage("Lamp supervision"), Shared.getMessage("Enabled"), Shared.getMessage("Disabled"), 24);
		// The combo box is fetched back by the same translated label used when the row was added,
		// so its renderer can be replaced after creation.
		FlatComboBox combobox = (FlatComboBox)table1.getComponentValue(Shared.getMessage("Flash color"));
		combobox.flatComboBoxItemRenderer = new MyFlatComboBoxItemRenderer();
		combobox.setRenderer(combobox.flatComboBoxItemRenderer);
		// Unlike the other rows, this one is linked to this panel and to the name of the private
		// setLampSupervision below. Storing the flag and re-running grants therefore happen
		// together instead of only writing the group field.
		table1.setField(Shared.getMessage("Lamp supervision"), this,  "setLampSupervision");
		table1.setField(Shared.getMessage("Flash color"), m_group,  "yellowFlashColor");
		if (version==3) {
			table1.setField(Shared.getMessage("Red lamp profile"), m_group,  "redLampProfile");
			table1.setField(Shared.getMessage("Yellow lamp profile"), m_group,  "yellowLampProfile");
			table1.setField(Shared.getMessage("Green lamp profile"), m_group,  "greenLampProfile");
		}
		table1.revalidate();
		// The width of 0 does not matter, because BorderLayout.NORTH stretches the panel to the
		// container's width and uses only the preferred height. That height is read from the table
		// after all its rows were added.
		panel1.setPreferredSize(new Dimension(0, table1.getDimensionHeight()+1));
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0, 0, 1, 0);
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);

		panel2 = new FlatPanel();
		FlatPanel panel3 = new FlatPanel();
		// A table holding only a title serves as the heading of the lamp supervision section.
		FlatTableInput table = new FlatTableInput(275);
		table.addTitle(Shared.getMessage("Lamp supervision"), 28);
		table.revalidate();
		panel3.setPreferredSize(new Dimension(0, table.getDimensionHeight()+1));
		panel3.setRaisedBorder(0, 0, 1, 0);
		panel3.setLayout(new BorderLayout());
		panel3.add(table.getScrollPane(), BorderLayout.CENTER);

		FlatPanel panel4 = new FlatPanel();
		FlatPanel panel5 = new FlatPanel();
		table2 = new FlatTableInput(275);
		if (version==2) {
			table2.addNumericTextField(Shared.getMessage("Minimum load"), 0.0, 1024.0, 24);
			table2.addNumericTextField(Shared.getMessage("Maximum load red"), 0.0, 1024.0, 24);
			table2.addNumericTextField(Shared.getMessage("Maximum load yellow"), 0.0, 1024.0, 24);
			table2.addNumericTextField(Shared.getMessage("Maximum load green"), 0.0, 1024.0, 24);
		}
		table2.addCheckBox(Shared.getMessage("Check red lamps"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table2.addCheckBox(Shared.getMessage("Check yellow lamps"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table2.addCheckBox(Shared.getMessage("Check green lamps"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table2.addNumericTextField(Shared.getMessage("Total red lamps"), 0.0, 99.0, 24);
		table2.addNumericTextField(Shared.getMessage("Total yellow lamps"), 0.0, 127.0, 24);
		table2.addNumericTextField(Shared.getMessage("Total green lamps"), 0.0, 127.0, 24);
		table2.setField(Shared.getMessage("Minimum load"), m_group.lamps,  "minimumLoad");
		table2.setField(Shared.getMessage("Maximum load red"), m_group.lamps,  "maximumLoadRed");
		table2.setField(Shared.getMessage("Maximum load yellow"), m_group.lamps,  "maximumLoadYellow");
		table2.setField(Shared.getMessage("Maximum load green"), m_group.lamps,  "maximumLoadGreen");
		table2.setField(Shared.getMessage("Check red lamps"), m_group.lamps,  "checkRed");
		table2.setField(Shared.getMessage("Check yellow lamps"), m_group.lamps,  "checkYellow");
		table2.setField(Shared.getMessage("Check green lamps"), m_group.lamps,  "checkGreen");
		table2.setField(Shared.getMessage("Total red lamps"), m_group.lamps,  "totalLampsRed");
		table2.setField(Shared.getMessage("Total yellow lamps"), m_group.lamps,  "totalLampsYellow");
		table2.setField(Shared.getMessage("Total green lamps"), m_group.lamps,  "totalLampsGreen");
		table2.setMeasurementUnits(
				Shared.getMessage("Minimum load"),
				Shared.getMessage("Watts"),
				100, 0
		);
		table2.setMeasurementUnits(
				Shared.getMessage("Maximum load red"),
				Shared.getMessage("Watts"),
				100, 0
		);
		table2.setMeasurementUnits(
				Shared.getMessage("Maximum load yellow"),
				Shared.getMessage("Watts"),
				100, 0
		);
		table2.setMeasurementUnits(
				Shared.getMessage("Maximum load green"),
				Shared.getMessage("Watts"),
				100, 0
		);
		table2.revalidate();
		panel5.setLayout(new BorderLayout());
		panel5.setRaisedBorder(0, 0, 0, 1);
		panel5.add(table2.getScrollPane(), BorderLayout.CENTER);

		FlatPanel panel6 = new FlatPanel();
		table3 = new FlatTableInput(275);

		table3.addNumericTextField(Shared.getMessage("Lamps for warning red"), 0.0, 127.0, 24);
		table3.addNumericTextField(Shared.getMessage("Lamps for warning yellow"), 0.0, 127.0, 24);
		table3.addNumericTextField(Shared.getMessage("Lamps for warning green"), 0.0, 127.0, 24);

		table3.addNumericTextField(Shared.getMessage("Lamps for error red"), 0.0, 127.0, 24);
		table3.addNumericTextField(Shared.getMessage("Lamps for error yellow"), 0.0, 127.0, 24);
		table3.addNumericTextField(Shared.getMessage("Lamps for error green"), 0.0, 127.0, 24);

		table3.addCheckBox(Shared.getMessage("Check out of range red"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table3.addCheckBox(Shared.getMessage("Check out of range yellow"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table3.addCheckBox(Shared.getMessage("Check out of range green"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table3.addCheckBox(Shared.getMessage("Group to Y^ (when warning)"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table3.addCheckBox(Shared.getMessage("Group to Y^ (when alarm)"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table3.addCheckBox(Shared.getMessage("Group to Y^ (when out of range)"), Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
		table3.addTextField(Shared.getMessage("Groups to Y^ (when warning red groups)"), 24);
		// The right-hand table never scrolls sideways and shows a vertical bar only when its rows
		// exceed the available height.
		table3.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		table3.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		table3.setField(Shared.getMessage("Lamps for warning red"), m_group.lamps,  "totalLampsLevel1Red");
		table3.setField(Shared.getMessage("Lamps for warning yellow"), m_group.lamps,  "totalLampsLevel1Yellow");
		table3.setField(Shared.getMessage("Lamps for warning green"), m_group.lamps,  "totalLampsLevel1Green");
		table3.setField(Shared.getMessage("Lamps for error red"), m_group.lamps,  "totalLampsLevel2Red");
		table3.setField(Shared.getMessage("Lamps for error yellow"), m_group.lamps,  "totalLampsLevel2Yellow");
		table3.setField(Shared.getMessage("Lamps for error green"), m_group.lamps,  "totalLampsLevel2Green");
		table3.setField(Shared.getMessage("Check out of range red"), m_group.lamps,  "checkLevel3Red");
		table3.setField(Shared.getMessage("Check out of range yellow"), m_group.lamps,  "checkLevel3Yellow");
		table3.setField(Shared.getMessage("Check out of range green"), m_group.lamps,  "checkLevel3Green");
		table3.setField(Shared.getMessage("Group to Y^ (when warning)"), m_group.lamps,  "flashLevel1");
		table3.setField(Shared.getMessage("Group to Y^ (when alarm)"), m_group.lamps,  "flashLevel2");
		table3.setField(Shared.getMessage("Group to Y^ (when out of range)"), m_group.lamps,  "flashLevel3");
		table3.setField(Shared.getMessage("Groups to Y^ (when warning red groups)"), m_group.lamps,  "redGroupsWhenWarning");
		table3.revalidate();
		panel6.setLayout(new BorderLayout());
		panel6.add(table3.getScrollPane(), BorderLayout.CENTER);

		// One row of two equal-width cells: table2 on the left, table3 on the right.
		panel4.setLayout(new GridLayout(1, 2));
		panel4.add(panel5);
		panel4.add(panel6);

		// The heading sits on top and the two columns fill the rest, so hiding panel2 removes all
		// of it at once.
		panel2.setLayout(new BorderLayout());
		panel2.add(panel3, BorderLayout.NORTH);
		panel2.add(panel4, BorderLayout.CENTER);

		table1.revalidate();

		this.setLayout(new BorderLayout());
		this.add(panel1, BorderLayout.NORTH);
		// Adding without a constraint places panel2 in BorderLayout's centre, below the general
		// table.
		this.add(panel2);
		// Goes through the overridden editable, so grants runs now that the tables exist.
		this.editable(isEditable());
	}

	/**
	 * Draws each flash colour entry as a swatch instead of text, inset two pixels on every side.
	 * The item's text must parse as an integer, which holds for the Integer items added in
	 * initialise; other text would make parseInt throw.
	 */
	private class MyFlatComboBoxItemRenderer extends FlatComboBoxItemRenderer {
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			DiagramColors.paint(g2, 2.0, 2.0, getWidth()-4, getHeight()-4, Integer.parseInt(this.getText()));
		}
	}

	/**
	 * Stores the flag on the group and immediately re-evaluates grants, so turning supervision off
	 * hides the section at once.
	 */
	private void setLampSupervision(boolean value) {
		this.m_group.lampSupervision = value;
		this.grants();
	}
}
