/*
 * Holds one subcontroller's configuration in ten fixed tabs, each a panel built on the same
 * controller and subcontroller models. Changes of editability and grants go to every tab. The
 * panel tracks the selected tab so that each tab change deselects the old panel, re-runs grants on
 * all tabs and selects the new one.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.awt.BorderLayout;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationSubcontroller extends PanelGeneric
{
	private M_ControllerConfiguration m_controllerConfiguration=null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration=null;
	private PanelGeneric panelSelected=null;
	private FlatTabbedPane flatTabbedPane=null;
	
	public PanelConfigurationSubcontroller(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration=m_controllerConfiguration;
		this.m_subcontrollerConfiguration=m_subcontrollerConfiguration;
		initialise();
	}
	
	/**
	 * Each tab panel gets the same editable flag as this panel.
	 */
	public void editable(boolean value)
	{
		super.editable(value);
		for(int i=0;i<flatTabbedPane.getTabCount();i++)
		{
			((PanelGeneric)flatTabbedPane.getComponentAt(i)).editable(value);
		}
	}
	
	/**
	 * reload re-applies grants on all tabs before the selected tab is told it is shown.
	 */
	public void selection(){reload();if(panelSelected!=null){panelSelected.selection();}}
	public void deselection(){if(panelSelected!=null){panelSelected.deselection();}}
	/**
	 * Forwards to every tab; unlike editable, it passes no flag.
	 */
	public void grants(){for(int i=0;i<flatTabbedPane.getTabCount();i++){((PanelGeneric)flatTabbedPane.getComponentAt(i)).grants();}}
	
	private void reload()
	{
		grants();
	}
	
	private void initialise()
	{
		flatTabbedPane=new FlatTabbedPane();
		flatTabbedPane.addTab(Shared.getMessage("Phases"),new PanelConfigurationSubcontrollerPhases(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Intergreens"),new PanelConfigurationSubcontrollerIntergreens(m_controllerConfiguration,m_subcontrollerConfiguration));
		// This tab is the only one that receives a reference to this panel.
		flatTabbedPane.addTab(Shared.getMessage("Structures"), new PanelConfigurationSubcontrollerStructures(m_controllerConfiguration,m_subcontrollerConfiguration,this));
		flatTabbedPane.addTab(Shared.getMessage("Plans"),new PanelConfigurationSubcontrollerPlans(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Timetable"),new PanelConfigurationSubcontrollerTimetable(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Conflictive transitions"),new PanelConfigurationSubcontrollerConflictivesTransitions(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Actions to demands"),new PanelConfigurationSubcontrollerActions(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Special demands"),new PanelConfigurationSubcontrollerSpecialsDemands(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Emergencies"),new PanelConfigurationSubcontrollerEmergencies(m_controllerConfiguration,m_subcontrollerConfiguration));
		flatTabbedPane.addTab(Shared.getMessage("Startup"),new PanelConfigurationSubcontrollerStartup(m_controllerConfiguration,m_subcontrollerConfiguration));
		
		flatTabbedPane.allowTitleChange(false);
		// deselection acts on the old tab because panelSelected is replaced only after it returns;
		// selection then runs grants again and selects the new tab.
		flatTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				deselection();
				panelSelected=(PanelGeneric)flatTabbedPane.getSelectedComponent();
				selection();
			}
		});
		
		FlatPanel panel1=new FlatPanel();
		
		panel1.setLayout(new BorderLayout());
		panel1.add(flatTabbedPane,BorderLayout.CENTER);
		
		FlatPanel panel2=new FlatPanel();
		
		panel2.setLayout(new BorderLayout());
		panel1.add(flatTabbedPane,BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(flatTabbedPane,BorderLayout.CENTER);
		
		// Records whichever tab the pane reports as selected after all ten are added, so selection
		// and deselection work before any tab change.
		panelSelected=(PanelGeneric)flatTabbedPane.getSelectedComponent();
	}
}
