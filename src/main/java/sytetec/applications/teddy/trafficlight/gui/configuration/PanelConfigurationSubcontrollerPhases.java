/*
 * Shows a row with the count of stable phases above a DiagramPhases view of the subcontroller.
 * Choosing a count calls setPhases, which trims or extends lphaseStable and then reloads. reload
 * sets the combo back to the list's real size and reloads the diagram. grants locks the table and
 * the diagram, and hides the count row, when the panel is not editable.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPhases;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.M_Phase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

/**
 * Editor for the stable phases of a subcontroller: how many there are, and in the diagram below
 * their numbers, times and the colour of each group.
 */
public class PanelConfigurationSubcontrollerPhases extends PanelGeneric
{
	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private DiagramPhases					diagram							= null;
	private FlatTableInput					table1							= null;
	private FlatPanel						panel1							= null;

	public PanelConfigurationSubcontrollerPhases(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration		= m_controllerConfiguration;
		this.m_subcontrollerConfiguration	= m_subcontrollerConfiguration;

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
		// Groups may have been added in the controller tabs.
		reload();
	}

	public void grants()
	{
		try
		{
			table1.setEditable(isEditable());
			diagram.editable(isEditable());
			panel1.setVisible(isEditable());
			// The panel is laid out again after the count row is hidden or shown.
			revalidate();
		}
		catch(Exception e){}
	}

	private void reload()
	{
		try
		{
			// The combo always shows the list's real size, so an entry that was not applied
			// reverts.
			table1.setValue(Shared.getMessage("Number of phases"),""+m_subcontrollerConfiguration.lphaseStable.size());
			diagram.reload();
		}
		catch(Exception e){}
		grants();
		repaint();
	}

	private void initialise()
	{
		table1 = new FlatTableInput(200);
		// Counts from 0 to 127 are offered.
		table1.addComboBox(Shared.getMessage("Number of phases"),getTextsNumbers(0,127,false),22);
		// setPhases is bound by its name as a string, so renaming the method breaks the binding.
		table1.setField(Shared.getMessage("Number of phases"),this,"setPhases");
		table1.revalidate();

		panel1 = new FlatPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0,0,1,0);
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
		panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));

		diagram = new DiagramPhases(m_controllerConfiguration,m_subcontrollerConfiguration);

		setLayout(new BorderLayout());
		add(panel1,BorderLayout.NORTH);
		add(diagram,BorderLayout.CENTER);
	}

	/**
	 * New phases come last, numbered after the highest, all groups red; the last ones go first.
	 */
	private void setPhases(String value)
	{
		try
		{
			// A value that does not parse throws and leaves the list unchanged; reload still runs
			// afterwards.
			int total=Integer.parseInt(value.trim());
			List<ALUVISA_Phase> lphase=m_subcontrollerConfiguration.lphaseStable;
			while(lphase.size()>total) lphase.remove(lphase.size()-1);
			while(lphase.size()<total)
			{
				ALUVISA_Phase phase=new ALUVISA_Phase();
				// For example, numbers 1, 2 and 5 give a new phase 6, and a second new phase in
				// the same call sees 6 and gets 7.
				for(ALUVISA_Phase other:lphase) phase.number=Math.max(phase.number,other.number);
				phase.number++;
				// One colour per traffic group of this subcontroller, so the new phase has an
				// entry for every group.
				for(int i=0;i<m_subcontrollerConfiguration.ltrafficGroup.size();i++) phase.lcolor.add(M_Phase.RED);
				lphase.add(phase);
			}
		}
		catch(Exception e){}
		reload();
	}
}
