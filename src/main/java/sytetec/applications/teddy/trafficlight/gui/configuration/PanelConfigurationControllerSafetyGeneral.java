/*
 * Shows twelve numeric rows driven by NUMERIC, then a restart type and a dimming digital input and
 * output chosen from lists. initialise() builds and binds the rows, and reload() fills them from
 * the model and runs again on each selection. grants() switches the table between editable and
 * read-only. The dimming input row goes through setDimmingInput() because its stored code differs
 * from its list position.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_SafetyGeneral;

import java.awt.BorderLayout;

/**
 * Edits the safety general parameters of an ITC3 controller through a single table whose rows
 * write straight into the fields of safetyGeneral.
 */
public class PanelConfigurationControllerSafetyGeneral extends PanelGeneric
{
	private M_ControllerConfiguration m_configuration = null;

	private FlatTableInput table1 = null;

	/**
	 * Row label and M_SafetyGeneral field of every numeric row, in display order.
	 */
	private static final String[][] NUMERIC = {
		{ "Bright minimum mains voltage", "brightMinimumMainsVoltage" },
		{ "Dimming minimum mains voltage", "dimmingMinimumMainsVoltage" },
		{ "Bright maximum mains voltage", "brightMaximumMainsVoltage" },
		{ "Dimming maximum mains voltage", "dimmingMaximumMainsVoltage" },
		{ "Bright nominal mains voltage", "brightNominalMainsVoltage" },
		{ "Dimming nominal mains voltage", "dimmingNominalMainsVoltage" },
		{ "Critical frequency limit", "criticalFrequencyLimit" },
		{ "Frequency limit", "frequencyLimit" },
		{ "Warning protective earth deviation", "warningProtetiveEarthDeviation" },
		{ "Failure protective earth deviation", "failureProtetiveEarthDeviation" },
		{ "Auto restart time", "autoRestartTime" },
		{ "Number of restarts", "numberRestarts" } };

	public PanelConfigurationControllerSafetyGeneral(M_ControllerConfiguration m_configuration)
	{
		this.m_configuration = m_configuration;
		initialise();
		reload();
	}

	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}

	public void selection()
	{
		reload();
	}

	public void deselection()
	{
	}

	public void grants()
	{
		try
		{
			table1.setEditable(isEditable());
		}
		catch(Exception e){}
	}

	private void reload()
	{
		try
		{
			M_SafetyGeneral safety = m_configuration.safetyGeneral;
			for (String[] row : NUMERIC)
			{
				// Each field is read by name with reflection, so it must be public and named
				// exactly as in NUMERIC. A missing name throws, and the remaining rows are not
				// filled.
				table1.setValue(Shared.getMessage(row[0]), "" + M_SafetyGeneral.class.getField(row[1]).get(safety));
			}
			table1.setValueIndex(Shared.getMessage("Auto restart type"), safety.autoRestartType);
			// Inputs are stored as 500 + index and outputs as the index itself, 0 being none.
			table1.setValueIndex(Shared.getMessage("Dimming digital input"), safety.dimmingDigitalInput == 0 ? 0 : safety.dimmingDigitalInput - 500);
			table1.setValueIndex(Shared.getMessage("Dimming digital output"), safety.dimmingDigitalOutput);
		}
		catch(Exception e){}
		grants();
	}

	private void initialise()
	{
		String[] restartTypes = { Shared.getMessage("Disabled"), Shared.getMessage("Mains errors"),
			Shared.getMessage("Temperature errors"), Shared.getMessage("Major errors") };
		// Both lists have 129 entries: position 0 is blank and positions 1 to 128 name inputs or
		// outputs 1 to 128, which lets the output position be stored as it is.
		String[] inputs = new String[129];
		String[] outputs = new String[129];
		inputs[0] = " ";
		outputs[0] = " ";
		for (int i = 1; i <= 128; i++)
		{
			inputs[i] = Shared.getMessage("Digital input") + " " + i;
			outputs[i] = Shared.getMessage("Digital output") + " " + i;
		}

		FlatPanel panel1 = new FlatPanel();
		table1 = new FlatTableInput(350);
		table1.addTitle(Shared.getMessage("Safety general"), 28);
		for (String[] row : NUMERIC)
		{
			// Every numeric row accepts 0 to 999 and writes into the field named in the same
			// NUMERIC entry.
			table1.addNumericTextField(Shared.getMessage(row[0]), 0, 999, 24);
			table1.setField(Shared.getMessage(row[0]), m_configuration.safetyGeneral, row[1]);
		}
		// Only the restart time gets a unit, set after the loop has created that row.
		table1.setMeasurementUnits(Shared.getMessage("Auto restart time"), Shared.getMessage("seconds"), 100, 0);
		table1.addComboBox(Shared.getMessage("Auto restart type"), restartTypes, 24);
		table1.addComboBox(Shared.getMessage("Dimming digital input"), inputs, 24);
		table1.addComboBox(Shared.getMessage("Dimming digital output"), outputs, 24);
		table1.setFieldIndex(Shared.getMessage("Auto restart type"), m_configuration.safetyGeneral, "autoRestartType");
		// This row is bound to setDimmingInput() rather than to the field, because the position
		// must be turned into a code first.
		table1.setFieldIndex(Shared.getMessage("Dimming digital input"), this, "setDimmingInput");
		table1.setFieldIndex(Shared.getMessage("Dimming digital output"), m_configuration.safetyGeneral, "dimmingDigitalOutput");

		panel1.setLayout(new BorderLayout());
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel1, BorderLayout.CENTER);
	}

	private void setDimmingInput(int index)
	{
		// Example: position 7 is stored as 507, and reload() shows it again as 507 - 500 = 7;
		// position 0 stays 0.
		m_configuration.safetyGeneral.dimmingDigitalInput = index == 0 ? 0 : 500 + index;
	}
}
