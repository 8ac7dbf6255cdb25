/*
 * Lets the user choose which stable phase a structure slot uses, through a combo box of the
 * subcontroller's stable phase numbers above a phases diagram for that structure and phase. reload
 * selects phase.number in the combo and reloads the diagram, with the combo listener detached so
 * that this write is not taken as a user choice. On a user choice, the listener hands the previous
 * and new numbers to structure.updatePhase, then calls reload. It also reloads the plan diagram
 * only when the number actually changed.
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
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelConfigurationSubcontrollerDataStructurePhase extends PanelGeneric {

	// PROPERTIES ------------------------------------------------------------------------------------------------

	private M_ControllerConfiguration       m_controllerConfiguration    =null;
	private M_SubcontrollerConfiguration    m_subcontrollerConfiguration =null;
	private ALUVISA_Plan                    structure                    =null;
	private ALUVISA_Phase                   phase                        =null;
	private FlatTableInput                  table1                       =null;
	private FlatPanel                       panel2                       =null;
	/**
	 * The plan diagram is reloaded after a real change of phase number.
	 */
	private DiagramPlan                     diagramPlan                  =null;
	private DiagramSYTETECPhases            diagramPhases                =null;
	private MyActionListener                myActionListener             =null;

	// CONSTRUCTOR  ----------------------------------------------------------------------------------------------

	public PanelConfigurationSubcontrollerDataStructurePhase(
		                                                     M_ControllerConfiguration     m_controllerConfiguration   ,
		                                                     M_SubcontrollerConfiguration  m_subcontrollerConfiguration,
		                                                     ALUVISA_Plan                  structure    ,
		                                                     ALUVISA_Phase                 phase        ,
		                                                     DiagramPlan                   diagramPlan
		                                                    ){
		super();

		this.m_controllerConfiguration    = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		this.structure                    = structure;
		this.phase                        = phase;
		this.diagramPlan                  = diagramPlan;

		// Unlike the other panels, the phases diagram is created inside initialise, so it exists
		// before reload uses it.
		initialise();
		reload();
	}

	// PRIVATE METHODS -----------------------------------------------------------------------------------------

	private void initialise() {

		myActionListener = new MyActionListener();

		table1 = new FlatTableInput(200);

		// The options are the subcontroller's stable phase numbers, so only existing stable phases
		// can be chosen.
		table1.addComboBox(Shared.getMessage("Phase number"),m_subcontrollerConfiguration.getPhasesStablesNumbers(),22);

		table1.revalidate();

		FlatPanel panel1 = new FlatPanel();

		panel1.setLayout(new java.awt.BorderLayout());
		panel1.add(table1.getScrollPane(),java.awt.BorderLayout.CENTER);
		// Height is exactly the table height, with no extra pixel, because this panel has no
		// raised border.
		panel1.setPreferredSize(new java.awt.Dimension(0,table1.getDimensionHeight()));

		FlatPanel panel2 = new FlatPanel();

		diagramPhases = new DiagramSYTETECPhases(m_controllerConfiguration   ,
				                                 m_subcontrollerConfiguration,
				                                 structure                   ,
				                                 phase                       );

		// Every display flag is off.
		diagramPhases.showFields(new boolean[]{false,false,false,false,false});

		panel2.setLayout(new java.awt.BorderLayout());
		panel2.add(diagramPhases,java.awt.BorderLayout.CENTER);

		setLayout(new java.awt.BorderLayout());
		add(panel1,java.awt.BorderLayout.NORTH);
		add(panel2,java.awt.BorderLayout.CENTER);
	}

	// PUBLIC METHODS -------------------------------------------------------------------------------------------

	public void reload() {

		// Detaches the listener so the two setValue calls below do not trigger updatePhase.
		this.disableEvents();

		try {
			// The combo is cleared first and then set to the phase's number, e.g. 4 becomes "4".
			table1.setValue(Shared.getMessage("Phase number"),"");
			table1.setValue(Shared.getMessage("Phase number"),""+phase.number );


			diagramPhases.reload();
			
		} catch(Exception ex) { }

		// Reattaches the listener; reload itself never touches the plan diagram.
		this.enableEvents();
	}

	// PUBLIC METHODS -------------------------------------------------------------------------------------------

	public void editable(boolean value) {
		super.editable(value);

		// Only the table's editability changes; the diagram is left as it is.
		table1.setEditable(value);
	}

	// PRIVATE METHODS ------------------------------------------------------------------------------------------

	private void enableEvents() {
		// Removing first keeps a single registration, so one user choice gives one updatePhase.
		this.disableEvents();

		((FlatComboBox)table1.getComponentValue(Shared.getMessage("Phase number"))).addActionListener(myActionListener);
	}

	private void disableEvents() {
		((FlatComboBox)table1.getComponentValue(Shared.getMessage("Phase number"))).removeActionListener(myActionListener);
	}

	// INNER CLASSES --------------------------------------------------------------------------------------------

	private class MyActionListener implements ActionListener {

		public MyActionListener() {
			super();
		}
		public void actionPerformed(ActionEvent e) {

			// Both start at 0, so if reading fails before newNumber is set they stay equal and the
			// plan is not reloaded.
			int previousNumber = 0;
			int newNumber      = 0;

			try {
				previousNumber = phase.number;
				// The combo value is read as text and converted to an int with getInteger.
				newNumber      = getInteger((String)table1.getValue(Shared.getMessage("Phase number")));

				// The structure swaps the previous phase number for the new one within the
				// subcontroller configuration.
				structure.updatePhase(m_subcontrollerConfiguration,previousNumber,newNumber);

			} catch(Exception ex) {
				;
			}
			// Re-reads phase.number, so the combo shows what the phase holds after the update, or
			// its old value if the update failed.
			reload();
			// Reloads the plan only when the number changed, e.g. from 3 to 5 but not from 3 to 3;
			// there is no null check here, so this path needs a non-null diagramPlan.
			if(previousNumber!=newNumber) { diagramPlan.reload(); }
		}
	}

}
