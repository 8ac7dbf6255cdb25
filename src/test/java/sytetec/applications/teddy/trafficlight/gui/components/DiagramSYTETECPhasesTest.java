/*
 * Builds a phases panel for a subcontroller with one phase and two groups, finds its
 * DiagramSYTETECPhases and simulates mouse presses. The presses edit the phase time through the
 * inline text field and step a group colour, and the test checks both the configuration and the
 * action commands the diagram sends. click() dispatches only a press event, and find() returns the
 * first component of a type, searching depth-first.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import sytetec.applications.teddy.trafficlight.gui.configuration.PanelConfigurationSubcontrollerPhases;

import art.library.gui.flat.FlatTextField;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DiagramSYTETECPhasesTest
{
	@Test
	void phaseTimeEditedInTheDiagramReachesTheConfiguration()
	{
		M_SubcontrollerConfiguration subcontroller = new M_SubcontrollerConfiguration();
		subcontroller.updateTrafficGroups(1, 2);
		ALUVISA_Phase phase = new ALUVISA_Phase();
		phase.number = 1;
		phase.maximumTime = 10;
		// Both groups start red (3).
		phase.lcolor = new ArrayList<Integer>(List.of(3, 3));
		subcontroller.lphaseStable.add(phase);
		PanelConfigurationSubcontrollerPhases panel = new PanelConfigurationSubcontrollerPhases(new M_ControllerConfiguration(), subcontroller);
		panel.editable(true);
		DiagramSYTETECPhases diagram = find(panel, DiagramSYTETECPhases.class);
		List<String> edits = new ArrayList<String>();
		// Records each action command, so the test can check which edits produced events.
		diagram.setActionListener(e -> edits.add(e.getActionCommand()));
		// Rows: number, time, minimum, extension, then 2 groups: 6 rows of 40 pixels.
		diagram.setSize(500, 240);

		// With 40-pixel rows, y = 60 falls in the second row (40 to 79), the time row, so the
		// press opens a text field.
		click(diagram, 200, 60, MouseEvent.BUTTON1);
		FlatTextField field = find(diagram, FlatTextField.class);
		field.setText("25");
		// postActionEvent commits the text as pressing Enter would.
		field.postActionEvent();
		assertEquals(25, subcontroller.lphaseStable.get(0).maximumTime);

		// Out of range: dropped.
		click(diagram, 200, 60, MouseEvent.BUTTON1);
		field = find(diagram, FlatTextField.class);
		// 500 is outside the accepted range, so maximumTime stays 25.
		field.setText("500");
		field.postActionEvent();
		assertEquals(25, subcontroller.lphaseStable.get(0).maximumTime);

		// A group bar steps its colour, backwards with the right button (red 3 to yellow 2).
		click(diagram, 200, 220, MouseEvent.BUTTON3);
		assertEquals(2, (int) subcontroller.lphaseStable.get(0).lcolor.get(1));
		// Only two commands arrive, so the rejected value of 500 fired no event.
		assertEquals(List.of("Time", "Color"), edits);
	}

	private static void click(Component component, int x, int y, int button)
	{
		// Only MOUSE_PRESSED is sent, with no release or click, so the diagram must act on the
		// press itself.
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
	}

	private static <T> T find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component)) return type.cast(component);
			// A match inside a nested container is found once to test for it and again to return
			// it; the first match in component order wins.
			if (component instanceof Container && find((Container) component, type) != null) return find((Container) component, type);
		}
		return null;
	}
}
