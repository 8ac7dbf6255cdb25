/*
 * Streams logger messages into a text panel while the Logger on-line toggle is pressed. Pressing
 * the toggle sets the device's portLogger to the configured port and starts lastTimestamp at the
 * current time. Releasing it sets both back to 0. On each timer tick, if the logger controller is
 * connected and the toggle is on, the panel asks for annotations from lastTimestamp and appends
 * each message as a new line, moving lastTimestamp along. Connect, Copy, Clear and Autoscroll join
 * the window's button menu only while the tab is selected.
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;
import sytetec.applications.teddy.trafficlight.gui.components.PanelTexto;
import sytetec.applications.teddy.types.Annotation;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

public class PanelStatusLogger extends PanelGeneric {

	// WINDOW
	private TeddyStatusWindow window		= null;

	// COMPONENT
	private FlatPanel panel1				= null;
	private PanelTexto panelTexto			= null;

	private FlatToggleButton buttonConnect 	= null;
	private FlatButton buttonTrash 			= null;
	private FlatButton buttonCopy 		 	= null;
	private FlatToggleButton buttonAutoscroll 	= null;


	// ETC
	private long lastTimestamp			= 0;

	// CONSTRUCTOR
	public PanelStatusLogger(TeddyStatusWindow window) {
		this.window = window;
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
			// Failures, such as the panel not sitting in a FlatWindow yet, are ignored, and reload
			// still runs after the block.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);


			window.addButtonSeparator();

			// The four buttons are added in a fixed order and removed again in deselection.
			window.addButtonMenu(buttonConnect);

			window.addButtonMenu(buttonCopy);
			window.addButtonMenu(buttonTrash);
			window.addButtonMenu(buttonAutoscroll);

		} catch (Exception e) { }
		reload();
	}

	@Override
	public void deselection() {
		try {
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);

			window.removeComponentMenu(buttonConnect);
			window.removeComponentMenu(buttonCopy);
			window.removeComponentMenu(buttonTrash);
			window.removeComponentMenu(buttonAutoscroll);

		} catch (Exception e) { }
	}

	@Override
	public void grants() {

	}

	@Override
	public void timer() {
		// Two conditions must both hold: the logger controller reports a connection and the user
		// has the toggle pressed. Otherwise the tick does nothing and lastTimestamp stays where it
		// was.
		if (window.getLoggerController().isConnected()) {
			try { if (buttonConnect.isSelected()) {
				List<Annotation> lannotation = window.getLoggerController().getAnnotations(lastTimestamp);
				// Messages are appended in the order the list returns them. lastTimestamp ends up
				// based on the last annotation in the list.
				for (Annotation annotation : lannotation) {
					panelTexto.newLine(annotation.message);
					// The next tick asks from the last line shown on, so a line logged while this
					// one runs comes with it. Lines already fetched have left the logger, so none
					// is shown twice.
					lastTimestamp = annotation.timestamp - 1;
				}
			}} catch (Exception e) {  }
		}
	}

	private void reload() {
		grants();
	}


	// INITIALISE --------------
	private void initialise() {
		// components
		buttonConnect = new FlatToggleButton(Shared.getMessage("Logger &on-line"));
		buttonConnect.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/plug.png"));
		buttonConnect.setPreferredSize( new Dimension(buttonConnect.getStringWidth(), 0) 	);
		// The listener passes the toggle's new state, so pressing it connects and releasing it
		// disconnects.
		buttonConnect.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { connect(buttonConnect.isSelected()); }});

		buttonCopy = new FlatButton(Shared.getMessage("&Copy"));
		buttonCopy.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/copy.png"));
		buttonCopy.setPreferredSize( new Dimension(buttonCopy.getStringWidth(), 0) 	);
		buttonCopy.setPreferredSize( new Dimension(buttonCopy.getStringWidth(), 0) 	);
		buttonCopy.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { copyToClipboard(); }});

		buttonTrash = new FlatButton(Shared.getMessage("Clea&r"));
		buttonTrash.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
		buttonTrash.setPreferredSize( new Dimension(buttonTrash.getStringWidth(), 0) 	);
		buttonTrash.setPreferredSize( new Dimension(buttonTrash.getStringWidth(), 0) 	);
		buttonTrash.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { trash(); }});

		buttonAutoscroll = new FlatToggleButton(Shared.getMessage("&Autoscroll"));
		// Autoscroll starts pressed. panelTexto.autoscroll is only called when the user clicks the
		// button.
		buttonAutoscroll.setSelected(true);
		buttonAutoscroll.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/escalator-down.png"));
		buttonAutoscroll.setPreferredSize( new Dimension(buttonAutoscroll.getStringWidth(), 0) 	);
		buttonAutoscroll.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { autoscroll(buttonAutoscroll.isSelected()); }});


		// frames
		panel1 = new FlatPanel();
			// components
			panelTexto = new PanelTexto();
		    // Structure
			panel1.setLayout( new BorderLayout() );
			panel1.add(panelTexto, BorderLayout.CENTER);

		// viewport
		setLayout( new BorderLayout() );
		add(panel1, BorderLayout.CENTER);
	}


	// ACCESSORI ---------------
	private void connect(boolean b) {
		M_Controller m_controller =  window.getController();

		if (b) {
			// Starting at the current time means the first tick asks from the moment of connecting
			// rather than from 0.
			lastTimestamp = System.currentTimeMillis();
			// The device learns the logger port from the shared configuration.
			m_controller.getDeviceInformation().portLogger = Shared.configuration.portLogger;
		}
		else {
			// Resetting to 0 means a later connect always sets a fresh start time before any
			// fetch.
			lastTimestamp = 0;
			m_controller.getDeviceInformation().portLogger = 0;
		}
	}
	private void copyToClipboard() {
		panelTexto.copyToClipboard();
	}
	private void trash() {
		// Clearing only empties the view. Fetching continues from lastTimestamp, so cleared lines
		// are not fetched again.
		panelTexto.clear();
	}
	private void autoscroll(boolean b) {
		panelTexto.autoscroll(b);
	}

}
