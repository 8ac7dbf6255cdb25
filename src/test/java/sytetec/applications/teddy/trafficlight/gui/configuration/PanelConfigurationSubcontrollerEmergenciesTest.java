/*
 * Two tests on emergencies. The first clicks the panel's private add button and steps a group
 * colour in the middle phase diagram of the new emergency. The second picks a demand in an
 * emergency's input table and checks that it is stored. diagrams() collects every
 * DiagramSYTETECPhases depth-first in component order.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Emergency;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PanelConfigurationSubcontrollerEmergenciesTest
{
	@Test
	void addedEmergencyHasItsPhaseToEdit() throws Exception
	{
		M_SubcontrollerConfiguration subcontroller = new M_SubcontrollerConfiguration();
		subcontroller.updateTrafficGroups(1, 2);
		PanelConfigurationSubcontrollerEmergencies panel = new PanelConfigurationSubcontrollerEmergencies(new M_ControllerConfiguration(), subcontroller);
		panel.editable(true);
		// buttonAdd is private, so it is reached through reflection.
		Field field = PanelConfigurationSubcontrollerEmergencies.class.getDeclaredField("buttonAdd");
		field.setAccessible(true);
		((FlatButton) field.get(panel)).doClick();

		// Input, phase and output strips side by side: the middle one edits the emergency phase.
		DiagramSYTETECPhases diagram = diagrams(panel).get(1);
		// Rows: number, time, start, then 2 groups: 5 rows of 40 pixels.
		diagram.setSize(500, 200);
		// y = 180 falls in the fifth row (160 to 199), the second group. A left-button press steps
		// its colour forward.
		diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 180, 1, false, MouseEvent.BUTTON1));

		List<ALUVISA_Phase> lphase = subcontroller.listEmergency.get(0).lphase;
		// Adding the emergency also created its single phase, which the diagram edited.
		assertEquals(1, lphase.size());
		// Red (3) stepped on to the next colour.
		assertEquals(List.of(3, 4), lphase.get(0).lcolor);
	}

	@Test
	void demandChosenInTheTableReachesTheEmergency() throws Exception
	{
		M_ControllerConfiguration controller = new M_ControllerConfiguration();
		// Two demands make "2" one of the combo's items.
		controller.addDemand();
		controller.addDemand();
		ALUVISA_Emergency emergency = new ALUVISA_Emergency();
		PanelConfigurationSubcontrollerEmergency panel = new PanelConfigurationSubcontrollerEmergency(controller, new M_SubcontrollerConfiguration(), emergency);
		panel.editable(true);
		((FlatComboBox) ((FlatTableInput) PanelConfigurationTest.field(panel, "table1")).getComponentValue("Demand")).setSelectedItem("2");
		assertEquals(2, emergency.demand);
	}

	private static List<DiagramSYTETECPhases> diagrams(Container container)
	{
		List<DiagramSYTETECPhases> result = new ArrayList<DiagramSYTETECPhases>();
		for (Component component : container.getComponents())
		{
			// A diagram's own children are not searched.
			if (component instanceof DiagramSYTETECPhases) result.add((DiagramSYTETECPhases) component);
			else if (component instanceof Container) result.addAll(diagrams((Container) component));
		}
		return result;
	}
}
