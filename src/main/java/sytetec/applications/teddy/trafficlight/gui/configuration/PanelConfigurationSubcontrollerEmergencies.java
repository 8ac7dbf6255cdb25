/*
 * Shows each emergency of a subcontroller configuration in its own numbered tab, and offers add
 * and remove buttons in the enclosing window's menu while this panel is selected. reload rebuilds
 * every tab from listEmergency at construction and again after each add or remove. The change
 * listener passes selection and deselection on to the tab in front, which panelSelected tracks.
 * The editable flag is pushed down to every tab, and together with the list size it decides which
 * buttons are visible.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationSubcontrollerEmergencies extends PanelGeneric
{
	private M_ControllerConfiguration m_controllerConfiguration = null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;
	
	private FlatPanel panel1 = null;
	private FlatTabbedPane flatTabbedPane = null;
	private PanelGeneric selectedPanel = null;

	private FlatButton buttonAdd = null;
	private FlatButton buttonRemove = null;
	
	/**
	 * Tab that was last sent selection(), so the change listener can deselect it before the new
	 * front tab is selected.
	 */
	private PanelGeneric panelSelected = null;
	
	/**
	 * Kept in a field so reload can detach and reattach this exact listener instance.
	 */
	private ChangeListener myChangeListener = null;
	
	public PanelConfigurationSubcontrollerEmergencies(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		
		initialise();
		reload();
	}
	
	@Override
	public void editable(boolean value)
	{
		super.editable(value);
		grants();
		
		// Every tab is a PanelGeneric added by reload, so the cast holds and each tab follows this
		// panel's editable state.
		for (int i = 0; i < flatTabbedPane.getTabCount(); i++)
		{
			((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(value);
		}
	}

	@Override
	public void selection()
	{
		try 
		{
			// If the root is not a FlatWindow, the cast throws and the exception is swallowed, so
			// no buttons are added but the front tab is still selected below.
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[]{buttonAdd});
			window.addButtonMenu(new FlatButton[]{buttonRemove});
		} 
		catch(Exception e){}
		
		if(panelSelected!=null) panelSelected.selection();
	}

	@Override
	public void deselection()
	{
		try 
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[]{buttonAdd});
			window.removeComponentMenu(new Component[]{buttonRemove});
		} 
		catch(Exception e){}

		if(panelSelected!=null) panelSelected.deselection();
	}

	@Override
	public void grants() 
	{
		try 
		{
			// Add shows only below 16 emergencies and remove only when at least one exists, both
			// only while editable; with 16 entries only remove is visible, and with none only add.
			buttonAdd.setVisible((m_subcontrollerConfiguration.listEmergency.size() < 16) && isEditable());
			buttonRemove.setVisible((m_subcontrollerConfiguration.listEmergency.size() > 0) && isEditable());
		} 
		catch(Exception e){}
	}

	public void reload()
	{
		try 
		{
			grants();
			
			// Detached while the tabs are rebuilt
			flatTabbedPane.removeChangeListener(myChangeListener);
			flatTabbedPane.removeAll();
			
			// Tabs are titled by 1-based position, so after the second of three is removed, the
			// former third tab is rebuilt as " 2 ".
			for(int i = 0; i < m_subcontrollerConfiguration.listEmergency.size(); i++) 
			{
				PanelConfigurationSubcontrollerEmergency panelConfigurationSubcontrollerEmergency = 
						new PanelConfigurationSubcontrollerEmergency(m_controllerConfiguration,
								m_subcontrollerConfiguration, m_subcontrollerConfiguration.listEmergency.get(i));
				panelConfigurationSubcontrollerEmergency.editable(isEditable());
				flatTabbedPane.addTab(" " + (i + 1) + " ", panelConfigurationSubcontrollerEmergency);
			}
			
			flatTabbedPane.addChangeListener(myChangeListener);
		} 
		catch(Exception e){}
		
		// The listener was detached during the rebuild, so the front tab is recorded here
		// directly; it is null when the list is empty, and the new panel gets no selection() call
		// at this point.
		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
		revalidate();
		repaint();
	}
	
	private void initialise()
	{
		buttonAdd = new FlatButton(Shared.getMessage("&Add emergency"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
		buttonAdd.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				addEmergency();
			}
		});
		
		buttonRemove = new FlatButton(Shared.getMessage("&Remove emergency"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
		buttonRemove.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				removeEmergency();
			}
		});
		
		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		// Assigned inline so reload can later remove and re-add the same instance.
		flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if(panelSelected!=null) panelSelected.deselection();
				panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
				if(panelSelected!=null) panelSelected.selection();
			}
		});
		
		setLayout(new BorderLayout());
		add(flatTabbedPane, BorderLayout.CENTER);
	}
	
	private void addEmergency()
	{
		// The model adds the entry, then reload rebuilds all tabs and rechecks which buttons are
		// visible.
		m_subcontrollerConfiguration.addSytetecEmergency();
		reload();
	}
	
	private void removeEmergency()
	{
		try 
		{
			// Removes the emergency shown in the front tab; with no tabs the selected component is
			// null, getEmergency throws and is swallowed, and reload still runs.
			PanelConfigurationSubcontrollerEmergency panelConfigurationSubcontrollerEmergency = 
					(PanelConfigurationSubcontrollerEmergency) flatTabbedPane.getSelectedComponent();
			m_subcontrollerConfiguration.removeSytetecEmergency(panelConfigurationSubcontrollerEmergency.getEmergency());
		} 
		catch(Exception e){}
		reload();
	}
}
