/*
 * Shows one phase of a plan in a table of four numeric rows (number, duration, minimum, extension)
 * above a phases diagram for that phase. initialise creates the rows with their ranges, ties the
 * three time rows to the phase's maximumTime, minimumTime and extensionTime, and attaches one text
 * listener to them. reload copies the phase values into the rows as text, and clear blanks them if
 * that fails. Each text change repaints the shared plan diagram and reloads the phase diagram. The
 * constructor calls editable after initialise, because editable uses the table, and then calls
 * reload.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlan;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class PanelConfigurationSubcontrollerDataPlanPhase extends PanelGeneric {

	// PROPERTIES ------------------------------------------------------------------------------------------------

	private M_ControllerConfiguration    m_controllerConfiguration     = null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration  = null;
	private ALUVISA_Phase                phase                         = null;
	private FlatTableInput               table1                        = null;
	private DiagramSYTETECPhases         diagramPhases                 = null;
	private DiagramPlan                  diagramPlan                   = null;
	/**
	 * One listener instance is shared by the Duration, Minimum and Extension fields.
	 */
	private MyTextListener               textListener                  = null;

	// CONSTRUCTOR  ----------------------------------------------------------------------------------------------

	public PanelConfigurationSubcontrollerDataPlanPhase(M_ControllerConfiguration    m_controllerConfiguration   ,
			                                            M_SubcontrollerConfiguration m_subcontrollerConfiguration,
			                                            DiagramPlan                  diagramPlan,
			                                            ALUVISA_Phase                phase
			                                           ) {
		super();

		this.m_controllerConfiguration    = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		this.phase                        = phase;

		diagramPhases = new DiagramSYTETECPhases(m_controllerConfiguration   ,
				                                 m_subcontrollerConfiguration,
				                                 phase                       );

		// Only the first of the five diagram display flags is on.
		diagramPhases.showFields(new boolean[]{true,false,false,false,false});

		this.diagramPlan = diagramPlan;

		initialise();

		// Needs table1, so it must follow initialise; it also makes the phase-number row read-only
		// from the start.
		this.editable(isEditable());

		reload();
	}

	// PRIVATE METHODS ----------------------------------------------------------------------------------------------

	private void initialise() {

		textListener = new MyTextListener();

		Integer []     phases     = new Integer[m_subcontrollerConfiguration.lphaseStable.size()];
		for(int i=0; i<m_subcontrollerConfiguration.lphaseStable.size(); i++) {
	        phases[i] = m_subcontrollerConfiguration.lphaseStable.get(i).number;
        }

		// The 200 passed to the table is the same figure every panel here uses.
		table1  = new FlatTableInput(200);

		// Allowed ranges: the phase number is 0 to 127, and each time row is 1 to 120.
		table1.addNumericTextField(Shared.getMessage("Phase number"),0.0,127.0,22);
		table1.addNumericTextField(Shared.getMessage("Duration"    ),1.0,120.0,22);
		table1.addNumericTextField(Shared.getMessage("Minimum"     ),1.0,120.0,22);
		table1.addNumericTextField(Shared.getMessage("Extension"   ),1.0,120.0,22);

		// Ties each time row to the phase property named here; note that Duration is maximumTime,
		// which matches the order reload uses.
		table1.setField(Shared.getMessage("Duration" ),phase,"maximumTime");
		table1.setField(Shared.getMessage("Minimum"  ),phase,"minimumTime" );
		table1.setField(Shared.getMessage("Extension"),phase,"extensionTime" );

		((FlatTextField)table1.getComponentValue(Shared.getMessage("Duration" ))).setTextListener(textListener);
		((FlatTextField)table1.getComponentValue(Shared.getMessage("Minimum"  ))).setTextListener(textListener);
		((FlatTextField)table1.getComponentValue(Shared.getMessage("Extension"))).setTextListener(textListener);

		// Each time row shows a "seconds" unit label with width 75.
		table1.setMeasurementUnits(Shared.getMessage("Duration" ),Shared.getMessage("seconds"),75,0);
		table1.setMeasurementUnits(Shared.getMessage("Minimum"  ),Shared.getMessage("seconds"),75,0);
		table1.setMeasurementUnits(Shared.getMessage("Extension"),Shared.getMessage("seconds"),75,0);

		table1.revalidate();

		FlatPanel panel1 = new FlatPanel();

		panel1.setLayout(new java.awt.BorderLayout());
		panel1.add(table1.getScrollPane(),java.awt.BorderLayout.CENTER);
		// Height is the table height plus one pixel for the bottom raised border; width 0 lets
		// NORTH placement stretch the panel.
		panel1.setPreferredSize(new java.awt.Dimension(0,table1.getDimensionHeight()+1));
		panel1.setRaisedBorder(0,0,1,0);

		FlatPanel panel2 = new FlatPanel();

		panel2.setLayout(new java.awt.BorderLayout());
		panel2.add(diagramPhases,java.awt.BorderLayout.CENTER);

		this.setLayout(new java.awt.BorderLayout());
		this.add(panel1,java.awt.BorderLayout.NORTH);
		this.add(panel2,java.awt.BorderLayout.CENTER);
	}

	// PUBLIC METHODS -------------------------------------------------------------------------------------------

    public void reload() {

		try {
			// Values are written as text, e.g. a maximumTime of 30 appears as "30".
			table1.setValue(Shared.getMessage("Phase number"),""+phase.number );
			table1.setValue(Shared.getMessage("Duration"    ),""+phase.maximumTime );
			table1.setValue(Shared.getMessage("Minimum"     ),""+phase.minimumTime );
			table1.setValue(Shared.getMessage("Extension"   ),""+phase.extensionTime );

	    } catch(Exception ex) {
			// On any failure, such as a missing phase, all four rows are blanked rather than left
			// half-filled.
			clear();
	    } 
    }

	// PUBLIC METHODS -------------------------------------------------------------------------------------------

    public void editable(boolean value) {
    	super.editable(value);

		table1.setEditable(value);
		// The general setting comes first, then the phase-number row is forced read-only, so that
		// row is never editable even in edit mode.
		table1.setEditable(Shared.getMessage("Phase number"),false);
	}

	// PRIVATE METHODS -----------------------------------------------------------------------------------------

    private void clear() {
	    // Failures while blanking are ignored, so clear never throws back into reload.
	    try {
			table1.setValue(Shared.getMessage("Phase number"),""   );
			table1.setValue(Shared.getMessage("Duration"    ),""   );
			table1.setValue(Shared.getMessage("Minimum"     ),""   );
			table1.setValue(Shared.getMessage("Extension"   ),""   );

	    } catch(Exception ex) {  }
    }

	// INNER CLASSES --------------------------------------------------------------------------------------------

	private class MyTextListener implements TextListener {

		/**
		 * Only redraws: the plan diagram is repainted and the phase diagram reloaded so that both
		 * reflect the edited time; this method does not write to the phase itself.
		 */
		public void textValueChanged(TextEvent e) {


			// Both diagrams are null-checked, since an event may fire while a diagram is not yet
			// set.
			if(diagramPlan   !=null) diagramPlan.repaint();

			if(diagramPhases !=null) diagramPhases.reload();
		}
	}
}
