/*
 * Shows an ALUVISA link's transitions in a phases diagram, with no input table. The constructor
 * builds the diagram over link.lTransition, initialise fills the panel with it, and reload passes
 * the same configuration and list to the diagram again so it redraws after they change. editable
 * turns only the second of the diagram's two editable flags on or off, and colour editing stays
 * off throughout.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;

import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;

public class PanelConfigurationSubcontrollerDataPlanLink extends PanelGeneric {

	// PROPERTIES ------------------------------------------------------------------------------------------------

	private M_ControllerConfiguration      m_controllerConfiguration    =null;
	/**
	 * The configuration objects and the link are kept so that reload can pass them to the diagram
	 * again.
	 */
	private M_SubcontrollerConfiguration   m_subcontrollerConfiguration =null;
	private ALUVISA_Link                   link                         =null;
	private DiagramSYTETECPhases           diagram                      =null;

	// CONSTRUCTOR  ----------------------------------------------------------------------------------------------

	public PanelConfigurationSubcontrollerDataPlanLink(
		                                               M_ControllerConfiguration     m_controllerConfiguration   ,
		                                               M_SubcontrollerConfiguration  m_subcontrollerConfiguration,
		                                               ALUVISA_Link                  link
		                                               ) {
		super();

		this.m_controllerConfiguration    = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		this.link                         = link;

		diagram = new DiagramSYTETECPhases(m_controllerConfiguration   ,
				                           m_subcontrollerConfiguration,
                                           link.lTransition             );

		// Colour editing is turned off here at construction and again in each editable call.
		diagram.colorEditable(false);

		// The same five display flags as the emergency-link panel: first, second and fifth on.
		diagram.showFields(new boolean[]{true,true,false,false,true});

		// initialise must come first: it adds the diagram to the layout before reload redraws it.
		initialise();

		reload();
	}

	// PRIVATE METHODS ------------------------------------------------------------------------------------------

	private void initialise() {

		       FlatPanel panel1 = new FlatPanel();

		panel1.setLayout (new java.awt.BorderLayout());
		panel1.add(diagram,java.awt.BorderLayout.CENTER);

		this.setLayout(new java.awt.BorderLayout());
		this.add(panel1,java.awt.BorderLayout.CENTER);
	}

	// PUBLIC METHODS -------------------------------------------------------------------------------------------

	public void reload() {

		try {
			// Passes the same references again; any failure is ignored, and the panel still
			// repaints with whatever the diagram holds.
			diagram.setConfiguration(m_controllerConfiguration   ,
	                                 m_subcontrollerConfiguration,
	                                 link.lTransition             );

		} catch(Exception ex) { }

		this.repaint();
	}

	// OVERRIDE METHODS -----------------------------------------------------------------------------------------
	// PUBLIC METHODS -------------------------------------------------------------------------------------------

    public void editable(boolean value) {
    	super.editable(value);

		// Two-element flag array: the first is always false and the second follows value, so only
		// part of the diagram becomes editable.
		diagram.editable(new boolean[] { false, value });
    	diagram.colorEditable(false);

    	// Revalidates so the layout reflects any change editable makes to the diagram.
    	this.revalidate();
	}

}
