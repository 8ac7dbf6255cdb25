/*
 * Shows one lamp profile of a controller configuration as a single table of thirteen numeric rows:
 * loads in watts, monitoring delays in seconds, voltages in volts and currents in milliamps. The
 * constructor builds the rows once in initialise and ties each row to a profile field by name.
 * reload then copies the profile's current values into the rows. Every later selection of the
 * panel repeats reload, and both editable and reload end in grants, which sets whether the table
 * accepts input.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_LampProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PanelConfigurationControllerLampProfile extends PanelGeneric
{
	private M_ControllerConfiguration	m_configuration	= null;
	/**
	 * The profile whose fields the table shows and is bound to; getLampProfile hands it back so
	 * the tab container can remove this exact profile from the configuration.
	 */
	private M_LampProfile				m_lamp_profile	= null;
	
	private FlatPanel panel2	= null;
	private FlatTableInput table1	= null;

	public PanelConfigurationControllerLampProfile(M_ControllerConfiguration m_configuration,M_LampProfile m_lamp_profile)
	{
		this.m_configuration	= m_configuration;
		this.m_lamp_profile		= m_lamp_profile;
		
		this.initialise();
		// initialise must run first, because reload writes into table rows that exist only once
		// initialise has added them.
		this.reload();
	}
	
	public M_LampProfile getLampProfile()
	{
		return m_lamp_profile;
	}
	
	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}
	
	/**
	 * Runs each time the owning tab comes to the front, so values changed in the profile while the
	 * panel was hidden are shown again.
	 */
	public void selection()
	{
		this.reload();
	}
	
	public void deselection()
	{
	}
	
	public void grants()
	{
		try
		{
			// Follows the panel-wide editable flag, so the rows turn read-only whenever
			// editable(false) is called on this panel.
			table1.setEditable(isEditable());
			panel2.setVisible(true);
		}
		catch(Exception e){}
	}
	
	private void reload()
	{
		try
		{
			// Rows are found by their translated label, so each label here must come from the same
			// Shared.getMessage key used when the row was added in initialise. The numbers become
			// strings by concatenation with an empty string. An exception in any call skips the
			// rows after it, but grants, revalidate and repaint below still run.
			table1.setValue(Shared.getMessage("Bright mode nominal load"),""+m_lamp_profile.brightNominalLoad);
			table1.setValue(Shared.getMessage("Dimming mode nominal load"),""+m_lamp_profile.dimmingNominalLoad);
			table1.setValue(Shared.getMessage("Bright mode minimum load"),""+m_lamp_profile.brightMinimumLoad);
			table1.setValue(Shared.getMessage("Dimming mode minimum load"),""+m_lamp_profile.dimmingMinimumLoad);
			table1.setValue(Shared.getMessage("Maximum load"),""+m_lamp_profile.maximumLoad);
			table1.setValue(Shared.getMessage("Lamp monitoring delay - output ON"),""+m_lamp_profile.lampMonitoringDelayOn);
			table1.setValue(Shared.getMessage("Lamp monitoring delay - output OFF"),""+m_lamp_profile.lampMonitoringDelayOff);
			table1.setValue(Shared.getMessage("Bright mode lamp active voltage"),""+m_lamp_profile.brightLampActiveVoltage);
			table1.setValue(Shared.getMessage("Dimming mode lamp active voltage"),""+m_lamp_profile.dimmingLampActiveVoltage);
			table1.setValue(Shared.getMessage("Lamp inactive voltage"),""+m_lamp_profile.lampInactiveVoltage);
			table1.setValue(Shared.getMessage("Bright mode lamp active current"),""+m_lamp_profile.brightLampActiveCurrent);
			table1.setValue(Shared.getMessage("Dimming mode lamp active current"),""+m_lamp_profile.dimmingLampActiveCurrent);
			table1.setValue(Shared.getMessage("Lamp inactive current"),""+m_lamp_profile.lampInactiveCurrent);
		}
		catch(Exception e){}
		this.grants();
		this.revalidate();
		this.repaint();
	}
	
	private void initialise()
	{
		FlatPanel panel1 = new FlatPanel();
		table1 = new FlatTableInput(350);
		table1.addTitle(Shared.getMessage("General"),28);
		// Each numeric row takes its label, a lower and upper bound and a row height of 24. Loads
		// allow 0 to 999, the two monitoring delays 0 to 2, voltages 0 to 255 and currents 0 to
		// 9999.
		table1.addNumericTextField(Shared.getMessage("Bright mode nominal load"),0,999,24);
		table1.addNumericTextField(Shared.getMessage("Dimming mode nominal load"),0,999,24);
		table1.addNumericTextField(Shared.getMessage("Bright mode minimum load"),0,999,24);
		table1.addNumericTextField(Shared.getMessage("Dimming mode minimum load"),0,999,24);
		table1.addNumericTextField(Shared.getMessage("Maximum load"),0,999,24);
		table1.addNumericTextField(Shared.getMessage("Lamp monitoring delay - output ON"),0,2,24);
		table1.addNumericTextField(Shared.getMessage("Lamp monitoring delay - output OFF"),0,2,24);
		table1.addNumericTextField(Shared.getMessage("Bright mode lamp active voltage"),0,255,24);
		table1.addNumericTextField(Shared.getMessage("Dimming mode lamp active voltage"),0,255,24);
		table1.addNumericTextField(Shared.getMessage("Lamp inactive voltage"),0,255,24);
		table1.addNumericTextField(Shared.getMessage("Bright mode lamp active current"),0,9999,24);
		table1.addNumericTextField(Shared.getMessage("Dimming mode lamp active current"),0,9999,24);
		table1.addNumericTextField(Shared.getMessage("Lamp inactive current"),0,9999,24);

		// Each row is tied to the profile through the field name as a string, so renaming a field
		// of M_LampProfile breaks the link without any compile error.
		table1.setField(Shared.getMessage("Bright mode nominal load"),m_lamp_profile,"brightNominalLoad");
		table1.setField(Shared.getMessage("Dimming mode nominal load"),m_lamp_profile,"dimmingNominalLoad");
		table1.setField(Shared.getMessage("Bright mode minimum load"),m_lamp_profile,"brightMinimumLoad");
		table1.setField(Shared.getMessage("Dimming mode minimum load"),m_lamp_profile,"dimmingMinimumLoad");
		table1.setField(Shared.getMessage("Maximum load"),m_lamp_profile,"maximumLoad");
		table1.setField(Shared.getMessage("Lamp monitoring delay - output ON"),m_lamp_profile,"lampMonitoringDelayOn");
		table1.setField(Shared.getMessage("Lamp monitoring delay - output OFF"),m_lamp_profile,"lampMonitoringDelayOff");
		table1.setField(Shared.getMessage("Bright mode lamp active voltage"),m_lamp_profile,"brightLampActiveVoltage");
		table1.setField(Shared.getMessage("Dimming mode lamp active voltage"),m_lamp_profile,"dimmingLampActiveVoltage");
		table1.setField(Shared.getMessage("Lamp inactive voltage"),m_lamp_profile,"lampInactiveVoltage");
		table1.setField(Shared.getMessage("Bright mode lamp active current"),m_lamp_profile,"brightLampActiveCurrent");
		table1.setField(Shared.getMessage("Dimming mode lamp active current"),m_lamp_profile,"dimmingLampActiveCurrent");
		table1.setField(Shared.getMessage("Lamp inactive current"),m_lamp_profile,"lampInactiveCurrent");

		// Units are attached by the same labels; the two trailing numbers are passed identically
		// for every row.
		table1.setMeasurementUnits(Shared.getMessage("Bright mode nominal load"),Shared.getMessage("Watts"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Dimming mode nominal load"),Shared.getMessage("Watts"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Bright mode minimum load"),Shared.getMessage("Watts"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Dimming mode minimum load"),Shared.getMessage("Watts"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Maximum load"),Shared.getMessage("Watts"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Lamp monitoring delay - output ON"),Shared.getMessage("s"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Lamp monitoring delay - output OFF"),Shared.getMessage("s"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Bright mode lamp active voltage"),Shared.getMessage("V"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Dimming mode lamp active voltage"),Shared.getMessage("V"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Lamp inactive voltage"),Shared.getMessage("V"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Bright mode lamp active current"),Shared.getMessage("mA"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Dimming mode lamp active current"),Shared.getMessage("mA"),100,0);
		table1.setMeasurementUnits(Shared.getMessage("Lamp inactive current"),Shared.getMessage("mA"),100,0);

		table1.revalidate();

		// A width of 0 does no harm here: the panel sits in the NORTH slot of a BorderLayout,
		// which stretches it to the full width and keeps only its preferred height, the table's
		// height plus one.
		panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0,0,1,0);
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
		
		table1.revalidate();
		
		this.setLayout(new BorderLayout());
		this.add(panel1,BorderLayout.NORTH);

		// Applies the current editable state at construction time, so through the grants call
		// inside editable the table starts locked or unlocked to match.
		this.editable(this.isEditable());
	}
}
