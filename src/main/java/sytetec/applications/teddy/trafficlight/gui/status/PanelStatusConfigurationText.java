/*
 * Shows the controller's ITC configuration text in a text panel, with Copy and Clear buttons that
 * appear in the enclosing window's button menu only while this tab is selected. Each reload
 * empties the text panel and writes the configuration again as a single newLine call, so Clear
 * only lasts until the next selection or reload. The constructor needs the status window before
 * anything else, because reload reads the device status through window.getController().
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;
import sytetec.applications.teddy.trafficlight.gui.components.PanelTexto;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * A status-window tab whose content is rebuilt from the controller's current device status rather
 * than kept between selections.
 */
public class PanelStatusConfigurationText extends PanelGeneric {

	// WINDOW
	private TeddyStatusWindow window		= null;

	// COMPONENT
	private FlatPanel panel1				= null;
	private PanelTexto panelTexto			= null;

	private FlatButton buttonCopy 		 	= null;
	private FlatButton buttonTrash 			= null;


	// ETC
	private long lastTimestamp			= 0;

	// CONSTRUCTOR
	public PanelStatusConfigurationText(TeddyStatusWindow window) {
		// The window must be stored before reload runs, since reload reads the configuration
		// through it.
		this.window = window;
		// initialise creates panelTexto, so it has to come before reload, which writes into it.
		initialise();
		reload();
	}

	// OVERRIDE METHODS
	@Override
	public void editable(boolean b1) {
		super.editable(b1);
		grants();

	}

	@Override
	public void selection() {
		try {
			// If the panel is not yet inside a FlatWindow, getRoot returns null or another type
			// and the cast or call throws. The exception is swallowed, no buttons are added, and
			// reload below still runs.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);


			window.addButtonSeparator();

			// The buttons are owned by this panel and lent to the window's menu for the time the
			// tab is selected.
			window.addButtonMenu(buttonCopy);
			window.addButtonMenu(buttonTrash);

		} catch (Exception e) { }
		// Reloading on every selection means the text reflects the device status at the moment the
		// tab is shown.
		reload();
	}

	@Override
	public void deselection() {
		try {
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);

			// Removing the same two button instances that selection added keeps them out of other
			// tabs' menus.
			window.removeComponentMenu(buttonCopy);
			window.removeComponentMenu(buttonTrash);

		} catch (Exception e) { }
	}

	@Override
	public void grants() {

	}

	public void reload() {
		panelTexto.clear();
		// The whole configuration string goes in through one newLine call, however many lines it
		// contains.
		panelTexto.newLine(window.getController().getDeviceStatus().itcStatus.configuration);

		grants();
	}


	// INITIALISE --------------
	private void initialise() {
		// components
		buttonCopy = new FlatButton(Shared.getMessage("&Copy"));
		buttonCopy.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/copy.png"));
		// The preferred width follows the caption's text width.
		buttonCopy.setPreferredSize( new Dimension(buttonCopy.getStringWidth(), 0) 	);
		buttonCopy.setPreferredSize( new Dimension(buttonCopy.getStringWidth(), 0) 	);
		// Copy hands the work to panelTexto, which owns the text.
		buttonCopy.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { copyToClipboard(); }});

		// Clear only empties the view; the controller's configuration is untouched and returns on
		// the next reload.
		buttonTrash = new FlatButton(Shared.getMessage("Clea&r"));
		buttonTrash.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
		buttonTrash.setPreferredSize( new Dimension(buttonTrash.getStringWidth(), 0) 	);
		buttonTrash.setPreferredSize( new Dimension(buttonTrash.getStringWidth(), 0) 	);
		buttonTrash.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { trash(); }});


		// frames
		panel1 = new FlatPanel();
			// components
			panelTexto = new PanelTexto();
		    // Structure
			panel1.setLayout( new BorderLayout() );
			// The text panel fills the centre, so it takes all the space the tab gets.
			panel1.add(panelTexto, BorderLayout.CENTER);

		// viewport
		setLayout( new BorderLayout() );
		add(panel1, BorderLayout.CENTER);
	}


	// ACCESSORI ---------------
	private void copyToClipboard() {
		panelTexto.copyToClipboard();
	}
	private void trash() {
		// Only the displayed text is cleared; nothing is sent to the device.
		panelTexto.clear();
	}
	private void autoscroll(boolean b) {
		panelTexto.autoscroll(b);
	}

}
