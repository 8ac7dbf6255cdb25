/*
 * Creates three special demands and places the panel in a window whose toolbar is searched for the
 * panel's buttons. It then selects and removes the third demand, and clicks the toolbar's
 * add-phase button. The new phase must land on the second demand, the one now shown, and not on
 * the first.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class PanelConfigurationSubcontrollerSpecialsDemandsTest
{
	@Test
	void toolBarAddsThePhaseToTheDemandShownAfterARemoval() throws Exception
	{
		M_SubcontrollerConfiguration subcontroller = new M_SubcontrollerConfiguration();
		for (int i = 0; i < 3; i++) subcontroller.addSpecialDemand();
		PanelConfigurationSubcontrollerSpecialsDemands panel = new PanelConfigurationSubcontrollerSpecialsDemands(new M_ControllerConfiguration(), subcontroller);
		// The toolbar handed to the window is where the add-phase button is looked for below.
		FlatWindow window = new FlatWindow();
		JToolBar toolbar = new JToolBar();
		window.setMenuButtons(toolbar);
		window.setContent(panel);
		panel.editable(true);

		// The third demand removed: the second one is shown.
		((JTabbedPane) PanelConfigurationTest.field(panel, "flatTabbedPane")).setSelectedIndex(2);
		((FlatButton) PanelConfigurationTest.field(panel, "buttonRemove")).doClick();
		// The text to match is taken from a FlatButton built from the same message, so it goes
		// through the same button text handling as the toolbar's buttons.
		String addPhase = new FlatButton(Shared.getMessage("&Add special phase")).getText();
		for (Component component : toolbar.getComponents())
			if (component instanceof FlatButton && addPhase.equals(((FlatButton) component).getText())) ((FlatButton) component).doClick();

		// The first demand stays without phases.
		assertEquals(0, subcontroller.listSpecialDemands.get(0).lphase.size());
		assertEquals(1, subcontroller.listSpecialDemands.get(1).lphase.size());
		window.dispose();
	}
}
