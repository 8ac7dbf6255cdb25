/*
 * Loads the shipped configuration, then on the event thread clicks every FlatMenuItem of a new
 * MainMenu and skips any other components. It records the class name of each window the clicks add
 * to Teddy.lwindow, disposing each window and clearing the list. The expected names follow the
 * order of the menu's components.
 */
package sytetec.applications.teddy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;

import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatWindow;
import art.library.interop.serialization.Serialization;
import art.library.utils.resources.Resources;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Each item of the window menu opens its window. */
class MainMenuTest {

	@Test
	void eachItemOpensItsWindow() throws Exception {
		Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/sytetec.applications.teddy.json"));
		List<String> opened = new ArrayList<String>();
		// invokeAndWait runs the clicks on the event thread and returns only when they are done,
		// so opened is complete before the assertion.
		SwingUtilities.invokeAndWait(() -> {
			for (Component item : new MainMenu().getComponents())
				if (item instanceof FlatMenuItem) ((FlatMenuItem) item).doClick();
			for (FlatWindow window : Teddy.lwindow) {
				opened.add(window.getClass().getSimpleName());
				window.dispose();
			}
			Teddy.lwindow.clear();
		});
		assertEquals(List.of("TeddyStatusWindow", "TeddyConfigurationWindow", "TeddyUpdateWindow", "TeddyStatusWindow",
				"TeddyConfigurationWindow", "TeddyUpdateWindow", "TeddyTrafficCounterWindow"), opened);
	}
}
