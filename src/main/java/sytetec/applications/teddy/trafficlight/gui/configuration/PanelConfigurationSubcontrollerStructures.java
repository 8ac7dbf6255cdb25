/*
 * Shows one tab per entry of listStructure. Each tab is a PanelStructure with a number combo, a
 * DiagramPlan of the structure and a side area for the phase or link the diagram selects. reload
 * rebuilds every tab from the list and keeps the selected position. The change listener calls
 * deselection on the tab being left and selection on the tab being entered. Add and Remove change
 * listStructure, keep it sorted by number, and reload. The editable flag goes from editable
 * through grants to every tab, and from each tab to its diagram and side editor.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlan;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlanListener;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed editor for the subcontroller's structures, one tab per structure: its number above its
 * cycle, which is built in the diagram (see DiagramPlan), and on the right the phase or link
 * chosen in it. Plans take their phases and links from a structure (PanelConfigurationSubcontrollerPlan).
 * Its Add and Remove buttons sit in the window menu only while this panel is selected.
 */
public class PanelConfigurationSubcontrollerStructures extends PanelGeneric
{
	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private FlatTabbedPane					flatTabbedPane					= null;
	private FlatButton						buttonAdd						= null;
	private FlatButton						buttonRemove					= null;
	/**
	 * The tab whose selection was called last; the listener deselects it before selecting the next
	 * tab.
	 */
	private PanelGeneric					panelSelected					= null;
	/**
	 * Kept in a field so reload can detach and reattach this same listener.
	 */
	private ChangeListener					myChangeListener				= null;

	/**
	 * The subcontroller editor is not needed: plans read the structures when they are shown.
	 */
	public PanelConfigurationSubcontrollerStructures(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,PanelConfigurationSubcontroller panelConfigurationSubcontroller)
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
		try
		{
			// The menu belongs to the root window, which is reached through the Swing parent
			// chain.
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] { buttonAdd });
			window.addButtonMenu(new FlatButton[] { buttonRemove });
		}
		catch(Exception e){}
		// Tabs are rebuilt only when the number of structures has changed elsewhere; otherwise the
		// open tab just reloads its diagram.
		if(flatTabbedPane.getTabCount()!=m_subcontrollerConfiguration.listStructure.size()) reload();
		else if(panelSelected!=null) panelSelected.selection();
	}

	public void deselection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[] { buttonAdd });
			window.removeComponentMenu(new Component[] { buttonRemove });
		}
		catch(Exception e){}
	}

	public void grants()
	{
		try
		{
			// Add shows while there are fewer than 127 structures, the highest number the combo
			// offers; Remove shows while there is at least one.
			buttonAdd.setVisible(m_subcontrollerConfiguration.listStructure.size()<127 && isEditable());
			buttonRemove.setVisible(m_subcontrollerConfiguration.listStructure.size()>0 && isEditable());
			for(int i=0;i<flatTabbedPane.getTabCount();i++) ((PanelGeneric)flatTabbedPane.getComponentAt(i)).editable(isEditable());
		}
		catch(Exception e){}
	}

	private void reload()
	{
		// The position is kept, not the structure, so after a removal the next tab takes the same
		// slot.
		int index=flatTabbedPane.getSelectedIndex();
		// The listener is detached so that removing and adding tabs calls no selection on panels
		// that are being discarded.
		flatTabbedPane.removeChangeListener(myChangeListener);
		flatTabbedPane.removeAll();
		for(ALUVISA_Plan structure:m_subcontrollerConfiguration.listStructure)
		{
			flatTabbedPane.addTab(" "+structure.number+" ",new PanelStructure(structure));
		}
		// If the position is out of range, for example after removing the last tab, the pane keeps
		// its own choice.
		if(index>=0 && index<flatTabbedPane.getTabCount()) flatTabbedPane.setSelectedIndex(index);
		grants();
		// Set by hand, because the listener was detached while the tabs changed.
		panelSelected=(PanelGeneric)flatTabbedPane.getSelectedComponent();
		flatTabbedPane.addChangeListener(myChangeListener);
		revalidate();
		repaint();
	}

	private void initialise()
	{
		buttonAdd = new FlatButton(Shared.getMessage("&Add structure"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(),0));
		buttonAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				ALUVISA_Plan structure=new ALUVISA_Plan();
				structure.number=1;
				while(m_subcontrollerConfiguration.getSytetecStructure(structure.number)!=null) structure.number++;
				// The structure field is kept equal to the number, here and in setNumber.
				structure.structure=structure.number;
				m_subcontrollerConfiguration.listStructure.add(structure);
				m_subcontrollerConfiguration.listStructure.sort(Comparator.comparingInt(s -> s.number));
				reload();
				// Sorting may move the new structure, so its tab is found from its position in the
				// sorted list.
				flatTabbedPane.setSelectedIndex(m_subcontrollerConfiguration.listStructure.indexOf(structure));
			}
		});
		buttonRemove = new FlatButton(Shared.getMessage("&Remove structure"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(),0));
		buttonRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					// The selected tab's own structure is removed, matched by object, not by
					// number.
					m_subcontrollerConfiguration.listStructure.remove(((PanelStructure)flatTabbedPane.getSelectedComponent()).structure);
				}
				catch(Exception e){}
				reload();
			}
		});
		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if(panelSelected!=null) panelSelected.deselection();
				panelSelected=(PanelGeneric)flatTabbedPane.getSelectedComponent();
				if(panelSelected!=null) panelSelected.selection();
			}
		});
		setLayout(new BorderLayout());
		add(flatTabbedPane,BorderLayout.CENTER);
	}

	/**
	 * One structure: its number, its cycle, and the editor of the phase or link chosen in it.
	 */
	private class PanelStructure extends PanelGeneric
	{
		private ALUVISA_Plan	structure			= null;
		private FlatTableInput	table1				= null;
		private DiagramPlan		diagramPlan			= null;
		private PanelGeneric	panelData			= null;
		private FlatPanel		panelInformation	= null;

		PanelStructure(ALUVISA_Plan structure)
		{
			this.structure=structure;

			table1 = new FlatTableInput(200);
			table1.addComboBox(Shared.getMessage("Structure number"),getTextsNumbers(1,127,false),22);
			table1.setValue(Shared.getMessage("Structure number"),""+structure.number);
			table1.setField(Shared.getMessage("Structure number"),this,"setNumber");
			table1.revalidate();
			FlatPanel panel1 = new FlatPanel();
			panel1.setLayout(new BorderLayout());
			panel1.setRaisedBorder(0,0,1,0);
			panel1.add(table1.getScrollPane(),BorderLayout.CENTER);
			panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));

			diagramPlan = new DiagramPlan(m_controllerConfiguration,m_subcontrollerConfiguration,structure,true);
			diagramPlan.setMinimumSize(new Dimension(0,0));
			// Each kind of choice in the diagram puts the matching editor on the right, or clears
			// it.
			diagramPlan.setDiagramPlanListener(new DiagramPlanListener()
			{
				public void selected(ALUVISA_Phase phase)
				{
					show(new PanelConfigurationSubcontrollerDataStructurePhase(m_controllerConfiguration,m_subcontrollerConfiguration,structure,phase,diagramPlan));
				}

				public void selected(ALUVISA_Link link)
				{
					show(new PanelConfigurationSubcontrollerDataStructureLink(m_controllerConfiguration,m_subcontrollerConfiguration,diagramPlan,structure,link));
				}

				public void selected()
				{
					show(null);
				}

				public void plans()
				{
					// The cycle changed: what was shown on the right may be gone.
					show(null);
				}
			});

			panelInformation = new FlatPanel();
			panelInformation.setLayout(new BorderLayout());
			panelInformation.setPreferredSize(new Dimension(350,0));
			panelInformation.setRaisedBorder(0,1,0,0);

			setLayout(new BorderLayout());
			add(panel1,BorderLayout.NORTH);
			add(diagramPlan,BorderLayout.CENTER);
			add(panelInformation,BorderLayout.EAST);
		}

		public void editable(boolean value)
		{
			super.editable(value);
			table1.setEditable(value);
			diagramPlan.editable(value);
			// panelData is kept so the side editor also follows the flag.
			if(panelData!=null) panelData.editable(value);
		}

		public void selection()
		{
			// The diagram is reloaded each time this tab is entered.
			diagramPlan.reload();
		}

		private void show(PanelGeneric panel)
		{
			panelData=panel;
			panelInformation.removeAll();
			if(panel!=null)
			{
				// A new editor takes the tab's flag at once, so it opens read-only when the tab is
				// read-only.
				panel.editable(isEditable());
				panelInformation.add(panel,BorderLayout.CENTER);
			}
			panelInformation.revalidate();
			panelInformation.repaint();
		}

		/**
		 * A number another structure has is refused, and the combo shows the number kept.
		 */
		private void setNumber(String value)
		{
			int number=getInteger(value.trim());
			// For example, with structures 1 and 3, choosing 3 on the first tab is refused and the
			// combo returns to 1, while choosing 2 renames the structure and re-sorts the list.
			if(number>0 && m_subcontrollerConfiguration.getSytetecStructure(number)==null)
			{
				structure.number=number;
				structure.structure=number;
				m_subcontrollerConfiguration.listStructure.sort(Comparator.comparingInt(s -> s.number));
				// reload is posted to run after this call returns, since it replaces this tab and
				// its table with new ones.
				SwingUtilities.invokeLater(new Runnable(){public void run(){reload();}});
			}
			else table1.setValue(Shared.getMessage("Structure number"),""+structure.number);
		}
	}
}
