/*
 * Edits one logical detector: a fixed top table chooses its type, and a lower table lists the rows
 * that type needs. Changing the type, or the subcontroller for phase detectors, goes through
 * setType or setSubcontroller, which store the value on the detector and call reload. reload
 * clears the lower table and rebuilds all its rows from the detector and the controller
 * configuration. The same reload runs on construction and on every selection, and grants then
 * applies the editable flag to both tables.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_LogicalDetector;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PanelConfigurationControllerLogicalDetector extends PanelGeneric
{
	private M_ControllerConfiguration	m_controllerConfiguration	= null;
	private M_LogicalDetector			m_detector					= null;

	private FlatPanel panel2	= null;
	
	private FlatTableInput table1	= null;
	/**
	 * Rebuilt from scratch by reload, since its set of rows depends on the detector type.
	 */
	private FlatTableInput table2	= null;

	public PanelConfigurationControllerLogicalDetector(M_ControllerConfiguration m_controllerConfiguration,M_LogicalDetector m_detector)
	{
		this.m_controllerConfiguration	= m_controllerConfiguration;
		this.m_detector					= m_detector;
		
		this.initialise();
		this.reload();
	}
	
	public M_LogicalDetector getDetector()
	{
		return m_detector;
	}
	
	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}
	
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
			table1.setEditable(isEditable());
			table2.setEditable(isEditable());
		}
		catch(Exception e){}
	}
	
	private void reload()
	{
		try
		{
			// Only the value of the type row is set here; the row itself is created once in
			// initialise.
			table1.setValueIndex(Shared.getMessage("Type"),m_detector.type);

			// Clearing first is needed because the rows differ per type; without it, rows from a
			// previous type would pile up on every reload.
			table2.removeAll();
			// The physical detector choices are read from the configuration on each reload, so the
			// list reflects the configuration at the time of the last selection.
			table2.addComboBox(Shared.getMessage("Physical detector"),m_controllerConfiguration.getPhysicalDetectorsNumbers(),22);
			table2.addCheckBox(Shared.getMessage("Reverse output"),Shared.getMessage("Yes"),Shared.getMessage("No"),22);
			// Timing and delay both take 0 to 120 seconds.
			table2.addNumericTextField(Shared.getMessage("Timing"),0,120,22);
			table2.addNumericTextField(Shared.getMessage("Delay"),0,120,22);
			table2.setMeasurementUnits(Shared.getMessage("Timing"),Shared.getMessage("seconds"),100,0);
			table2.setMeasurementUnits(Shared.getMessage("Delay"),Shared.getMessage("seconds"),100,0);

			table2.setValue(Shared.getMessage("Physical detector"),m_detector.physicalDetector);
			table2.setValue(Shared.getMessage("Reverse output"),m_detector.complement);
			table2.setValue(Shared.getMessage("Timing"),m_detector.timing);
			table2.setValue(Shared.getMessage("Delay"),m_detector.delay);
			
			table2.setFieldIndex(Shared.getMessage("Physical detector"),m_detector,"physicalDetector");
			table2.setField(Shared.getMessage("Reverse output"),m_detector,"complement");
			table2.setField(Shared.getMessage("Timing"),m_detector,"timing");
			table2.setField(Shared.getMessage("Delay"),m_detector,"delay");

			// Type indices follow the order of the type combo box
			switch(m_detector.type)
			{
				case 1:
					// The Queue type adds an occupancy of 0 to 120 seconds and a percentage of 0
					// to 100.
					table2.addNumericTextField(Shared.getMessage("Queue occupancy"),0,120,22);
					table2.addNumericTextField(Shared.getMessage("Queue percentage"),0,100,22);
					table2.setMeasurementUnits(Shared.getMessage("Queue occupancy"),Shared.getMessage("seconds"),100,0);
					table2.setMeasurementUnits(Shared.getMessage("Queue percentage"),Shared.getMessage("%"),100,0);
					table2.setValue(Shared.getMessage("Queue occupancy"),m_detector.queueOccupancy);
					table2.setValue(Shared.getMessage("Queue percentage"),m_detector.queuePercentage);
					table2.setField(Shared.getMessage("Queue occupancy"),m_detector,"queueOccupancy");
					table2.setField(Shared.getMessage("Queue percentage"),m_detector,"queuePercentage");
				break;
				case 3:
					// The Speed type allows a distance of 0 to 12817 cm, and a loop length and
					// threshold of 0 to 127 each. Rows are matched by label, so each label must be
					// spelled the same way in every call for its row.
					table2.addNumericTextField(Shared.getMessage("Speed distance"),0,12817,22);
					table2.addNumericTextField(Shared.getMessage("Speed loop length"),0,127,22);
					table2.addNumericTextField(Shared.getMessage("Speed thresold"),0,127,22);
					table2.setMeasurementUnits(Shared.getMessage("Speed distance"),Shared.getMessage("cm"),100,0);
					table2.setMeasurementUnits(Shared.getMessage("Speed loop length"),Shared.getMessage("cm"),100,0);
					table2.setMeasurementUnits(Shared.getMessage("Speed thresold"),Shared.getMessage("km/h"),100,0);
					table2.setValue(Shared.getMessage("Speed distance"),m_detector.speedLoopDistance);
					table2.setValue(Shared.getMessage("Speed loop length"),m_detector.speedLoopLenght);
					table2.setValue(Shared.getMessage("Speed thresold"),m_detector.speedThresold);
					table2.setField(Shared.getMessage("Speed distance"),m_detector,"speedLoopDistance");
					table2.setField(Shared.getMessage("Speed loop length"),m_detector,"speedLoopLenght");
					table2.setField(Shared.getMessage("Speed thresold"),m_detector,"speedThresold");
				break;
				case 4:
					table2.addComboBox(Shared.getMessage("Subcontroller"),m_controllerConfiguration.getSubcontrollerNumbers(),22);
					table2.setValueIndex(Shared.getMessage("Subcontroller"),m_detector.phaseSubcontroller);
					// The subcontroller row is bound by name to this panel's setSubcontroller.
					// Picking another subcontroller stores it and rebuilds the table with that
					// subcontroller's phases.
					table2.setFieldIndex(Shared.getMessage("Subcontroller"),this,"setSubcontroller");
					try
					{
						M_SubcontrollerConfiguration m_subcontrollerConfiguration = m_controllerConfiguration.getSubcontroller(m_detector.phaseSubcontroller);
						table2.addComboBox(Shared.getMessage("Phase"),m_subcontrollerConfiguration.getPhasesStablesNumbers(),22);
						table2.setValueIndex(Shared.getMessage("Phase"),m_detector.phaseNumber);
						table2.setFieldIndex(Shared.getMessage("Phase"),m_detector,"phaseNumber");
					}
					catch(Exception e){table2.addComboBox(Shared.getMessage("Phase"),new String[]{" "},22);}
				break;
				// Normal (0), Push button (2) and any other value add no rows beyond the four
				// common ones.
				default:
				break;
			}
		}
		catch(Exception e){}
		
		table2.revalidate();
		this.grants();
		this.revalidate();
		this.repaint();
	}
	
	private void initialise()
	{
		String[] textTypes =
		{
			Shared.getMessage("Normal"),
			Shared.getMessage("Queue"),
			Shared.getMessage("Push button"),
			Shared.getMessage("Speed"),
			Shared.getMessage("Phase")
		};
		
		FlatPanel panel1 = new FlatPanel();
		table1 = new FlatTableInput(275);
		table1.addComboBox(Shared.getMessage("Type"),textTypes,22);
		// Bound to the private setType by method name, so renaming setType breaks the link without
		// a compile error. Choosing a type stores its combo index as the detector type.
		table1.setFieldIndex(Shared.getMessage("Type"),this,"setType");
		table1.revalidate();
		panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0,0,1,0);
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
		
		panel2 = new FlatPanel();
		table2 = new FlatTableInput(275);
		table2.revalidate();
		panel2.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));
		panel2.setLayout(new BorderLayout());
		panel2.setRaisedBorder(0,0,1,0);
		panel2.add(table2.getScrollPane(),BorderLayout.CENTER);
		
		table1.revalidate();
		
		this.setLayout(new BorderLayout());
		this.add(panel1,BorderLayout.NORTH);
		// Added without a constraint, so BorderLayout puts it in the center, where it takes all
		// the space below the type table.
		this.add(panel2);
		grants();
	}
	
	private void setType(int index)
	{
		m_detector.type	= index;
		reload();
	}
	/**
	 * Reached through the subcontroller row. reload then uses the stored number to fetch that
	 * subcontroller's phase list.
	 */
	private void setSubcontroller(int number)
	{
		m_detector.phaseSubcontroller = number;
		reload();
	}
}
