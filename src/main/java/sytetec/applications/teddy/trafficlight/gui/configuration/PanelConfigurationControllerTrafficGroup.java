/*
 * Edits one traffic group of a controller configuration through three input tables that initialise
 * binds to fields of m_group and m_group.lamps. The rows depend on version: 3 adds lamp-profile
 * rows to table1, and 2 adds load rows in Watts to table2. reload copies the group's current
 * values into the tables, then grants sets editability. grants also shows the lamp-supervision
 * block (panel2) only when both the configuration's propietary.lampSupervision and the group's
 * lampSupervision are true. Ticking the "Lamp supervision" box goes through setLampSupervision,
 * which updates the group and reruns grants, so the block appears or hides at once.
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
import art.library.model.devices.colors.controller.M.configuration.M_TrafficGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.ScrollPaneConstants;

public class PanelConfigurationControllerTrafficGroup extends PanelGeneric {

    /**
     * Only the values 2 and 3 have rows of their own; any other value gets neither the profile
     * rows nor the load rows.
     */
    private int version = 2;
    private M_ControllerConfiguration m_controllerConfiguration = null;
    /**
     * Changed in place: the bound table rows write straight into this object and its lamps member,
     * and getGroup hands back the same instance.
     */
    private M_TrafficGroup m_group = null;
    
    /**
     * Holds the lamp-supervision title plus table2 and table3. grants toggles its visibility.
     */
    private FlatPanel panel2 = null;
    private FlatTableInput table1 = null;
    private FlatTableInput table2 = null;
    private FlatTableInput table3 = null;

    // ------------------------------------------------------------------------

    public PanelConfigurationControllerTrafficGroup(int version, M_ControllerConfiguration m_controllerConfiguration, M_TrafficGroup m_group) {
        // initialise must run before reload, because reload writes into tables that initialise
        // creates.
        this.version = version;
        this.m_controllerConfiguration = m_controllerConfiguration;
        this.m_group = m_group;
        initialise();
        reload();
    }

    public M_TrafficGroup getGroup() {
        return m_group;
    }

    public void editable(boolean flag) {
        super.editable(flag);
        grants();
    }

    public void selection() {
        reload();
    }

    public void deselection() {
    }

    /**
     * panel2's line comes last, so an exception there (for example a null propietary) is caught
     * after all three tables have had their editability applied.
     */
    public void grants() {
        try {
            table1.setEditable(isEditable());
            table2.setEditable(isEditable());
            table3.setEditable(isEditable());
            panel2.setVisible(m_controllerConfiguration.propietary.lampSupervision && m_group.lampSupervision);
        } catch (Exception error) {
        }
    }

    // ------------------------------------------------------------------------

    private void reload() {
        // Check boxes get booleans, the flash colour gets an Integer, and most other rows get
        // strings. An exception at any row skips the remaining rows, but grants and the repaint
        // still run.
        try {
            table1.setValue(Shared.getMessage("Type"), ""+m_group.type);
            if (version == 3) {
            table1.setValue(Shared.getMessage("Red lamp profile"), ""+m_group.redLampProfile);
            table1.setValue(Shared.getMessage("Yellow lamp profile"), ""+m_group.yellowLampProfile);
            table1.setValue(Shared.getMessage("Green lamp profile"), ""+m_group.greenLampProfile);
            }
            // Passed as an Integer so it lines up with the Integer items of the flash-colour
            // combo.
            table1.setValue(Shared.getMessage("Flash color"), new Integer(m_group.yellowFlashColor));
            table1.setValue(Shared.getMessage("Lamp supervision"), m_group.lampSupervision);
            /*****************************************************/
            if (version == 2) {
            table2.setValue(Shared.getMessage("Minimum load"), ""+m_group.lamps.minimumLoad);
            table2.setValue(Shared.getMessage("Maximum load red"), ""+m_group.lamps.maximumLoadRed );
            table2.setValue(Shared.getMessage("Maximum load yellow"), ""+m_group.lamps.maximumLoadYellow);
            table2.setValue(Shared.getMessage("Maximum load green"), ""+m_group.lamps.maximumLoadGreen);
            }
            table2.setValue(Shared.getMessage("Check red lamps"), m_group.lamps.checkRed);
            table2.setValue(Shared.getMessage("Check yellow lamps"), m_group.lamps.checkYellow);
            table2.setValue(Shared.getMessage("Check green lamps"), m_group.lamps.checkGreen);
            table2.setValue(Shared.getMessage("Total red lamps"), m_group.lamps.totalLampsRed);
            table2.setValue(Shared.getMessage("Total yellow lamps"), m_group.lamps.totalLampsYellow);
            table2.setValue(Shared.getMessage("Total green lamps"), m_group.lamps.totalLampsGreen);
            /*****************************************************/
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
            /*****************************************************/
            table2.revalidate();
            table3.revalidate();
        } catch (Exception error) {
        }
        grants();
        revalidate();
        repaint();
    }

    // ------------------------------------------------------------------------

    private void initialise() {
        // Order matters: setFieldIndex stores the selected index, so Vehicle is 0 and Pedestrian
        // is 1 in m_group.type.
        String[] comboBoxTypes = new String[] { Shared.getMessage("Vehicle"),
                Shared.getMessage("Pedestrian") };
        // Kept as Integers so each item's text is a plain number that MyFlatComboBoxItemRenderer
        // can parse back.
        Integer[] comboBoxColors = new Integer[] { new Integer(5),
                new Integer(18) };
        /*****************************************************/
        FlatPanel panel1 = new FlatPanel();
        table1 = new FlatTableInput(275);
        table1.addComboBox(Shared.getMessage("Type"), comboBoxTypes,
                24);
        // Version 3 only: three profile rows, each limited to 0 to 16.
        if (version == 3) {
            table1.addNumericTextField(Shared.getMessage("Red lamp profile"), 0.0, 16.0, 24);
            table1.addNumericTextField(Shared.getMessage("Yellow lamp profile"), 0.0, 16.0, 24);
            table1.addNumericTextField(Shared.getMessage("Green lamp profile"), 0.0, 16.0, 24);
        }
        table1.addComboBox(Shared.getMessage("Flash color"), comboBoxColors,
                24);
        table1.addCheckBox(Shared.getMessage("Lamp supervision"),
                Shared.getMessage("Enabled"), Shared.getMessage("Disabled"),
                24);
        // Replaces the flash-colour renderer. Storing it in flatComboBoxItemRenderer as well as
        // passing it to setRenderer keeps both references pointing at the same object.
        FlatComboBox combobox = (FlatComboBox) table1.getComponentValue(Shared.getMessage("Flash color"));
        combobox.flatComboBoxItemRenderer = new MyFlatComboBoxItemRenderer();
        combobox.setRenderer(combobox.flatComboBoxItemRenderer);
        table1.setFieldIndex(Shared.getMessage("Type"), m_group, "type");
        // Bound to this panel's method rather than to a group field, so a toggle also reruns
        // grants.
        table1.setField(Shared.getMessage("Lamp supervision"), this,
                "setLampSupervision");
        table1.setField(Shared.getMessage("Flash color"), m_group,
                "yellowFlashColor");
        if (version == 3) {
            table1.setField(Shared.getMessage("Red lamp profile"), m_group, "redLampProfile");
            table1.setField(Shared.getMessage("Yellow lamp profile"), m_group, "yellowLampProfile");
            table1.setField(Shared.getMessage("Green lamp profile"), m_group, "greenLampProfile");
        }
        table1.revalidate();
        // Sets the north panel's preferred height to table1's height plus 1 pixel, so every row
        // fits. Version 3's profile rows make it taller.
        panel1.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));
        panel1.setLayout(new BorderLayout());
        panel1.setRaisedBorder(0, 0, 1, 0);
        panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
        /*****************************************************/
        panel2 = new FlatPanel();
        FlatPanel panel3 = new FlatPanel();
        // A title-only table used as a header over the two lamp tables.
        FlatTableInput table = new FlatTableInput(275);
        table.addTitle(Shared.getMessage("Lamp supervision"), 28);
        table.revalidate();
        panel3.setPreferredSize(new Dimension(0, table.getDimensionHeight() + 1));
        panel3.setRaisedBorder(0, 0, 1, 0);
        panel3.setLayout(new BorderLayout());
        panel3.add(table.getScrollPane(), BorderLayout.CENTER);
        /*****************************************************/
        FlatPanel panel4 = new FlatPanel();
        FlatPanel panel5 = new FlatPanel();
        table2 = new FlatTableInput(275);
        // Version 2 only: load rows limited to 0 to 1024, shown in Watts further down.
        if (version == 2) {
        table2.addNumericTextField(Shared.getMessage("Minimum load"), 0.0, 1024.0, 24);
        table2.addNumericTextField(Shared.getMessage("Maximum load red"), 0.0, 1024.0,24);
        table2.addNumericTextField(Shared.getMessage("Maximum load yellow"), 0.0, 1024.0,24);
        table2.addNumericTextField(Shared.getMessage("Maximum load green"), 0.0, 1024.0,24);
        }
        table2.addCheckBox(Shared.getMessage("Check red lamps"),Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
        table2.addCheckBox(Shared.getMessage("Check yellow lamps"),Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
        table2.addCheckBox(Shared.getMessage("Check green lamps"),Shared.getMessage("Yes"), Shared.getMessage("No"), 24);
        // The red lamp total is limited to 0 to 99, while the yellow and green totals allow up to
        // 127.
        table2.addNumericTextField(Shared.getMessage("Total red lamps"), 0.0, 99.0,24);
        table2.addNumericTextField(Shared.getMessage("Total yellow lamps"), 0.0,127.0, 24);
        table2.addNumericTextField(Shared.getMessage("Total green lamps"), 0.0,127.0, 24);
        if (version == 2) {
        table2.setField(Shared.getMessage("Minimum load"), m_group.lamps, "minimumLoad");
        table2.setField(Shared.getMessage("Maximum load red"), m_group.lamps, "maximumLoadRed");
        table2.setField(Shared.getMessage("Maximum load yellow"), m_group.lamps,"maximumLoadYellow");
        table2.setField(Shared.getMessage("Maximum load green"), m_group.lamps,"maximumLoadGreen");
        }
        table2.setField(Shared.getMessage("Check red lamps"), m_group.lamps,"checkRed");
        table2.setField(Shared.getMessage("Check yellow lamps"), m_group.lamps,"checkYellow");
        table2.setField(Shared.getMessage("Check green lamps"), m_group.lamps,"checkGreen");
        table2.setField(Shared.getMessage("Total red lamps"), m_group.lamps, "totalLampsRed");
        table2.setField(Shared.getMessage("Total yellow lamps"), m_group.lamps,"totalLampsYellow");
        table2.setField(Shared.getMessage("Total green lamps"), m_group.lamps,"totalLampsGreen");

        // Attaches the "Watts" unit to the version-2 load rows created above.
        if (version == 2) {
        table2.setMeasurementUnits(Shared.getMessage("Minimum load"), Shared.getMessage("Watts"), 100, 0);
        table2.setMeasurementUnits(Shared.getMessage("Maximum load red"), Shared.getMessage("Watts"), 100, 0);
        table2.setMeasurementUnits(Shared.getMessage("Maximum load yellow"), Shared.getMessage("Watts"), 100, 0);
        table2.setMeasurementUnits(Shared.getMessage("Maximum load green"), Shared.getMessage("Watts"), 100, 0);
        }

        table2.revalidate();
        panel5.setLayout(new BorderLayout());
        panel5.setRaisedBorder(0, 0, 0, 1);
        panel5.add(table2.getScrollPane(), BorderLayout.CENTER);
        /*****************************************************/
        FlatPanel panel6 = new FlatPanel();
        // The warning and error lamp counts are limited to 0 to 127. The last row is free text
        // bound to redGroupsWhenWarning.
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
        // table3 has thirteen rows, so it scrolls vertically when needed but never horizontally.
        table3.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        table3.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        table3.setField(Shared.getMessage("Lamps for warning red"), m_group.lamps, "totalLampsLevel1Red");
        table3.setField(Shared.getMessage("Lamps for warning yellow"), m_group.lamps, "totalLampsLevel1Yellow");
        table3.setField(Shared.getMessage("Lamps for warning green"), m_group.lamps, "totalLampsLevel1Green");
        table3.setField(Shared.getMessage("Lamps for error red"), m_group.lamps, "totalLampsLevel2Red");
        table3.setField(Shared.getMessage("Lamps for error yellow"), m_group.lamps, "totalLampsLevel2Yellow");
        table3.setField(Shared.getMessage("Lamps for error green"), m_group.lamps, "totalLampsLevel2Green");
        table3.setField(Shared.getMessage("Check out of range red"), m_group.lamps, "checkLevel3Red");
        table3.setField(Shared.getMessage("Check out of range yellow"), m_group.lamps, "checkLevel3Yellow");
        table3.setField(Shared.getMessage("Check out of range green"), m_group.lamps, "checkLevel3Green");
        table3.setField(Shared.getMessage("Group to Y^ (when warning)"), m_group.lamps, "flashLevel1");
        table3.setField(Shared.getMessage("Group to Y^ (when alarm)"), m_group.lamps, "flashLevel2");
        table3.setField(Shared.getMessage("Group to Y^ (when out of range)"), m_group.lamps, "flashLevel3");
        table3.setField(Shared.getMessage("Groups to Y^ (when warning red groups)"), m_group.lamps, "redGroupsWhenWarning");
        table3.revalidate();
        panel6.setLayout(new BorderLayout());
        panel6.add(table3.getScrollPane(), BorderLayout.CENTER);
        /*****************************************************/
        panel4.setLayout(new GridLayout(1, 2));
        panel4.add(panel5);
        panel4.add(panel6);
        /*****************************************************/
        panel2.setLayout(new BorderLayout());
        panel2.add(panel3, BorderLayout.NORTH);
        panel2.add(panel4, BorderLayout.CENTER);
        /*****************************************************/
        table1.revalidate();
        setLayout(new BorderLayout());
        add(panel1, BorderLayout.NORTH);
        // With BorderLayout and no constraint, panel2 takes the centre region below panel1.
        add(panel2);
        /*****************************************************/
        editable(isEditable());
    }

    // ------------------------------------------------------------------------

    private class MyFlatComboBoxItemRenderer extends FlatComboBoxItemRenderer {

        // ------------------------------------------------------------------------

        public void paint(Graphics g) {
            // Draws the item through DiagramColors instead of as text, inset 2 pixels on each side
            // (hence width - 4 and height - 4).
            Graphics2D g2 = (Graphics2D) g;
            // The item's text is parsed as an int; for the item 18, the value 18 is passed. Text
            // that is not a number would throw NumberFormatException here.
            DiagramColors.paint(g2, 2.0, 2.0, getWidth() - 4, getHeight() - 4,Integer.parseInt(getText()));
        }

    }

    // ------------------------------------------------------------------------

    // Invoked by name through the "Lamp supervision" table field
    private void setLampSupervision(boolean flag) {
        // Writes the flag into the group first, so grants sees the new value when it decides
        // whether panel2 is visible.
        m_group.lampSupervision = flag;
        grants();
    }

}
