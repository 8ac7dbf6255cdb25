/*
 * Edits how many intergreen transitions a structure's link has and keeps the structure in step
 * with the result. It follows the same cycle as the emergency-link panel: a 0–127 combo box above
 * a phases diagram built over the structure and link.lTransition, with reload writing the list
 * size into the combo. When the user picks a count, the listener first calls updateIntergreens on
 * the link and then updateStructureLink on the subcontroller configuration before calling reload.
 * The combo listener is detached during reload, and the plan diagram is repainted after every
 * reload and every diagram change.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlan;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelConfigurationSubcontrollerDataStructureLink extends PanelGeneric {

	// PROPERTIES ------------------------------------------------------------------------------------------------

	private M_ControllerConfiguration      m_controllerConfiguration    =null;
	private M_SubcontrollerConfiguration   m_subcontrollerConfiguration =null;
	/**
	 * The structure that owns this link; it is passed to the diagram and to updateStructureLink.
	 */
	private ALUVISA_Plan                   structure                    =null;
	private ALUVISA_Link                   link                         =null;

	private FlatTableInput                 table1                       =null;
	private MyActionListener1              myActionListener1            =null;
	private DiagramSYTETECPhases           diagram                      =null;
	private DiagramPlan                    diagramPlan                  =null;
	/**
	 * Wraps the count table; editable hides it outside edit mode.
	 */
	private FlatPanel                      panel2                       =null;

	// CONSTRUCTOR  ----------------------------------------------------------------------------------------------

	public PanelConfigurationSubcontrollerDataStructureLink(
		                                                    M_ControllerConfiguration     m_controllerConfiguration   ,
		                                                    M_SubcontrollerConfiguration  m_subcontrollerConfiguration,
		                                                    DiagramPlan                   diagramPlan                 ,
		                                                    ALUVISA_Plan                  structure                   ,
		                                                    ALUVISA_Link                  link
		                                                    ) {
		super();

		this.m_controllerConfiguration    = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		this.structure                    = structure;
		this.link                         = link;
		this.diagramPlan                  = diagramPlan;

		// Unlike the plain link panel, this diagram gets the structure as well as the link's
		// transitions.
		diagram = new DiagramSYTETECPhases(m_controllerConfiguration     ,
				                           m_subcontrollerConfiguration,
				                           structure                    ,                           link.lTransition);

		// Colour editing is turned off at construction and again in each editable call.
		diagram.colorEditable(false);

		// Only the first of the five display flags is on.
		diagram.showFields(new boolean[]{true,false,false,false,false});

		// Diagram edits repaint the plan diagram, if one was supplied.
		diagram.setActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ if(diagramPlan!=null) diagramPlan.repaint(); } });

		initialise();
		reload();
	}

	// PRIVATE METHODS ------------------------------------------------------------------------------------------

	private void initialise() {

		this.myActionListener1 = new MyActionListener1();

		Integer [] intergreens = new Integer[128];
		// Index equals value, so entry i means i intergreens, from 0 to 127.
		for(int i=0; i<=127; i++) intergreens[i] = i; 

		FlatPanel panel1 = new FlatPanel();
                  panel2 = new FlatPanel();

		table1 = new FlatTableInput(200);

		table1.addComboBox(Shared.getMessage("Number of intergreens"),intergreens,22);

		table1.revalidate();

		panel2.setRaisedBorder(0,0,1,0);

		panel2.setLayout(new java.awt.BorderLayout());
		panel2.add(table1.getScrollPane(),java.awt.BorderLayout.CENTER);
		// Height is the table height plus one pixel for the bottom raised border.
		panel2.setPreferredSize(new java.awt.Dimension(0,table1.getDimensionHeight()+1));

		FlatPanel panel3 = new FlatPanel();
		panel3.setLayout(new java.awt.BorderLayout());
		panel3.add(diagram,java.awt.BorderLayout.CENTER);

		panel1.setLayout(new java.awt.BorderLayout());
		panel1.add(panel2,java.awt.BorderLayout.NORTH );
		panel1.add(panel3,java.awt.BorderLayout.CENTER);

		setLayout(new java.awt.BorderLayout());
		add(panel1,java.awt.BorderLayout.CENTER);
	}

	// PUBLIC METHODS -------------------------------------------------------------------------------------------

	public void reload() {

		// Detaches the listener so setting the combo below cannot run updateIntergreens and
		// updateStructureLink again.
		this.disableEvents();

		try {
			// Shows the current count, e.g. 2 transitions select 2.
			table1.setValue(Shared.getMessage("Number of intergreens"),new Integer(link.lTransition.size()));
			table1.setEditable(isEditable());
			table1.revalidate();

			// The diagram is reset from the configuration and the transitions only; the structure
			// is not passed again here.
			diagram.setConfiguration(m_controllerConfiguration   ,
	                                 m_subcontrollerConfiguration,
	                                 link.lTransition             );
			
		} catch(Exception ex) { }

		// Repaints the plan even when the try block failed, so it reflects whatever state the link
		// is in.
		if(diagramPlan!=null) diagramPlan.repaint();

		this.enableEvents();

		this.repaint();
	}

	// PRIVATE METHODS ------------------------------------------------------------------------------------------

	private void enableEvents() {
		// Removing first keeps a single registration, so each user choice causes one update.
		this.disableEvents();

		((FlatComboBox)table1.getComponentValue(Shared.getMessage("Number of intergreens"))).addActionListener(myActionListener1);
	}

	private void disableEvents() {
		((FlatComboBox)table1.getComponentValue(Shared.getMessage("Number of intergreens"))).removeActionListener(myActionListener1);
	}

	// OVERRIDE METHODS -----------------------------------------------------------------------------------------
	// PUBLIC METHODS -------------------------------------------------------------------------------------------

    public void editable(boolean value) {
    	// Hides the count table outside edit mode; colour editing in the diagram always stays off.
    	super.editable(value);
		table1.setEditable(value);
		diagram.editable(value);
		diagram.colorEditable(false);
		table1.setEditable(value);
		panel2.setVisible(value);
		this.revalidate();
	}

	// INNER CLASSES --------------------------------------------------------------------------------------------

	private class MyActionListener1 implements ActionListener {
		public MyActionListener1() {
			super();
		}

		public void actionPerformed(ActionEvent e) {

			try {

				// The chosen entry is the count itself, e.g. 5.
				int total = ((Integer)table1.getValue(Shared.getMessage("Number of intergreens"))).intValue();

				// Step one: the link changes its own transition list for the chosen count.
				link.updateIntergreens(m_subcontrollerConfiguration,total);

				// Step two must follow step one: the structure is updated with the link's new
				// transition list, so running them in reverse order would give it the old list.
				m_subcontrollerConfiguration.updateStructureLink(structure,link.lTransition);

			} catch(Exception ex) {
				;
			}
			// Runs even after a failure, so the combo goes back to the list's real size.
			reload();
		}
	}
}
