/*
 * Edits one emergency: a table at the top binds its demand and four automatic transition times to
 * fields of the emergency. Below it, grants builds either an editable three-column area (input
 * link, phase diagram, output link) or, when read-only, a single phase diagram. grants also passes
 * the editable flag to the tables, link panels and diagram. reload refreshes the child panels and
 * rewrites the table values from the emergency. It runs each time the tab is selected, so the
 * shown values follow changes made to the model elsewhere.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Emergency;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

public class PanelConfigurationSubcontrollerEmergency extends PanelGeneric
{
	private M_ControllerConfiguration m_controllerConfiguration = null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;
	
	/**
	 * The emergency this tab edits; table1 rows and both link panels are bound to it, and the
	 * parent panel reads it through getEmergency to remove it.
	 */
	private ALUVISA_Emergency emergency = null;

	private PanelConfigurationSubcontrollerDataEmergencyLink input = null;
	private PanelConfigurationSubcontrollerDataEmergencyLink output = null;
	
	/**
	 * Replaced by a new diagram on every grants call, so it always matches the current editable
	 * state.
	 */
	private DiagramSYTETECPhases diagram = null;
	
	private FlatTableInput table1 = null;
	private FlatTableInput table2 = null;
	private FlatTableInput table3 = null;
	private FlatTableInput table4 = null;
	
	/**
	 * Body of the middle column; it only receives a diagram in editable mode.
	 */
	private FlatPanel panel5_2 = null;
	
	private FlatPanel panel2 = null;
	private FlatPanel panel3 = null;
	private FlatPanel panel4 = null;
	private FlatPanel panel5 = null;
	
	public PanelConfigurationSubcontrollerEmergency(M_ControllerConfiguration m_controllerConfiguration, 
			M_SubcontrollerConfiguration m_subcontrollerConfiguration, ALUVISA_Emergency emergency)
	{
		this.m_controllerConfiguration = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		
		this.emergency = emergency;
		
		initialise();
		reload();
	}
	
	public ALUVISA_Emergency getEmergency()
	{
		return emergency;
	}

	@Override
	public void editable(boolean value)
	{
		super.editable(value);
		// grants replaces the contents of panel2, so revalidate and repaint are needed for the new
		// layout to appear.
		grants();
		revalidate();
		repaint();
	}
	
	@Override
	public void selection()
	{
		// Rereads the emergency each time this tab is brought to the front.
		reload();
	}

	@Override
	public void deselection()
	{
	}

	@Override
	public void grants()
	{
		try 
		{
			// Cleared first so repeated calls do not stack components; panel3, panel4 and panel5
			// are reused, and only the diagram is created anew.
			panel2.removeAll();
			
			if(isEditable())
			{
				// The editable diagram is built on the lphase field, while the read-only one below
				// uses getPhases().
				diagram = new DiagramSYTETECPhases(m_controllerConfiguration, m_subcontrollerConfiguration, emergency.lphase);
				// Both branches use the same mask: the first, second and fifth fields are shown
				// and the third and fourth are hidden.
				diagram.showFields(new boolean[]{true, true, false, false, true});
				
				panel5_2.removeAll();
				panel5_2.add(diagram, BorderLayout.CENTER);
				
				// Three equal columns in the order input, phase diagram, output.
				panel2.setLayout(new GridLayout(1, 3));
				panel2.add(panel3);
				panel2.add(panel5);
				panel2.add(panel4);
			}
			
			else
			{
				diagram = new DiagramSYTETECPhases(m_controllerConfiguration, m_subcontrollerConfiguration, emergency.getPhases());
				diagram.showFields(new boolean[]{true, true, false, false, true});
				
				panel2.setLayout(new BorderLayout());
				panel2.add(diagram, BorderLayout.CENTER);
			}
		}
		catch(Exception e){}
		
		if(table1!=null) table1.setEditable(isEditable());
		if(table2!=null) table2.setEditable(isEditable());
		if(table3!=null) table3.setEditable(isEditable());
		if(input!=null) input.editable(isEditable());
		if(output!=null) output.editable(isEditable());
		if(diagram!=null) diagram.editable(isEditable());
	}

	public void reload()
	{
		try
		{
			// The link panels refresh from the model first; grants then rebuilds the lower area
			// and a new diagram from the current emergency.
			if(input!=null) input.reload();
			if(output!=null) output.reload();
			if(diagram!=null) diagram.reload();
			
			grants();
			
			// Each row is first set to a blank value (a space for Demand, empty strings for the
			// times), then to the emergency's value below.
			table1.setValue(Shared.getMessage("Demand"), " ");
			table1.setValue(Shared.getMessage("Automatic input transition 1"), "");
			table1.setValue(Shared.getMessage("Automatic input transition 2"), "");
			table1.setValue(Shared.getMessage("Automatic output transition 1"), "");
			table1.setValue(Shared.getMessage("Automatic output transition 2"), "");
			
			// Demand is turned into text by string concatenation, while the four times are passed
			// as they are.
			table1.setValue(Shared.getMessage("Demand"), "" + emergency.demand);
			table1.setValue(Shared.getMessage("Automatic input transition 1"), emergency.automaticInputTime1);
			table1.setValue(Shared.getMessage("Automatic input transition 2"), emergency.automaticInputTime2);
			table1.setValue(Shared.getMessage("Automatic output transition 1"), emergency.automaticOutputTime1);
			table1.setValue(Shared.getMessage("Automatic output transition 2"), emergency.automaticOutputTime2);
		} 
		catch(Exception e){}
	}

	private void initialise()
	{
		FlatPanel panel1 = new FlatPanel();
		
		table1 = new FlatTableInput(275);
		// A combo box of the controller's demand numbers, plus four numeric fields each limited to
		// 0 through 120.
		table1.addComboBox(Shared.getMessage("Demand"), m_controllerConfiguration.getDemandsNumbers(), 22);
		table1.addNumericTextField(Shared.getMessage("Automatic input transition 1"), 0.0, 120.0, 22);
		table1.addNumericTextField(Shared.getMessage("Automatic input transition 2"), 0.0, 120.0, 22);
		table1.addNumericTextField(Shared.getMessage("Automatic output transition 1"), 0.0, 120.0, 22);
		table1.addNumericTextField(Shared.getMessage("Automatic output transition 2"), 0.0, 120.0, 22);
		
		// Binds each row label to the emergency field with the given name.
		table1.setField(Shared.getMessage("Demand"), emergency, "demand");
		table1.setField(Shared.getMessage("Phase duration"), emergency, "phaseDuration");
		table1.setField(Shared.getMessage("Automatic input transition 1"), emergency, "automaticInputTime1");
		table1.setField(Shared.getMessage("Automatic input transition 2"), emergency, "automaticInputTime2");
		table1.setField(Shared.getMessage("Automatic output transition 1"), emergency, "automaticOutputTime1");
		table1.setField(Shared.getMessage("Automatic output transition 2"), emergency, "automaticOutputTime2");
		
		table1.revalidate();
		
		panel1.setLayout(new BorderLayout());
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
		panel1.setRaisedBorder(0, 0, 1, 0);
		
		panel2 = new FlatPanel();
		
		panel3 = new FlatPanel();
		
		FlatPanel panel3_1 = new FlatPanel();
		
		table2 = new FlatTableInput(150);
		table2.addTitle(Shared.getMessage("Input"), 22);
		
		table2.revalidate();
		
		panel3_1.setLayout(new BorderLayout());
		panel3_1.add(table2.getScrollPane(), BorderLayout.CENTER);
		panel3_1.setRaisedBorder(0, 0, 1, 0);
		
		FlatPanel panel3_2 = new FlatPanel();
		
		// The input column edits emergency.input, and the output column below edits
		// emergency.output.
		input = new PanelConfigurationSubcontrollerDataEmergencyLink(m_controllerConfiguration, 
				m_subcontrollerConfiguration, emergency.input, null);
		
		panel3_2.setLayout(new BorderLayout());
		panel3_2.add(input, BorderLayout.CENTER);
		
		panel3.setLayout(new BorderLayout());
		panel3.add(panel3_1, BorderLayout.NORTH);
		panel3.add(panel3_2, BorderLayout.CENTER);
		panel3.setRaisedBorder(0, 0, 0, 1);
		
		panel4 = new FlatPanel();
		
		FlatPanel panel4_1 = new FlatPanel();
		
		table3 = new FlatTableInput(150);
		table3.addTitle(Shared.getMessage("Output"), 22);
		
		table3.revalidate();
		
		panel4_1.setLayout(new BorderLayout());
		panel4_1.add(table3.getScrollPane(), BorderLayout.CENTER);
		panel4_1.setRaisedBorder(0, 0, 1, 0);
		
		FlatPanel panel4_2 = new FlatPanel();
		
		output = new PanelConfigurationSubcontrollerDataEmergencyLink(m_controllerConfiguration, 
				m_subcontrollerConfiguration, emergency.output, null);
		
		panel4_2.setLayout(new BorderLayout());
		panel4_2.add(output, BorderLayout.CENTER);
		panel4_2.setRaisedBorder(0, 0, 1, 0);
		
		panel4.setLayout(new BorderLayout());
		panel4.add(panel4_1, BorderLayout.NORTH);
		panel4.add(panel4_2, BorderLayout.CENTER);
		
		panel5 = new FlatPanel();
		
		FlatPanel panel5_1 = new FlatPanel();
		
		table4 = new FlatTableInput(150);
		table4.addTitle(Shared.getMessage("Phase"), 46);
		
		table4.revalidate();
		
		// Inside BorderLayout.NORTH only the height counts, so the width of 0 is ignored; the
		// height is table4's height plus one pixel, matching the one-pixel bottom border set
		// below.
		panel5_1.setPreferredSize(new Dimension(0, (table4.getDimensionHeight() + 1)));
		panel5_1.setLayout(new BorderLayout());
		panel5_1.add(table4.getScrollPane(), BorderLayout.CENTER);
		panel5_1.setRaisedBorder(0, 0, 1, 0);
		
		panel5_2 = new FlatPanel();
		panel5_2.setLayout(new BorderLayout());
		
		panel5.setLayout(new BorderLayout());
		panel5.add(panel5_1, BorderLayout.NORTH);
		panel5.add(panel5_2, BorderLayout.CENTER);
		panel5.setRaisedBorder(0, 0, 0, 1);
		
		setLayout(new BorderLayout());
		// The demand and time table sits on top, and grants fills panel2 in the centre.
		add(panel1, BorderLayout.NORTH);
		add(panel2, BorderLayout.CENTER);	
		
		// Builds the lower area once for the initial editable state; the constructor's reload then
		// runs grants again.
		editable(isEditable());
	}
}
