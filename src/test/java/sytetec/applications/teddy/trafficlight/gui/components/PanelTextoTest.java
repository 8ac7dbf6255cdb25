/*
 * Checks that PanelTexto copies its lines to the system clipboard joined by newlines with escape
 * colour codes removed, and that clear empties it. copied() triggers the copy and reads the
 * clipboard back as a string.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.junit.jupiter.api.Test;

/** Console text is copied to the clipboard without its colour codes, and cleared. */
class PanelTextoTest {

	private static String copied(PanelTexto panel) throws Exception {
		panel.copyToClipboard();
		// Reading the system clipboard needs a non-headless AWT toolkit.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	void copiesAndClears() throws Exception {
		PanelTexto panel = new PanelTexto();
		panel.newLine("first line");
		panel.newLine("\u001b[0;31;40msecond line");
		assertEquals("first line\nsecond line\n", copied(panel));
		panel.clear();
		assertEquals("", copied(panel));
	}

	@Test
	void keepsTheTextBeforeTheFirstColourCode() throws Exception {
		PanelTexto panel = new PanelTexto();
		// A colour code in the middle of a line is removed, and the text on both sides is kept.
		panel.newLine("plain \u001b[0;31;40mred");
		assertEquals("plain red\n", copied(panel));
	}
}
