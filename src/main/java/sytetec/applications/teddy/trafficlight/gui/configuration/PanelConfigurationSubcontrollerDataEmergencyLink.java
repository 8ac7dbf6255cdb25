/*
 * Edits how many intergreen transitions an emergency link has and shows them in a phases diagram
 * built over the link's lTransition list. The constructor builds the diagram, initialise lays out
 * a one-row table with a 0–127 combo box above it, and reload writes the current list size into
 * the combo and passes the configuration to the diagram again. When the user picks a count,
 * MyActionListener1 hands it to link.updateIntergreens and calls reload. The listener is detached
 * while reload writes the combo, so that write does not trigger another update. Any change in the
 * diagram, and every reload, repaints the shared plan diagram if one was supplied.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelConfigurationSubcontrollerDataEmergencyLink extends PanelGeneric {

	/**
	 * Configuration objects and the link are held by reference, so updates made through them are
	 * visible to every panel that shares them.
	 */
	private M_ControllerConfiguration      m_controllerConfiguration    =null;
	private M_SubcontrollerConfiguration   m_subcontrollerConfiguration =null;
	private ALUVISA_Link                   link                         =null;

	private FlatTableInput                 table1                       =null;
	private MyActionListener1              myActionListener1            =null;
	/**
	 * Phases diagram over link.lTransition; it is created in the constructor before initialise,
	 * which places it in the layout.
	 */
	private DiagramSYTETECPhases           diagram                      =null;
	private DiagramPlan                    diagramPlan                  =null;
	/**
	 * Holds the intergreen-count table; kept as a field so editable can hide or show it.
	 */
	private FlatPanel                      panel2                       =null;
	
	public PanelConfigurationSubcontrollerDataEmergencyLink(M_ControllerConfiguration     m_controllerConfiguration   ,
			                                                M_SubcontrollerConfiguration  m_subcontrollerConfiguration,
			                                                ALUVISA_Link                  link                        ,
			                                                DiagramPlan                   diagramPlan
			                                               ) {
		super();

		this.m_controllerConfiguration    = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		this.link                         = link;
		this.diagramPlan                  = diagramPlan;

		diagram = new DiagramSYTETECPhases(m_controllerConfiguration   ,
				                           m_subcontrollerConfiguration,
                                           link.lTransition             );

		// Five display flags for the diagram: the first, second and fifth are on.
		diagram.showFields(new boolean[]{true,true,false,false,true});

		// Changes made in the diagram repaint the plan diagram; diagramPlan may be null, which is
		// why it is checked.
		diagram.setActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){ if(diagramPlan!=null) diagramPlan.repaint(); } });

		// Order matters: reload and the event methods use table1 and myActionListener1, which
		// initialise creates.
		initialise();
		reload();
	}

	// PRIVATE METHODS ------------------------------------------------------------------------------------------

	private void initialise() {

		this.myActionListener1 = new MyActionListener1();

		// Index equals value, so choosing entry i means i intergreens, with 0 to 127 available.
		Integer [] intergreens = new Integer[128];
		for(int i=0; i<=127; i++) intergreens[i] = i;

		FlatPanel panel1 = new FlatPanel();
                  panel2 = new FlatPanel();

		table1 = new FlatTableInput(200);

		table1.addComboBox(Shared.getMessage("Number of intergreens"),intergreens,22);

		table1.revalidate();

		panel2.setRaisedBorder(0,0,1,0);

		panel2.setLayout(new java.awt.BorderLayout());
		panel2.add(table1.getScrollPane(),java.awt.BorderLayout.CENTER);
		// Width 0 lets BorderLayout.NORTH stretch the panel across; the height is the table height
		// plus one pixel for the bottom raised border.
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

		// Detaches the combo listener so the setValue below cannot start actionPerformed, which
		// would call updateIntergreens and reload again.
		this.disableEvents();

		try {
			// Shows the current count, e.g. a list of 3 transitions selects 3 in the combo.
			table1.setValue(Shared.getMessage("Number of intergreens"),new Integer(link.lTransition.size()));
			table1.setEditable(isEditable());
			table1.revalidate();

			// Passes the same lTransition again so the diagram picks up any change to its size.
			diagram.setConfiguration(m_controllerConfiguration   ,
                                     m_subcontrollerConfiguration,
                                     link.lTransition             );

		} catch(Exception ex) { }

		if(diagramPlan!=null) diagramPlan.repaint();

		// Reattaches the listener only after the combo holds its new value, so from here on only
		// user choices reach actionPerformed.
		this.enableEvents();

		this.repaint();
	}

	// PRIVATE METHODS ------------------------------------------------------------------------------------------

	private void enableEvents() {
		// Removing before adding keeps a single registration, so one user choice gives one update
		// even if enableEvents runs twice.
		this.disableEvents();

		((FlatComboBox)table1.getComponentValue(Shared.getMessage("Number of intergreens"))).addActionListener(myActionListener1);
	}

	private void disableEvents() {
		((FlatComboBox)table1.getComponentValue(Shared.getMessage("Number of intergreens"))).removeActionListener(myActionListener1);
	}

	// OVERRIDE METHODS -----------------------------------------------------------------------------------------
	// PUBLIC METHODS -------------------------------------------------------------------------------------------

    public void editable(boolean value) {
    	// When not editable the table panel is hidden, so the count can only be changed in edit
    	// mode; colour editing in the diagram stays off either way.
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

				// Reads the chosen entry; because of the array built in initialise the value is
				// the intergreen count itself, e.g. 4.
				int total = ((Integer)table1.getValue(Shared.getMessage("Number of intergreens"))).intValue();

				// The link changes its own transition list for the chosen count, using the
				// subcontroller configuration.
				link.updateIntergreens(m_subcontrollerConfiguration,total);

			} catch(Exception ex) {
				;
			}
			// Runs even when the update throws, so the combo goes back to the list's real size and
			// the diagram and plan are redrawn.
			reload();
		}
	}
}
