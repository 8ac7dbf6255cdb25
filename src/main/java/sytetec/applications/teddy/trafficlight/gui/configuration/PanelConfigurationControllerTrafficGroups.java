/*
 * Shows and edits how many traffic groups each of up to four subcontrollers owns, with one tab
 * below per traffic group of the controller configuration. reload copies the model into the four
 * "Groups subcontroller N" combo boxes and rebuilds the tabs. A combo change runs
 * MyActionListenerSubcontrollers, which writes clamped counts back into the model, adds or removes
 * subcontrollers, adds or drops controller traffic groups until both totals agree, and then calls
 * reload. The combo listeners and the tab change listener are detached during each rebuild so the
 * code's own updates do not fire them again.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatWindow;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_TrafficGroup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationControllerTrafficGroups extends PanelGeneric
{
	/**
	 * Passed unchanged to each traffic group panel; the constructor always replaces this default.
	 */
	private int version=2;
	private M_ControllerConfiguration m_controllerConfiguration=null;
	private FlatTabbedPane flatTabbedPane=null;
	private PanelGeneric panelSelected=null;
	private ChangeListener myChangeListener=null;
	private FlatTableInput table1=null;
	private MyActionListenerSubcontrollers myActionListenerSubcontrollers=null;
	
	/**
	 * initialise must run first: reload fills table1 and flatTabbedPane and reads the selected tab
	 * outside its try block.
	 */
	public PanelConfigurationControllerTrafficGroups(int version,M_ControllerConfiguration m_controllerConfiguration)
	{
		this.version=version;
		this.m_controllerConfiguration=m_controllerConfiguration;
		
		initialise();
		reload();
	}
	
	/**
	 * Stores the flag, then grants pushes it to the table and to every group tab.
	 */
	public void editable(boolean value){super.editable(value);grants();}
	public void selection()
	{
		try
		{
			// The cast fails when the root is not a FlatWindow; the exception is ignored and
			// selection still reaches the selected tab.
			FlatWindow window=((FlatWindow)SwingUtilities.getRoot(this));
			window.addButtonSeparator();
		}
		catch(Exception e){}
		
		if(panelSelected!=null){panelSelected.selection();}
	}
	public void deselection()
	{
		if(panelSelected!=null){panelSelected.deselection();}
	}
	
	public void grants()
	{
		try
		{
			table1.setEditable(isEditable());
			for(int i=0;i<flatTabbedPane.getTabCount();i++)
			{
				((PanelGeneric)flatTabbedPane.getComponentAt(i)).editable(isEditable());
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * disableEvents comes first, so setting combo values here does not trigger a model update and
	 * another reload.
	 */
	private void reload()
	{
		disableEvents();
		
		try
		{
			// The listener is detached first because removing tabs changes the selection, which
			// would call deselection and selection on panels about to be discarded.
			flatTabbedPane.removeChangeListener(myChangeListener);
			flatTabbedPane.removeAll();
			
			//subcontroladores
			for(int i=0;i<4;i++)
			{
				// Combos for subcontrollers that do not exist are not written and keep their
				// earlier value.
				if(i<m_controllerConfiguration.lsubcontroller.size())
				{
					table1.setValueIndex(Shared.getMessage("Groups subcontroller ")+(i+1),m_controllerConfiguration.lsubcontroller.get(i).ltrafficGroup.size());
				}
			}
			
			//grupos sem√°foricos
			for(M_TrafficGroup m_group:m_controllerConfiguration.ltrafficGroup)
			{
				PanelConfigurationControllerTrafficGroup panelConfigurationTrafficGroup=new PanelConfigurationControllerTrafficGroup(version,m_controllerConfiguration,m_group);
				panelConfigurationTrafficGroup.editable(isEditable());
				flatTabbedPane.addTab(" "+m_group.number+" ",panelConfigurationTrafficGroup);
			}
		}
		catch(Exception e){}
			
		grants();
		
		// The listener is still detached, so the first tab's panel is recorded here without
		// getting a selection call.
		panelSelected=(PanelGeneric)flatTabbedPane.getSelectedComponent();
		flatTabbedPane.addChangeListener(myChangeListener);
		
		enableEvents();
		revalidate();
		repaint();
	}
	
	private void initialise()
	{
		myActionListenerSubcontrollers=new MyActionListenerSubcontrollers();
		FlatPanel panel1=new FlatPanel();
		
		table1=new FlatTableInput(175);
		table1.addTitle(Shared.getMessage("Subcontrollers"), 26);
		
		for(int i=0;i<4;i++)
		{
			// The label text also serves as the key that later calls use to look up each combo.
			table1.addComboBox(Shared.getMessage("Groups subcontroller ")+(i+1),getTextsNumbers(1,48,true),22);
		}
		
		table1.addTitle(Shared.getMessage("Traffic groups"), 26);
		
		panel1.setRaisedBorder(0,0,1,0);
		panel1.setLayout(new BorderLayout());
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
				
		flatTabbedPane=new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		
		flatTabbedPane.addChangeListener(myChangeListener=new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The old tab is deselected before the new one is recorded and selected.
				if(panelSelected!=null){panelSelected.deselection();}
				panelSelected=(PanelGeneric)flatTabbedPane.getSelectedComponent();
				if(panelSelected!=null){panelSelected.selection();}
			}
		});
		
		setLayout(new BorderLayout());
		add(panel1,BorderLayout.NORTH);
		add(flatTabbedPane,BorderLayout.CENTER);
	}
	
	private void enableEvents()
	{
		// Called only after disableEvents, so each combo holds at most one copy of the listener.
		for(int i=0;i<4;i++)
		{
			try{((FlatComboBox)table1.getComponentValue(Shared.getMessage("Groups subcontroller ")+(i+1))).addActionListener(myActionListenerSubcontrollers);}
			catch(Exception e){}
		}
	}
	private void disableEvents()
	{
		for(int i=0;i<4;i++)
		{
			try{((FlatComboBox)table1.getComponentValue(Shared.getMessage("Groups subcontroller ")+(i+1))).removeActionListener(myActionListenerSubcontrollers);}
			catch(Exception e){}
		}
	}
	
	/**
	 * Subcontrollers share 48 groups and are numbered in order: subcontroller i+1 gets the block
	 * starting right after the groups counted for the ones before it.
	 */
	private class MyActionListenerSubcontrollers implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			disableEvents();
			
			//Obtener los grupos por subcontrolador
			int maximumGroups=48;
			int currentGroup=1;
			
			for(int i=0;i<4;i++)
			{
				int groups=table1.getValueIndex(Shared.getMessage("Groups subcontroller ")+(i+1));
				// Example with values 20, 20, 20, 5: groups 1-20 and 21-40, then the third is cut
				// to 8 (41-48); maximumGroups becomes 8-20=-12, so the fourth gets 0 and is
				// removed.
				int newgroups=Math.max(0,Math.min(groups,maximumGroups));
				
				table1.setValueIndex(Shared.getMessage("Groups subcontroller ")+(i+1),newgroups);
				updateSubcontroller(i+1,currentGroup,newgroups);
				
				maximumGroups-=groups;
				// A zero count also forces every later subcontroller to zero and removes it.
				if(newgroups==0){maximumGroups=0;}
				
				currentGroup+=groups;
			}
			
			//Grupos por crear
			int totalGroups=m_controllerConfiguration.ltrafficGroup.size();
			int totalGroupsSubcontrollers=0;
			for(M_SubcontrollerConfiguration m_subcontrollerConfiguration:m_controllerConfiguration.lsubcontroller)
			{
				totalGroupsSubcontrollers+=m_subcontrollerConfiguration.ltrafficGroup.size();
			}
			
			// Only one of these can be positive; the other is negative or zero, so its loop does
			// not run.
			int totalAdd=totalGroupsSubcontrollers-totalGroups;
			int totalRemove=totalGroups-totalGroupsSubcontrollers;
			
			//Crear grupos
			for(int i=0;i<totalAdd;i++)
			{
				m_controllerConfiguration.addTrafficGroup();
			}
			
			//Borrar grupos
			for(int i=0;i<totalRemove;i++)
			{
				// Surplus groups are taken from the end of the list.
				m_controllerConfiguration.removeTrafficGroup(m_controllerConfiguration.ltrafficGroup.get(m_controllerConfiguration.ltrafficGroup.size()-1));
			}
			
			enableEvents();
			
			reload();
		}
		
		/**
		 * Creates the subcontroller on demand when it has groups and removes it when the count is
		 * zero; exceptions from the model are ignored.
		 */
		private void updateSubcontroller(int number,int firstGroup,int groups)
		{
			try
			{
				if(groups>0)
				{
					if(m_controllerConfiguration.getSubcontroller(number)==null)
					{
						m_controllerConfiguration.addSubcontroller();
					}
					m_controllerConfiguration.getSubcontroller(number).updateTrafficGroups(firstGroup,groups);
				}
				else
				{
					m_controllerConfiguration.removeSubcontroller(number);
				}
			}
			catch(Exception e){}
		}
	}
}
