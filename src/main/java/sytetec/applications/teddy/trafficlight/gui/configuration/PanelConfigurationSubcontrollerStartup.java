/*
 * Edits the subcontroller's startup sequence, startup.lPhase, with a count row above a
 * DiagramSYTETECPhases view of that list. setPhases resizes the list from the end and then
 * reloads. reload resets the count to the list's size and hands the list to the diagram again.
 * grants locks the table and the diagram, and hides the count row, when the panel is not editable.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

/**
 * Editor for the startup sequence of a subcontroller: how many phases it has, and their times and
 * colours in the diagram below.
 */
public class PanelConfigurationSubcontrollerStartup extends PanelGeneric
{
	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private DiagramSYTETECPhases			diagram							= null;
	private FlatTableInput					table1							= null;
	private FlatPanel						panel1							= null;

	public PanelConfigurationSubcontrollerStartup(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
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
		reload();
	}

	public void grants()
	{
		try
		{
			table1.setEditable(isEditable());
			diagram.editable(isEditable());
			// The count row appears only in edit mode, as in the link editors.
			panel1.setVisible(isEditable());
			revalidate();
		}
		catch(Exception e){}
	}

	private void reload()
	{
		try
		{
			table1.setValue(Shared.getMessage("Number of phases"),""+m_subcontrollerConfiguration.startup.lPhase.size());
			// The diagram is given the list again on every reload, so it shows the list as it is
			// at that moment.
			diagram.setConfiguration(m_controllerConfiguration,m_subcontrollerConfiguration,m_subcontrollerConfiguration.startup.lPhase);
		}
		catch(Exception e){}
		grants();
		repaint();
	}

	private void initialise()
	{
		table1 = new FlatTableInput(200);
		// Counts from 0 to 127 are offered; setPhases is bound by its name as a string.
		table1.addComboBox(Shared.getMessage("Number of phases"),getTextsNumbers(0,127,false),22);
		table1.setField(Shared.getMessage("Number of phases"),this,"setPhases");
		table1.revalidate();

		panel1 = new FlatPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0,0,1,0);
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
		panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));

		// The diagram is built on the same list that reload passes in later.
		diagram = new DiagramSYTETECPhases(m_controllerConfiguration,m_subcontrollerConfiguration,m_subcontrollerConfiguration.startup.lPhase);
		// As in the startup image of the reports: times and starts, no numbers.
		diagram.showFields(new boolean[]{false,true,false,false,true});

		setLayout(new BorderLayout());
		add(panel1,BorderLayout.NORTH);
		add(diagram,BorderLayout.CENTER);
	}

	/**
	 * Phases are added at the end, numbered after the last, or taken away from the end.
	 */
	private void setPhases(String value)
	{
		try
		{
			// A value that does not parse throws and leaves the list unchanged; reload still runs
			// afterwards.
			int total=Integer.parseInt(value.trim());
			List<ALUVISA_Phase> lphase=m_subcontrollerConfiguration.startup.lPhase;
			while(lphase.size()>total) lphase.remove(lphase.size()-1);
			while(lphase.size()<total)
			{
				ALUVISA_Phase phase=new ALUVISA_Phase();
				// Numbering is by position; for example, growing a list of 3 to 5 adds phases 4
				// and 5, whatever numbers the earlier phases hold.
				phase.number=lphase.size()+1;
				// No colours are added here; the new phase keeps the colour list it was
				// constructed with.
				lphase.add(phase);
			}
		}
		catch(Exception e){}
		reload();
	}
}
