/*
 * Builds the device update panel: a firmware tab that is always shown, a conversion tab shown only
 * to root users, and three toolbar buttons (reboot, flashing, on/off). The buttons act on the
 * address read from the selected tab's table. When the panel is selected, it adds its buttons to
 * the root FlatWindow's toolbar and forwards the selection to the current tab; deselection removes
 * the buttons and forwards in the same way. Switching tabs deselects the old tab, points table1 at
 * the new tab's table and selects the new tab. The flashing and on/off actions open a Telnet
 * session to the address on the configured ITC port, send one command and disconnect.
 */
package sytetec.applications.teddy.trafficlight.gui;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.controllers.Telnet;
import sytetec.applications.teddy.trafficlight.gui.update.PanelUpdateFirmware;
import sytetec.applications.teddy.trafficlight.gui.update.PanelUpdateROM;
import sytetec.applications.teddy.trafficlight.gui.update.UpdaterParameters;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TeddyUpdatePanel extends PanelGeneric {

	// VARIABLES
	private int version = 2;

	/**
	 * Owning window, passed to both child update panels so they can work with it.
	 */
	private TeddyUpdateWindow window = null;

	private PanelUpdateROM panelUpdateROM = null;
	private PanelUpdateFirmware panelUpdateFirmware = null;
	/**
	 * Currently shown tab; selection, deselection and grants are forwarded to it.
	 */
	private PanelGeneric panelSelected = null;

	private FlatTabbedPane flatTabbedPane = null;
	/**
	 * Table that supplies the "Address" value for the toolbar actions; it is re-pointed whenever
	 * the tab changes.
	 */
	private FlatTableInput table1 = null;

	private UpdaterParameters parameters = new UpdaterParameters();

	// Componentes
	private FlatButton buttonReboot = null;
	private FlatToggleButton buttonYellow = null;
	private FlatToggleButton buttonOff = null;

	// FUNCIONAMIENTO
	// ////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////
	// /////////////////// CONSTRUCTOR ////////////////////////
	// ///////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////
	public TeddyUpdatePanel(int version, TeddyUpdateWindow window) {
		// The parent is built first, then this panel's own fields are set before initialise uses
		// them.
		super();
		// COSAS QUE NO SE PUEDEN HACER EN EL PADRE

		this.version = version;
		this.window = window;

		initialise();
		reload();
	}

	public void editable(boolean value) {
		super.editable(value);
	}

	public void selection() {
		// The root must be a FlatWindow, because the toolbar buttons are added there; any other
		// root makes the cast throw.
		FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);

		// Si venimos deseleccionados metemos los botones
		window.addButtonSeparator();
		// The buttons are added on every call, so each selection should be matched by a
		// deselection that removes them.
		window.addButtonMenu(buttonReboot);
		window.addTransparentSeparator(2);
		window.addButtonMenu(buttonYellow);
		window.addTransparentSeparator(2);
		window.addButtonMenu(buttonOff);
		window.addButtonSeparator();

		if (panelSelected != null) {
			panelSelected.selection();
		}
	}

	public void deselection() {
		// Errors while removing the buttons are ignored, so the selected tab is still deselected
		// even if the window lookup fails.
		try {
			// Si venimos seleccionados quitamos los botones
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(buttonReboot);
			window.removeComponentMenu(buttonYellow);
			window.removeComponentMenu(buttonOff);
		} catch (Exception e) {
		}

		if (panelSelected != null) {
			panelSelected.deselection();
		}
	}

	public void grants() {
		if (panelSelected != null) {
			panelSelected.grants();
		}
	}

	@Override
	public void timer() {
	}

	private void reload() {
	}

	private void initialise() {
		// Tabla Parametros
		try {

			// Instanciamos los paneles externos
			panelUpdateROM = new PanelUpdateROM(version, window);
			panelUpdateFirmware = new PanelUpdateFirmware(version, window);

			// Iniciamos lo componentes
			// ///////////////////////////////////////////////////////////////////////////////////////////////////////

			// Button
			buttonReboot = new FlatButton(Shared.getMessage("&Reboot"));
			buttonReboot
					.setIcon(Resources
							.getResourceURL("data/sytetec.applications.teddy/icons/24x24/palm-of-hand.png"));
			buttonReboot.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					reboot();
				}
			});

			// Button ToggleButton
			buttonYellow = new FlatToggleButton(Shared.getMessage("&Flashing"));
			buttonYellow
					.setIcon(Resources
							.getResourceURL("data/sytetec.applications.teddy/icons/24x24/traffic-light.png"));
			buttonYellow.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					yellow();
				}
			});

			// Button ToggleButton
			buttonOff = new FlatToggleButton(Shared.getMessage("&OFF"));
			buttonOff
					.setIcon(Resources
							.getResourceURL("data/sytetec.applications.teddy/icons/24x24/lighting-bulb.png"));
			buttonOff.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					onoff();
				}
			});

			// FlatPanel1 List
			FlatPanel panel1 = new FlatPanel();

			// FlatTabbedPane Rom
			flatTabbedPane = new FlatTabbedPane();
			flatTabbedPane.allowTitleChange(false);
			flatTabbedPane.addTab(Shared.getMessage("Firmware version"), panelUpdateFirmware);
			// Non-root users get only the firmware tab, so the tab-change listener can only ever
			// land on PanelUpdateFirmware for them.
			if (Teddy.root || Teddy.rootSpecial) {
				flatTabbedPane.addTab(Shared.getMessage("Conversion"), panelUpdateROM);
			}
			// The order matters: the old tab is deselected before panelSelected and table1 are
			// replaced, then the new tab is selected.
			flatTabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Se llama a la des-seleccion
					if (panelSelected != null) {
						panelSelected.deselection();
					}

					// Se recupera el panel seleccionado
					panelSelected = (PanelGeneric) flatTabbedPane
							.getSelectedComponent();

					// Definimos la tabla donde estamos
					if (panelSelected instanceof PanelUpdateFirmware) {
						// If the new tab is neither update panel, table1 keeps pointing at the
						// previous table.
						table1 = ((PanelUpdateFirmware) panelSelected).table1;
					} else if (panelSelected instanceof PanelUpdateROM) {
						table1 = ((PanelUpdateROM) panelSelected).table1;
					}

					// Se llama a la seleccion
					if (panelSelected != null) {
						panelSelected.selection();
					}
				}

			});

			// =================================CONFIGURAR
			// =========================================
			// Frame
			setLayout(new BorderLayout());

			// FlatPanel1
			panel1.setLayout(new BorderLayout());
			panel1.setBorder(new EmptyBorder(10, 5, 5, 5));
			panel1.add(flatTabbedPane, BorderLayout.CENTER);

			add(panel1, BorderLayout.CENTER);

		} catch (Exception e) {
		}

		// Predeterminado
		panelSelected = panelUpdateFirmware;
		// The firmware tab is added first and is therefore shown first, so table1 starts on its
		// table before any tab change.
		table1 = ((PanelUpdateFirmware) panelSelected).table1;

		grants();
	}

	// SISTEMA DE BOTONES

	public void reboot() {
		try {
			// The row is looked up by its translated label, so the key matches whatever text the
			// table displays.
			String ident = Shared.getMessage("Address");
			String address = (String) table1.getValue(ident);

			// Reiniciamos el ITC
			Configurador.reboot(address);
		} catch (Exception e) {
		}
	}

	/**
	 * Clicking a toggle button flips its state before this runs, so isSelected is the state the
	 * user asked for: an unselected button that is clicked becomes selected and sends "flashon\n".
	 */
	public void yellow() {
		Telnet telnet = null;
		try {
			String address = (String) table1.getValue(Shared.getMessage("Address"));
			telnet = new Telnet(address, Shared.configuration.portITC);
			telnet.connect();
			if (buttonYellow.isSelected()) {
				telnet.send("flashon\n");
				telnet.disconnect();
				buttonYellow.setSelected(true);
			} else {
				telnet.send("flashoff\n");
				telnet.disconnect();
				buttonYellow.setSelected(false);
			}
		} catch (Exception e) {
			// A session opened before the failure is closed too.
			if (telnet != null) telnet.disconnect();
			// On any failure the toggle returns to unselected, so it does not show flashing that
			// may never have been set.
			buttonYellow.setSelected(false);
		}
	}

	/**
	 * Works like yellow, but a selected button means lights off, and one reply is read after each
	 * command before disconnecting.
	 */
	public void onoff() {
		Telnet telnet = null;
		try {
			String address = (String) table1.getValue(Shared.getMessage("Address"));
			telnet = new Telnet(address, Shared.configuration.portITC);
			telnet.connect();
			if (buttonOff.isSelected()) {
				telnet.send("off\n");
				telnet.receive();
				telnet.disconnect();
				buttonOff.setSelected(true);
			} else {
				telnet.send("on\n");
				telnet.receive();
				telnet.disconnect();
				buttonOff.setSelected(false);
			}
		} catch (Exception e) {
			// The session is closed if connect succeeded but a later step failed, and the toggle
			// is reset to unselected.
			if (telnet != null) telnet.disconnect();
			buttonOff.setSelected(false);
		}
	}

}
