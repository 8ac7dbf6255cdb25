/*
 * Drives the controller configuration editor through its Swing components, as a user would, and
 * checks what reaches the M_ControllerConfiguration model. row() finds a row's editor by label by
 * walking the component tree into each FlatTableInput, and field() reaches private buttons and
 * tables by reflection. Edits go in through setText, doClick and dispatched mouse presses. The
 * tests then read getConfiguration(), hasChanges() and files written to a JUnit temporary
 * directory. Each test builds its own configuration and panel, so the tests share no state.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.teddy.trafficlight.gui.components.DiagramConflicts;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorStrategical;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The controller tabs of the configuration editor, run under a display (xvfb-run).
 */
class PanelConfigurationTest {

	@Test
	void editedTabsShowAsChangedAndSaveAndLoadBackEqual(@TempDir Path dir) throws Exception {
		M_ControllerConfiguration original = new M_ControllerConfiguration();
		original.addTrafficGroup();
		PanelConfiguration panel = new PanelConfiguration(3, original);
		// Checked before any edit, so the later true can only come from the edits below.
		assertFalse(panel.hasChanges());
		panel.editable(true);

		((FlatTextField) row(panel.panelConfigurationGeneral1, "Controller number")).setText("000042");
		((FlatTextField) row(panel.panelConfigurationGeneral1, "Speeds")).setText("50, 90");
		((FlatTextField) row(panel.panelConfigurationSafetyGeneral, "Number of restarts")).setText("3");
		// Out of the row's range: the model keeps its value
		((FlatTextField) row(panel.panelConfigurationSafetyGeneral, "Frequency limit")).setText("5000");

		// Physical detectors: two strategical and one tactical, then the selected (tactical) removed
		button(panel.panelConfigurationDetectors, "buttonAddStrategical").doClick();
		// Two strategical detectors are added so that the one at list index 1 can be expected to
		// carry number 2.
		button(panel.panelConfigurationDetectors, "buttonAddStrategical").doClick();
		button(panel.panelConfigurationDetectors, "buttonAddTactical").doClick();
		// Remove acts on the selected detector, which the test expects to be the tactical one just
		// added, so that list ends empty.
		button(panel.panelConfigurationDetectors, "buttonRemove").doClick();

		// "000042" must come back with its leading zeros, so it is compared as text, and "50, 90"
		// must be split so that index 1 holds 90.
		M_ControllerConfiguration edited = panel.getConfiguration();
		assertTrue(panel.hasChanges());
		assertEquals("000042", edited.propietary.controllerNumber);
		assertEquals(90, edited.propietary.classificationSpeeds[1]);
		assertEquals(3, edited.safetyGeneral.numberRestarts);
		// In FlatTableInput.edited a numeric row whose check() fails passes nothing to its
		// binding, so the 5000 never reaches the model and 0 is asserted.
		assertEquals(0, edited.safetyGeneral.frequencyLimit);
		assertEquals(2, edited.lstrategicalDetector.get(1).number);
		assertEquals(0, edited.ltacticalDetector.size());

		// Saved and loaded as TeddyConfigurationPanel does for .teddy and .tbl files
		M_ControllerConfiguration saved = M_ControllerReader.load(edited);
		// The .teddy file is the serialized form of the reloaded model, while the .tbl file holds
		// the raw bytes of getTblInformation().
		File teddy = dir.resolve("crossing.teddy").toFile();
		Serialization.serialize(saved, teddy);
		File tbl = dir.resolve("crossing.tbl").toFile();
		Files.write(tbl.toPath(), edited.getTblInformation());
		// Both formats must load back equal to the same model, so a field kept by one format but
		// lost by the other fails one of these two checks.
		assertTrue(Serialization.equals(saved, M_ControllerReader.load(teddy)));
		assertTrue(Serialization.equals(saved, M_ControllerReader.load(tbl)));
		assertEquals("000042", M_ControllerReader.load(teddy).propietary.controllerNumber);

		// After save() the edited state is the new baseline, so hasChanges() must turn false
		// again.
		panel.save();
		assertFalse(panel.hasChanges());
	}

	@Test
	void conflictsMatrixClickTogglesBothGroups() throws Exception {
		M_ControllerConfiguration original = new M_ControllerConfiguration();
		for (int i = 0; i < 3; i++) original.addTrafficGroup();
		PanelConfiguration panel = new PanelConfiguration(2, original);
		panel.panelConfigurationConflicts.editable(true);
		DiagramConflicts diagram = (DiagramConflicts) panel.panelConfigurationConflicts.getComponent(0);
		// Header plus three groups in 80 px: 20 px cells, so (70, 30) is row group 1, column group 3
		diagram.setSize(80, 80);

		// Column 70 / 20 = 3 and row 30 / 20 = 1, so groups 1 and 3 each list the other by group
		// number: [3] and [1].
		click(diagram, 70, 30);
		// These are kept as the model's own lists, so the isEmpty checks after the later clicks
		// depend on getConfiguration() returning the same list objects.
		List<Integer> incompatibilities1 = panel.getConfiguration().ltrafficGroup.get(0).lincompatibility;
		List<Integer> incompatibilities3 = panel.getConfiguration().ltrafficGroup.get(2).lincompatibility;
		assertEquals(List.of(3), incompatibilities1);
		assertEquals(List.of(1), incompatibilities3);
		assertTrue(panel.hasChanges());

		// The diagonal does nothing; a second click on the symmetric cell clears the pair
		click(diagram, 30, 30);
		// (30, 70) is row group 3, column group 1, the mirror of the first cell, so the pair added
		// by the first click is removed from both groups.
		click(diagram, 30, 70);
		assertTrue(incompatibilities1.isEmpty());
		assertTrue(incompatibilities3.isEmpty());
	}

	@Test
	void indexBoundCombosShowTheLoadedIndex() throws Exception {
		M_ControllerConfiguration configuration = new M_ControllerConfiguration();
		configuration.addTrafficGroup();
		configuration.ltrafficGroup.get(0).type = 1;
		configuration.addLogicalDetector();
		// With two strategical detectors numbered 1 and 2, the combo must show index 2.
		// FlatTableInput.setValue reaches an index from a value only when no item matches it, the
		// row is bound by index and the number is below the item count.
		configuration.llogicalDetector.get(0).physicalDetector = 2;
		for (int i = 1; i <= 2; i++) {
			configuration.lstrategicalDetector.add(new M_PhysicalDetectorStrategical());
			configuration.lstrategicalDetector.get(i - 1).number = i;
		}

		PanelConfigurationControllerTrafficGroup group = new PanelConfigurationControllerTrafficGroup(3, configuration, configuration.ltrafficGroup.get(0));
		// table1 and table2 are private fields of the panels, read by reflection.
		assertEquals(1, ((FlatTableInput) field(group, "table1")).getValueIndex("Type"));
		PanelConfigurationControllerLogicalDetector detector = new PanelConfigurationControllerLogicalDetector(configuration, configuration.llogicalDetector.get(0));
		assertEquals(2, ((FlatTableInput) field(detector, "table2")).getValueIndex("Physical detector"));
	}

	@Test
	void alarmMaskDraggedOutOfItsRowTogglesNoOtherBit() throws Exception {
		M_ControllerConfiguration configuration = new M_ControllerConfiguration();
		PanelConfigurationAlarms panel = new PanelConfigurationAlarms(configuration);
		panel.editable(true);
		// The mask editor is the "Damaged green group" row of the table inside the private diagram
		// of the alarms panel.
		Component mask = ((FlatTableInput) field(field(panel, "diagram"), "table1")).getComponentValue("Damaged green group");
		// Five commands in 250 px: 50 px cells. Pressed on the last one, then dragged past each edge.
		mask.setSize(250, 22);
		mask.dispatchEvent(new MouseEvent(mask, MouseEvent.MOUSE_PRESSED, 0, 0, 240, 10, 1, false, MouseEvent.BUTTON1));
		mask.dispatchEvent(new MouseEvent(mask, MouseEvent.MOUSE_DRAGGED, 0, 0, 260, 10, 1, false, MouseEvent.BUTTON1));
		mask.dispatchEvent(new MouseEvent(mask, MouseEvent.MOUSE_DRAGGED, 0, 0, -60, 10, 1, false, MouseEvent.BUTTON1));
		// 240 / 50 puts the press in cell 4, and 2^4 = 16, so a drag to x 260 or -60 must set no
		// bit of a cell outside 0..4.
		assertEquals(16, configuration.alarmsManagement.damagedGreenGroup);
	}

	/**
	 * Only a press is sent, with no release or click event, so the component under test must act
	 * on the press itself.
	 */
	private static void click(Component component, int x, int y) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * The editor of the row with that label, in whichever table of the panel holds it.
	 */
	private static Component row(Container container, String label) {
		// Depth-first in component order. The first table with the label wins, and null comes back
		// when none has it, so a caller's setText then fails with a NullPointerException.
		for (Component component : container.getComponents()) {
			if (component instanceof FlatTableInput && ((FlatTableInput) component).getComponentValue(label) != null) {
				return ((FlatTableInput) component).getComponentValue(label);
			}
			if (component instanceof Container) {
				Component found = row((Container) component, label);
				if (found != null) return found;
			}
		}
		return null;
	}

	static Object field(Object panel, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = panel.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(panel);
	}

	/**
	 * The window-menu buttons are shown in the window's tool bar, not inside the panel.
	 */
	private static FlatButton button(Object panel, String name) throws Exception {
		return (FlatButton) field(panel, name);
	}
}
