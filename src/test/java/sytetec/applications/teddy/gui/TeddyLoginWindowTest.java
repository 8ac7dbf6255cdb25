/*
 * Calls TeddyLoginWindow's private login method through reflection with three pairs of user and
 * password. It checks the static flags Teddy.root and Teddy.rootSpecial, whether the window is
 * still visible and whether the fields were cleared. The product selection is cleared first, so a
 * successful login opens no further window.
 */
package sytetec.applications.teddy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;

import art.library.interop.serialization.Serialization;
import art.library.utils.resources.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The login decision of the login window, run under a display (xvfb-run): the README's
 * user and password give root, empty fields the special mode, anything else clears both fields.
 */
class TeddyLoginWindowTest {

	@BeforeAll
	static void configuration() throws Exception {
		Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/sytetec.applications.teddy.json"));
	}

	@Test
	void rootAndEmptyFieldsLogInAndAWrongPasswordClearsBothFields() throws Exception {
		TeddyLoginWindow window = login("root", "wrong");
		// A wrong password sets neither flag and leaves the window shown.
		assertFalse(Teddy.root || Teddy.rootSpecial);
		assertTrue(window.isVisible());
		assertEquals("", ((JTextField) get(window, "textFieldUser")).getText());
		assertEquals(0, ((JPasswordField) get(window, "textFieldPassword")).getPassword().length);
		SwingUtilities.invokeAndWait(window::dispose);

		window = login("root", "teddy");
		assertTrue(Teddy.root && !Teddy.rootSpecial);
		assertFalse(window.isVisible());

		window = login("", "");
		assertTrue(Teddy.rootSpecial && !Teddy.root);
		assertFalse(window.isVisible());
		// No product was selected, so no window was registered.
		assertTrue(Teddy.lwindow.isEmpty());
	}

	/** Types user and password in a shown login window with no product selected (so no next window opens) and accepts. */
	private static TeddyLoginWindow login(String user, String password) throws Exception {
		// The flags are static and keep their values across calls, so each login starts from
		// false.
		Teddy.root = false;
		Teddy.rootSpecial = false;
		// The lambda can only capture effectively final variables, so the new window is passed out
		// through a one-element array.
		TeddyLoginWindow[] window = new TeddyLoginWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				window[0] = new TeddyLoginWindow();
				((DefaultButtonModel) ((AbstractButton) get(window[0], "buttonTrafficLight")).getModel()).getGroup().clearSelection();
				((JTextField) get(window[0], "textFieldUser")).setText(user);
				((JPasswordField) get(window[0], "textFieldPassword")).setText(password);
				window[0].setVisible(true);
				Method login = TeddyLoginWindow.class.getDeclaredMethod("login");
				login.setAccessible(true);
				login.invoke(window[0]);
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so reflection failures are wrapped.
				throw new RuntimeException(e);
			}
		});
		// An empty task queued after login waits until the events that login queued have run, so
		// visibility and fields are settled.
		SwingUtilities.invokeAndWait(() -> { });
		return window[0];
	}

	private static Object get(Object target, String name) throws Exception {
		// The lookup is on TeddyLoginWindow.class, so only fields declared in that class are
		// found.
		Field field = TeddyLoginWindow.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
