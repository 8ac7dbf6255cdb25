/*
 * Lets the user enter a controller's address and ports, and toggles a connection to it through the
 * status window's M server and ITC server controllers. Connect copies the entered values into the
 * controller's device information and opens both connections, setting Teddy.useCRC from the ITC
 * result. Disconnect clears those values and closes both connections. While the panel is selected,
 * its connect toggle sits in the window's button menu. The periodic timer keeps the toggle in step
 * with the M server state, and it does nothing while connect runs, as shown by the connecting
 * flag.
 */
package sytetec.applications.teddy.trafficlight.gui.connection;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;

import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class PanelConnection extends PanelGeneric {
	private TeddyStatusWindow window = null;
	private FlatTableInput table1 = new FlatTableInput(150);
	private FlatToggleButton buttonConnect = null;
	/**
	 * True only while connect runs, so timer does not reset the toggle or close connections midway
	 * through.
	 */
	private boolean connecting = false;

	public PanelConnection(TeddyStatusWindow window) {
		this.window = window;
		initialise();
		reload();
	}

	@Override
	public void editable(boolean value) {
		super.editable(value);

		grants();
	}

	@Override
	public void selection() {
		try {
			// If the panel is not inside a FlatWindow, the cast or the null root throws, and the
			// empty catch turns the call into a no-op.
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatToggleButton[] { buttonConnect });
		} catch (Exception e) {
		}

		reload();
	}

	@Override
	public void deselection() {
		try {
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			// Takes back the toggle that selection put in the window's button menu.
			window.removeComponentMenu(new Component[] { buttonConnect });
		} catch (Exception e) {
		}
	}

	@Override
	public void grants() {
		table1.setEditable(true);
		buttonConnect.setVisible(true);
	}

	@Override
	public void timer() {
		if (connecting)
			return;

		TeddyStatusWindow window = (TeddyStatusWindow) SwingUtilities.getRoot(this);

		// While the M server is connected, the toggle shows as pressed. Otherwise both servers are
		// disconnected and the toggle is released.
		if (window.getMServerController().isConnected()) {
			buttonConnect.setSelected(true);
			buttonConnect.setEnabled(true);
		} else {
			if (!window.getMServerController().isConnected())
				window.getMServerController().disconnect();
			if (window.getITCServerController().isConnected())
				window.getITCServerController().disconnect();
			buttonConnect.setSelected(false);
			// Enables the toggle again after disconnect has disabled it.
			buttonConnect.setEnabled(true);
		}
	}

	private void reload() {
		grants();
	}

	private void initialise() {

		table1 = new FlatTableInput(150);
		table1.addTitle(Shared.getMessage("Connection"), 22);
		table1.addTextField(Shared.getMessage("Address"), 22);
		table1.addNumericTextField(Shared.getMessage("Port"), 0.0, 0.0, 22);
		table1.addNumericTextField(Shared.getMessage("Port SSH"), 0.0, 0.0, 22);

		table1.setValue(Shared.getMessage("Address"), "192.168.0.75");
		table1.setValue(Shared.getMessage("Port"), Shared.configuration.portM);
		table1.setValue(Shared.getMessage("Port SSH"), Shared.configuration.portSSH);

		table1.setEditable(true);
		table1.revalidate();

		buttonConnect = new FlatToggleButton(Shared.getMessage("&Connection"));
		buttonConnect.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/plug.png"));
		buttonConnect.setPreferredSize(new Dimension(buttonConnect.getStringWidth(), 0));
		buttonConnect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (buttonConnect.isSelected())
					connect();
				else
					disconnect();
			}
		});

		setLayout(new BorderLayout());
		add(table1.getScrollPane(), BorderLayout.CENTER);
	}

	private void connect() {
		connecting = true;

		try {
			M_Controller m_controller = this.window.getController();
			// The value is resolved as a host name, so a name or a numeric address is accepted,
			// and only the resolved numeric form is stored. An unresolvable host throws and is
			// handled by the catch below.
			InetAddress address = InetAddress.getByName((String) table1.getValue(Shared.getMessage("Address")));
			m_controller.getDeviceInformation().address = address.getHostAddress();

			// The port fields are read as strings and parsed. A non-numeric entry throws
			// NumberFormatException, which goes to the catch.
			m_controller.getDeviceInformation().portM = Integer
					.parseInt((String) table1.getValue(Shared.getMessage("Port")));
			m_controller.getDeviceInformation().portSSH = Integer
					.parseInt((String) table1.getValue(Shared.getMessage("Port SSH")));
			// The ITC port comes from the shared configuration, not from the table.
			m_controller.getDeviceInformation().portITC = Shared.configuration.portITC;

			// The toggle stays disabled until timer runs again after connecting is cleared.
			buttonConnect.setEnabled(false);
			TeddyStatusWindow window = (TeddyStatusWindow) SwingUtilities.getRoot(this);
			// If the M connection throws, the ITC attempt is skipped and the catch runs.
			window.getMServerController().connect();

			// CRC is used only when the ITC connection could not be established
			boolean result = window.getITCServerController().connect();
			Teddy.useCRC = !result;

		} catch (Exception e) {
			// Any failure before or during connecting leaves useCRC set to true. The values taken
			// so far are cleared and the error is shown.
			Teddy.useCRC = true;
			disconnect();
			FlatDialog.showDialog(this.window, Shared.getMessage("Error"), e.getMessage(), true, (byte) 3);
		}

		// Reached on both success and failure, because the catch does not rethrow.
		connecting = false;
	}

	private void disconnect() {
		M_Controller m_controller = this.window.getController();
		m_controller.getDeviceInformation().address = null;
		m_controller.getDeviceInformation().portM = 0;
		m_controller.getDeviceInformation().portITC = 0;

		TeddyStatusWindow window = (TeddyStatusWindow) SwingUtilities.getRoot(this);
		// Each disconnect has its own catch, so a failure on the M server still lets the ITC
		// server be disconnected.
		try {
			window.getMServerController().disconnect();
		} catch (Exception e) {
		}

		try {
			window.getITCServerController().disconnect();
		} catch (Exception e) {
		}

		buttonConnect.setEnabled(false);
	}
}
