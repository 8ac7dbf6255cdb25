/*
 * Builds the action panel over an M_ActionOnDemand. The first test checks that choosing a type
 * clears the fields belonging to other types while the demand and cancellation mask stay. The
 * second checks that the cancelling-detector text field turns a typed list into a mask and keeps
 * the mask when the text names an unknown detector. find() returns the first FlatTextField,
 * searching depth-first.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.gui.flat.FlatTextField;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_ActionOnDemand;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

class PanelConfigurationSubcontrollerActionTest
{
	@Test
	void typeKeepsOnlyItsOwnFields()
	{
		M_ActionOnDemand action = new M_ActionOnDemand();
		action.demand = 5;
		action.cancellationMask = 6;
		action.phaseassignment_phase = 3;
		action.directgroup_group = 2;
		action.group_directGroup = 4;
		// The third constructor argument is passed as null.
		PanelConfigurationSubcontrollerAction panel = new PanelConfigurationSubcontrollerAction(new M_ControllerConfiguration(), new M_SubcontrollerConfiguration(), null, action);
		panel.editable(true);

		// Second combo: the type; index 2 is direct group activation.
		PanelConfigurationSubcontrollerPlanTest.combos(panel).get(1).setSelectedIndex(2);

		assertEquals(2, action.actionType);
		assertEquals(2, action.directgroup_group);
		// The fields of types other than the chosen one go back to 0.
		assertEquals(0, action.phaseassignment_phase);
		// "group_" is the prefix of type 4, not of "directgroup_".
		assertEquals(0, action.group_directGroup);
		// demand and cancellationMask belong to every type, so they keep their values.
		assertEquals(5, action.demand);
		assertEquals(6, action.cancellationMask);
	}

	@Test
	void cancellingDetectorsAreTypedAsAList() throws Exception
	{
		M_ActionOnDemand action = new M_ActionOnDemand();
		PanelConfigurationSubcontrollerAction panel = new PanelConfigurationSubcontrollerAction(new M_ControllerConfiguration(), new M_SubcontrollerConfiguration(), null, action);
		panel.editable(true);
		FlatTextField field = find(panel);

		field.setText("1, 4");
		// Detectors 1 and 4 set bits 0 and 3: 1 + 8 = 9.
		assertEquals(9, action.cancellationMask);
		// Typing on to "1, 42": there is no detector 42, the mask stays.
		field.getDocument().insertString(field.getText().length(), "2", null);
		assertEquals(9, action.cancellationMask);
	}

	private static FlatTextField find(Container container)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof FlatTextField) return (FlatTextField) component;
			if (component instanceof Container && find((Container) component) != null) return find((Container) component);
		}
		return null;
	}
}
