/*
 * Edits one physical detector of a controller configuration in two stacked tables. The top table
 * is a fixed header naming the detector strategical or tactical. The lower table is a form that
 * reload() clears and rebuilds from the detector's current fields. Its rows depend on the detector
 * class, on the strategical type (normal or speed) and on whether the chosen input is a loop, so
 * the setters that change those values call reload() again. Input combo boxes work by list
 * position, and getValueIndex and setValueIndex convert between that position and the number
 * stored in the model, using a layout chosen by version.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetector;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorStrategical;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorTactical;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class PanelConfigurationControllerPhysicalDetector extends PanelGeneric
{

	/**
	 * 2 selects a list of loops, hardware units, hardware video and red groups; any other value
	 * selects loops and digital inputs. The constructor always overwrites this default.
	 */
	private int version = 2;
	
	private M_ControllerConfiguration m_controllerConfiguration = null;
	private M_PhysicalDetector m_detector = null;

	private FlatPanel panel2 = null;
	private FlatTableInput table1 = null;
	private FlatTableInput table2 = null;


	public PanelConfigurationControllerPhysicalDetector(int version, M_ControllerConfiguration m_controllerConfiguration, M_PhysicalDetector m_detector)
	{
		this.version = version;
		this.m_controllerConfiguration = m_controllerConfiguration;
		this.m_detector = m_detector;
		initialise();
		reload();
	}

	public M_PhysicalDetector getDetector()
	{
		return m_detector;
	}

	@Override
	public void editable(boolean set)
	{
		super.editable(set);
		grants();
	}


	@Override
	public void selection()
	{
		// Rebuilding on every selection shows changes made to the detector while this tab was
		// hidden.
		reload();
	}

	@Override
	public void deselection() { }

	@Override
	public void grants()
	{
		try
		{
			// Only the form follows edit mode; the header table is set read-only in initialise.
			table2.setEditable(this.isEditable());
		}
		catch (Exception e) { }
	}


	private void reload()
	{
		try
		{
			List<String> loops = new ArrayList<String>();
			// Entry 0 is a blank meaning no input, so combo index n is loop n for n from 1 to 64.
			loops.add(" ");
			for (int i = 1; i <= 64; i++) { loops.add(Shared.getMessage("Loop") + " " + i); }
			
			Object[] textLoops = loops.toArray();

			List<String> inputs = new ArrayList<String>();
			
			// The version 2 list has 165 entries: the blank, loops at 1-64, hardware units at
			// 65-68, hardware video at 69-116 and red groups at 117-164. The other list has 193
			// entries: the blank, loops at 1-64 and digital inputs at 65-192.
			if (version == 2)
			{
				inputs.add(" ");
				for (int i = 1; i <= 64; i++) { inputs.add(Shared.getMessage("Loop") + " " + i); }
				for (int i = 1; i <= 4; i++) { inputs.add(Shared.getMessage("Hardware unit") + " " + i); }
				for (int i = 1; i <= 48; i++) { inputs.add(Shared.getMessage("Hardware video") + " " + i); }
				for (int i = 1; i <= 48; i++) { inputs.add(Shared.getMessage("Red group") + " " + i); }
			}
			else
			{
				inputs.add(" ");
				for (int i = 1; i <= 64; i++) { inputs.add(Shared.getMessage("Loop") + " " + i); }
				for (int i = 1; i <= 128; i++) { inputs.add(Shared.getMessage("Digital input") + " " + i); }				
			}
			
			Object[] textInputs = inputs.toArray();

			// Rows are rebuilt from scratch, so the row set always matches the current type and
			// input.
			table2.removeAll();
			
			if (m_detector instanceof M_PhysicalDetectorStrategical)
			{
				M_PhysicalDetectorStrategical detector = (M_PhysicalDetectorStrategical)m_detector;

				String[] subtype = { Shared.getMessage("Normal"), Shared.getMessage("Speed") };
				table2.addComboBox(Shared.getMessage("Type"), subtype);
				table2.setValueIndex(Shared.getMessage("Type"), detector.type);
				table2.setFieldIndex(Shared.getMessage("Type"), this, "setSubtype");

				// Normal type: one input from the full list; the loop error rows are added only
				// when that input is a loop, numbered 1 to 64.
				if (detector.type == 0)
				{
					table2.addComboBox(Shared.getMessage("Input"), textInputs, 22);
					if (detector.input1 <= 64 && detector.input1 > 0)
					{
						table2.addNumericTextField(Shared.getMessage("Loop ON error"), 0.0, 255.0, 22);
						table2.addNumericTextField(Shared.getMessage("Loop OFF error"), 0.0, 1530.0, 22);
					}
					table2.setMeasurementUnits(Shared.getMessage("Loop ON error"), Shared.getMessage("minutes"), 100, 0);
					table2.setMeasurementUnits(Shared.getMessage("Loop OFF error"), Shared.getMessage("minutes"), 100, 0);
					table2.setValueIndex(Shared.getMessage("Input"), setValueIndex(detector.input1));
					table2.setValue(Shared.getMessage("Loop ON error"), detector.minutes_on_error);
					table2.setValue(Shared.getMessage("Loop OFF error"), detector.minutes_off_error);
					// Speed-only fields are zeroed in the model each time a normal detector is
					// shown, so switching back from speed clears them.
					detector.input2 = 0;
					detector.loop_1_length = 0;
					detector.loop_2_length = 0;
					detector.loops_distance = 0;
					// Bound by name, so choosing an input calls setInput1, which reloads and adds
					// or drops the error rows.
					table2.setFieldIndex(Shared.getMessage("Input"), this, "setInput1");
					table2.setField(Shared.getMessage("Loop ON error"), detector, "minutes_on_error");
					table2.setField(Shared.getMessage("Loop OFF error"), detector, "minutes_off_error");
				}

				else if (detector.type == 1)
				{
					// Speed type: both inputs come from the blank-plus-loops list only. Lengths
					// and distance range from 0 to 2550, and the ON and OFF error times from 0 to
					// 255 and 0 to 1530.
					table2.addComboBox(Shared.getMessage("Input 1"), textLoops, 22);
					table2.addComboBox(Shared.getMessage("Input 2"), textLoops, 22);

					table2.addNumericTextField(Shared.getMessage("Loop 1 length"), 0.0, 2550.0, 22);
					table2.addNumericTextField(Shared.getMessage("Loop 2 length"), 0.0, 2550.0, 22);
					table2.addNumericTextField(Shared.getMessage("Loops distance"), 0.0, 2550.0, 22);

					table2.addNumericTextField(Shared.getMessage("Loop ON error"), 0.0, 255.0, 22);
					table2.addNumericTextField(Shared.getMessage("Loop OFF error"), 0.0, 1530.0, 22);

					table2.setMeasurementUnits(Shared.getMessage("Loop 1 length"), Shared.getMessage("cm"), 100, 0);
					table2.setMeasurementUnits(Shared.getMessage("Loop 2 length"), Shared.getMessage("cm"), 100, 0);
					table2.setMeasurementUnits(Shared.getMessage("Loops distance"), Shared.getMessage("cm"), 100, 0);
					table2.setMeasurementUnits(Shared.getMessage("Loop ON error"), Shared.getMessage("minutes"), 100, 0);
					table2.setMeasurementUnits(Shared.getMessage("Loop OFF error"), Shared.getMessage("minutes"), 100, 0);
					table2.setValueIndex(Shared.getMessage("Input 1"), setValueIndex(detector.input1));
					table2.setValueIndex(Shared.getMessage("Input 2"), setValueIndex(detector.input2));
					table2.setValue(Shared.getMessage("Loop 1 length"), detector.loop_1_length);
					table2.setValue(Shared.getMessage("Loop 2 length"), detector.loop_2_length);
					table2.setValue(Shared.getMessage("Loops distance"), detector.loops_distance);
					table2.setValue(Shared.getMessage("Loop ON error"), detector.minutes_on_error);
					table2.setValue(Shared.getMessage("Loop OFF error"), detector.minutes_off_error);

					table2.setFieldIndex(Shared.getMessage("Type"), this, "setSubtype");
					table2.setFieldIndex(Shared.getMessage("Input 1"), this, "setInput1");
					table2.setFieldIndex(Shared.getMessage("Input 2"), this, "setInput2");
					table2.setField(Shared.getMessage("Loop 1 length"), detector, "loop_1_length");
					table2.setField(Shared.getMessage("Loop 2 length"), detector, "loop_2_length");
					table2.setField(Shared.getMessage("Loops distance"), detector, "loops_distance");
					table2.setField(Shared.getMessage("Loop ON error"), detector, "minutes_on_error");
					table2.setField(Shared.getMessage("Loop OFF error"), detector, "minutes_off_error");
				}
			}
			else
			{
				// Any detector that is not strategical is cast to tactical; it has one input with
				// the same loop-only error rows as the normal type.
				M_PhysicalDetectorTactical detector = (M_PhysicalDetectorTactical)m_detector;

				table2.addComboBox(Shared.getMessage("Input"), textInputs, 22);
				if (detector.input <= 64 && detector.input > 0)
				{
					table2.addNumericTextField(Shared.getMessage("Loop ON error"), 0.0, 255.0, 22);
					table2.addNumericTextField(Shared.getMessage("Loop OFF error"), 0.0, 1530.0, 22);
				}
				table2.setMeasurementUnits(Shared.getMessage("Loop ON error"), Shared.getMessage("minutes"), 100, 0);
				table2.setMeasurementUnits(Shared.getMessage("Loop OFF error"), Shared.getMessage("minutes"), 100, 0);
				table2.setValueIndex(Shared.getMessage("Input"), setValueIndex(detector.input));
				table2.setValue(Shared.getMessage("Loop ON error"), detector.minutes_on_error);
				table2.setValue(Shared.getMessage("Loop OFF error"), detector.minutes_off_error);

				table2.setFieldIndex(Shared.getMessage("Input"), this, "setInput");
				table2.setField(Shared.getMessage("Loop ON error"), detector, "minutes_on_error");
				table2.setField(Shared.getMessage("Loop OFF error"), detector, "minutes_off_error");
			}
		}
		catch (Exception e) { }

		table2.revalidate();

		grants();

		revalidate();
		repaint();
	}

	private void initialise()
	{
		String[] type = { Shared.getMessage("Strategical"), Shared.getMessage("Tactical") };

		FlatPanel panel1 = new FlatPanel();
		table1 = new FlatTableInput(275);
		// Chosen once from the detector's class, which cannot change because m_detector is set
		// only by the constructor.
		if (m_detector instanceof M_PhysicalDetectorStrategical)
		{
			table1.addTitle(Shared.getMessage("Strategical"), 28);
		}
		else
		{
			table1.addTitle(Shared.getMessage("Tactical"), 28);
		}

		table1.setEditable(false);
		table1.revalidate();

		panel1.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0, 0, 1, 0);
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);

		panel2 = new FlatPanel();
		table2 = new FlatTableInput(275);
		table2.revalidate();

		// Sized from table1's height, but placed at CENTER of a BorderLayout it takes the
		// remaining space.
		panel2.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));
		panel2.setLayout(new BorderLayout());
		panel2.setRaisedBorder(0, 0, 1, 0);
		panel2.add(table2.getScrollPane(), BorderLayout.CENTER);

		table1.revalidate();

		setLayout(new BorderLayout());

		add(panel1, BorderLayout.NORTH);
		add(panel2, BorderLayout.CENTER);

		grants();
	}

	/**
	 * Receives the index chosen in the Type combo, 0 for normal and 1 for speed; reload then swaps
	 * in that type's rows.
	 */
	private void setSubtype(Object object)
	{
		M_PhysicalDetectorStrategical detector = (M_PhysicalDetectorStrategical)m_detector;
		detector.type = (Integer)object;

		reload();
	}

	/**
	 * Reloading adds or drops the loop error rows as the input moves in or out of the loop range.
	 */
	private void setInput(int index)
	{
		M_PhysicalDetectorTactical detector = (M_PhysicalDetectorTactical)m_detector;
		detector.input = getValueIndex(index);
		
		reload();
	}

	private void setInput1(int index)
	{
		M_PhysicalDetectorStrategical detector = (M_PhysicalDetectorStrategical)m_detector;
		detector.input1 = getValueIndex(index);

		reload();
	}

	/**
	 * No reload is needed, because the second speed input does not change which rows are shown.
	 */
	private void setInput2(int index)
	{
		M_PhysicalDetectorStrategical detector = (M_PhysicalDetectorStrategical)m_detector;
		detector.input2 = getValueIndex(index);
	}

	// Converts a combo box index into the stored input number
	private int getValueIndex(int index)
	{
		if (index == 0)
		{
			return 0;
		}
		else if (version == 2)
		{
			// Loops and hardware units keep their index, while video and red groups restart at 101
			// and 201. Index 69, the first video, gives 100+69-68 = 101; index 117 gives
			// 200+117-116 = 201; index 164 gives 248.
			if (index <= 64) { return index; }
			else if (index <= 64+4) { return index; }
			else if (index <= 64+4+48) { return 100 + index - 4 - 64; }
			else { return 200 + index - 4 - 48 - 64; }
		}
		else
		{
			// Digital inputs start at 501: index 65 gives 500+65-64 = 501, and index 192 gives
			// 628.
			if (index <= 64) { return index; }
			else { return 500 + index - 64; }
		}
	}

	// Converts a stored input number into its combo box index
	private int setValueIndex(int value)
	{
		if (value == 0)
		{
			return 0;
		}
		else if (version == 2)
		{
			// Inverts getValueIndex: values below 100 keep their index, 101 gives 68+1 = 69 and
			// 201 gives 116+1 = 117; values of 300 or more fall back to the blank at index 0.
			if (value < 100) { return value; }
			else if (value < 200) { return 64+4 + value - 100; }
			else if (value < 300) { return 64+4+48 + value - 200; }
			else { return 0; }
		}
		else
		{
			// Values above 64 are read as digital inputs, so 501 gives 64+501-500 = 65.
			if (value <= 64) { return value; }
			else { return 64 + value - 500; }
		}
	}
}
