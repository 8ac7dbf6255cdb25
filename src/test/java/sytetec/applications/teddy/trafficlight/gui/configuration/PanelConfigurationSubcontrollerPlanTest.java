/*
 * Builds a structure with two phases and two links and adds a plan through addSytetecPlan, then
 * selects structure "2" in the plan panel's second combo. The test checks that the plan keeps its
 * identity, number and offset, and takes copies of the structure's phases and links. It then
 * checks that reload() does not add change listeners to the path tabs. combos() is shared with the
 * action panel test.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class PanelConfigurationSubcontrollerPlanTest
{
	@Test
	void structureChosenForAPlanGivesItItsPhasesAndLinks() throws Exception
	{
		M_SubcontrollerConfiguration subcontroller = new M_SubcontrollerConfiguration();
		ALUVISA_Plan structure = new ALUVISA_Plan();
		structure.number = 2;
		structure.structure = 2;
		for (int number = 1; number <= 2; number++)
		{
			ALUVISA_Phase phase = new ALUVISA_Phase();
			phase.number = number;
			// Maximum times are 20 and 40; the second one is checked after the copy.
			phase.maximumTime = 20 * number;
			structure.lphase.add(phase);
			ALUVISA_Link link = new ALUVISA_Link();
			link.sourcePhase = number;
			// Link 1 goes 1 to 2 and link 2 goes 2 to 1, so the two links form a cycle, and the
			// plan reports one path.
			link.destinationPhase = 3 - number;
			// The second argument differs per link. The copy of link 2 is expected to hold two
			// transitions.
			link.updateIntergreens(subcontroller, number);
			structure.llink.add(link);
		}
		subcontroller.listStructure.add(structure);
		subcontroller.addSytetecPlan();
		subcontroller.listPlan.get(0).offset = 7;

		// The last constructor argument is passed as null.
		PanelConfigurationSubcontrollerPlan panel = new PanelConfigurationSubcontrollerPlan(new M_ControllerConfiguration(), subcontroller, subcontroller.listPlan.get(0), null);
		// The combos of the plan: number, structure, actuated control.
		combos(panel).get(1).setSelectedItem("2");

		ALUVISA_Plan plan = subcontroller.listPlan.get(0);
		// The panel edits the existing plan object rather than replacing it in the list.
		assertSame(plan, panel.getPlan());
		assertEquals(1, plan.number);
		assertEquals(7, plan.offset);
		assertEquals(2, plan.structure);
		assertEquals(2, plan.lphase.size());
		assertEquals(40, plan.lphase.get(1).maximumTime);
		assertEquals(2, plan.llink.size());
		assertEquals(2, plan.llink.get(1).lTransition.size());
		// The plan owns copies: editing it leaves the structure alone.
		assertNotSame(structure.lphase.get(0), plan.lphase.get(0));
		assertEquals(1, plan.getPaths().size());

		// Each reload (every tab selection) keeps one path tab listener.
		Field field = PanelConfigurationSubcontrollerPlan.class.getDeclaredField("flatTabbedPane");
		field.setAccessible(true);
		JTabbedPane tabs = (JTabbedPane) field.get(panel);
		// The listener count is read before reload, so any listener added by reload would show up
		// as a difference.
		int listeners = tabs.getChangeListeners().length;
		panel.reload();
		assertEquals(listeners, tabs.getChangeListeners().length);
	}

	static List<FlatComboBox> combos(Container container)
	{
		List<FlatComboBox> result = new ArrayList<FlatComboBox>();
		for (Component component : container.getComponents())
		{
			// Combos are collected depth-first, in component order. A combo's own children are not
			// searched.
			if (component instanceof FlatComboBox) result.add((FlatComboBox) component);
			else if (component instanceof Container) result.addAll(combos((Container) component));
		}
		return result;
	}
}
