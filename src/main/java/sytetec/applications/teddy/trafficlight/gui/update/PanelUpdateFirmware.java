/*
 * Upgrades a controller's m-bridge firmware. The form takes an address, a backplane, a
 * configuration version (version 3 only), a protocol and a local file. Update starts a Sender
 * thread, which uploads the file through Configurador, then uses SSH to stop and restart the
 * bridge processes and streams the shell output through the newLine filter into panelTexto. While
 * the upload runs, MyProgressListener feeds upload messages and percentages into panelTexto and
 * progressBar. selection adds the Update, Copy and Clear buttons to the hosting FlatWindow's menu
 * and deselection removes them, so the two calls go in pairs. During a run the form is locked,
 * Update is disabled and the progress row is shown; all of this is restored when the run ends,
 * whatever the outcome.
 */
package sytetec.applications.teddy.trafficlight.gui.update;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.communications.ssh.MyFile;
import sytetec.applications.teddy.communications.ssh.SecureChannel;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyUpdateWindow;
import sytetec.applications.teddy.trafficlight.gui.components.PanelTexto;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatFileChooser;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.FlatWindow;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PanelUpdateFirmware extends PanelGeneric {

	/**
	 * Chooses the workflow, 2 or 3. With any other value neither upload method is called, but the
	 * success lines and the killall commands still run and no process is started again.
	 */
	private int version = 2;

	private TeddyUpdateWindow window = null;

	public FlatTableInput table1 = null;

	private FlatTableInput table2 = null;

	/**
	 * Ranges from 0 to 100 and is visible only inside panel3 during a run.
	 */
	private FlatProgressBar progressBar = null;

	private MyProgressListener progresListener = null;

	private PanelTexto panelTexto = null;

	private FlatButton buttonUpdate = null;

	private FlatButton buttonCopy = null;

	private FlatButton buttonTrash = null;

	/**
	 * Holds the progress row; it is hidden except while Sender.run is active.
	 */
	private FlatPanel panel3 = null;

	private Timer timer = null;

	/**
	 * Refers to the thread started by the latest Update click.
	 */
	private Sender sender = null;

	private ComponentFileSelection componentFileSelection = null;

	/**
	 * version must be set before initialise, because initialise adds the Configuration version row
	 * only when version is 3.
	 */
	public PanelUpdateFirmware(int version, TeddyUpdateWindow window) {
		this.version = version;
		this.window = window;
		initialise();
		reload();
	}

	public void editable(boolean value) {
		super.editable(value);
	}

	/**
	 * If the root is not a FlatWindow, the ClassCastException is swallowed and no buttons are
	 * added, but reload still runs.
	 */
	public void selection() {
		try {
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[]{buttonUpdate});
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[]{buttonCopy});
			window.addButtonMenu(new FlatButton[]{buttonTrash});
		} catch (Exception e) {
		}
		reload();
	}

	/**
	 * Removes the same three buttons that selection added.
	 */
	public void deselection() {
		try {
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[]{buttonUpdate});
			window.removeComponentMenu(new Component[]{buttonCopy});
			window.removeComponentMenu(new Component[]{buttonTrash});
		} catch (Exception e) {
		}
	}

	public void grants() {
	}

	public void timer() {
	}

	// PRIVATE

	private void reload() {
	}

	/**
	 * Any exception here is swallowed, which can leave later fields such as panelTexto or
	 * progressBar null.
	 */
	private void initialise() {
		try {
			progresListener = new MyProgressListener();
			buttonUpdate = new FlatButton(Shared.getMessage("&Update"));
			buttonUpdate.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-arrows.png"));
			buttonUpdate.setPreferredSize(new Dimension(buttonUpdate.getStringWidth(), 0));
			buttonUpdate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					upgrade();
				}
			});
			buttonCopy = new FlatButton(Shared.getMessage("&Copy"));
			buttonCopy.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/copy.png"));
			buttonCopy.setPreferredSize(new Dimension(buttonCopy.getStringWidth(), 0));
			buttonCopy.setPreferredSize(new Dimension(buttonCopy.getStringWidth(), 0));
			buttonCopy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					copyToClipboard();
				}
			});
			buttonTrash = new FlatButton(Shared.getMessage("Clea&r window"));
			buttonTrash.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
			buttonTrash.setPreferredSize(new Dimension(buttonTrash.getStringWidth(), 0));
			buttonTrash.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					trash();
				}
			});
			FlatPanel panel1 = new FlatPanel();
			table1 = new FlatTableInput(200);
			table1.addTextField(Shared.getMessage("Address"), 22);
			table1.addTextField(Shared.getMessage("Backplane"), 22);
			// The units slot holds a hint text instead of a unit, in a 350-wide label.
			table1.setMeasurementUnits(Shared.getMessage("Backplane"),Shared.getMessage("Fill is necessary only when replacing main CPU"), 350, 0);
			// This row appears only for version 3; its value becomes the -itc3version argument in
			// Sender.run.
			if(version == 3) {
				table1.addTextField(Shared.getMessage("Configuration version"), 22);
				table1.setMeasurementUnits(Shared.getMessage("Configuration version"),Shared.getMessage("Fill is necessary only when replacing main CPU"), 350, 0);
			}
			table1.addComboBox(Shared.getMessage("Protocol"), getProtocols(), 22);
			// The reference is kept so that Sender.run can read the chosen path from its
			// textField.
			table1.addComponent(Shared.getMessage("Version"), componentFileSelection = new ComponentFileSelection(), 22);
			table1.setEditable(true);
			panel1.setLayout(new BorderLayout());
			panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
			FlatPanel panel2 = new FlatPanel();
			panelTexto = new PanelTexto();
			panel2.setLayout(new BorderLayout());
			panel2.add(panelTexto, BorderLayout.CENTER);
			panel3 = new FlatPanel();
			progressBar = new FlatProgressBar();
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			// table2 holds only the Progress row with the bar.
			table2 = new FlatTableInput(0);
			table2.addComponent(Shared.getMessage("Progress"), progressBar, 22);
			panel3.setLayout(new BorderLayout());
			panel3.add(table2.getScrollPane(), BorderLayout.CENTER);
			this.setLayout(new BorderLayout());
			this.add(panel1, BorderLayout.NORTH);
			this.add(panel2, BorderLayout.CENTER);
			this.add(panel3, BorderLayout.SOUTH);
			panel3.setVisible(false);
		} catch (Exception e1) {
		}
	}

	/**
	 * Each click starts a new thread. Update is disabled from inside run, not here.
	 */
	private void upgrade() {
		sender = new Sender("upgrade");
		sender.start();
	}

	private void copyToClipboard() {
		panelTexto.copyToClipboard();
	}

	private void trash() {
		panelTexto.clear();
	}

	/**
	 * Runs the upload and the SSH session on their own thread, so the click handler returns at
	 * once.
	 */
	private class Sender extends Thread {

		/**
		 * Used for the restart phase; it is closed either by the idle timer or in the cleanup at
		 * the end of run.
		 */
		private SecureChannel ssh = null;

		/**
		 * Null until the read loop starts. The inner catch uses this to decide whether to report
		 * an error.
		 */
		private Timer timer = null;
		
		public Sender(String action) {
		}

		public void run() {
			// The outer try covers reading the form and the upload; a failure there prints the red
			// error and skips the restart phase.
			try {
				panelTexto.clear();
				panel3.setVisible(true);
				table1.setEditable(false);
				buttonUpdate.setEnabled(false);
				String address = (String)table1.getValue(Shared.getMessage("Address"));
				String backplane = (String)table1.getValue(Shared.getMessage("Backplane"));
				String versionconfig = (String)table1.getValue(Shared.getMessage("Configuration version"));
				String protocol = (String)((FlatComboBox)table1.getComponentValue(Shared.getMessage("Protocol"))).getSelectedItem();
				// The file is uploaded as "m-bridge" to /home/sytetec/M/m-bridge.
				MyFile myFile = new MyFile(new File(componentFileSelection.textField.getText()), "/home/sytetec/M/m-bridge", "m-bridge", true);
				// Both upload methods receive progresListener, so their progress reaches
				// panelTexto and progressBar.
				if(version == 2) {
					Configurador.upgrade(address, backplane, Shared.configuration.portSSH, protocol, myFile, progresListener);
				}else if(version == 3) {
					Configurador.upgrade_ITC3(address, backplane, Shared.configuration.portSSH, protocol, myFile, progresListener);
				}
				// The prefix is the ANSI code for green text on black; the empty line with code 37
				// switches back to white.
				panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Upgrade finished properly"));
				panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Applying changes"));
				panelTexto.newLine("\033[0;37;40m");
				// Forces the bar to 100 once the upload returns, whatever value was last reported.
				progressBar.setValue(100);
				try {
					ssh = new SecureChannel("root", "<SSH_PASSWORD>", address, Shared.configuration.portSSH);
					// Stops respawn, mem-register-bridge and the running m-bridge before the new
					// processes start. Each command ends with a newline so the remote shell runs
					// it.
					ssh.shellCommand("killall respawn" + "\n");
					ssh.shellCommand("killall mem-register-bridge" + "\n");
					ssh.shellCommand("killall m-bridge" + "\n");
					if(version == 2) {
						ssh.shellCommand("mem-register-bridge &" + "\n");
						// Version 3 differs in two ways: mem-register-bridge gets -c config.json,
						// and m-bridge gets -itc3version with the quoted configuration version.
						ssh.shellCommand("m-bridge -rmy -files -log 255 -config /home/sytetec/M/data/configuration.dat" + "\n");
					}else if(version == 3) {
						ssh.shellCommand("mem-register-bridge -c config.json &" + "\n");
						// shellQuote keeps the typed text as one single-quoted shell argument.
						ssh.shellCommand("m-bridge -rmy -files -log 255 -itc3version " + shellQuote(versionconfig) + " -config /home/sytetec/M/data/configuration.dat" + "\n");
					}
					// Disconnect when no output arrives for a while, which ends the read loop
					timer = new Timer(7500, new ActionListener() {
			            public void actionPerformed(ActionEvent e) {
							ssh.desconectar();
			            }
			        });
			        // 7500 ms means 7.5 seconds without output, since every line that arrives
			        // restarts the countdown.
			        timer.start();
					// The loop ends only through an exception: from the timer's disconnect, from a
					// null line in newLine, or from the reboot message below.
					while(true) {
						String line = ssh.shellReadLine();
						newLine(line);
						// Throwing here jumps to the inner catch; the timer is already set by
						// then, so no error is printed.
						if(line.indexOf("Reboot is required to apply changes") > 0) {
							throw new Exception();
						}else {
							timer.restart();
						}
					}
				} catch (Exception e) {
					// Before the read loop (no timer yet) the restart itself failed: that is an error.
					if (timer == null) panelTexto.newLine("\033[0;31;40m"+Shared.getMessage("Error during firmware update"));
				}
			}catch(Exception e1) {
				panelTexto.newLine("\033[0;31;40m"+Shared.getMessage("Error during firmware update"));
			}
			// Cleanup runs after both success and failure. The timer and ssh may be null, hence
			// the guarded stop and disconnect.
			buttonUpdate.setEnabled(true);
			try{ timer.stop(); }catch(Exception e) {}
			timer = null;
			try{ ssh.desconectar(); }catch(Exception e) {}
			ssh = null;
			panel3.setVisible(false);
			table1.setEditable(true);
			repaint();
		}
	}
	
	// CLASS

	private class MyProgressListener extends ProgressListener {

		/**
		 * Empty messages only move the bar; any other message is added in white. The value is
		 * truncated, so 57.8 shows as 57.
		 */
		public void progress(String message, float value) {
			if(message.length()>0) {
				panelTexto.newLine("\033[0;37;40m"+message);
				panelTexto.repaint();
			}
			progressBar.setValue((int)value);
			progressBar.repaint();
		}
	}

	/**
	 * A text field with a File selection button beside it. The path can also be typed directly,
	 * and Sender.run reads it as the firmware file.
	 */
	private class ComponentFileSelection extends FlatPanel {

		private FlatButton button = null;

		private FlatTextField textField = null;

		private ComponentFileSelection() {
			button = new FlatButton(Shared.getMessage("File selection"));
			button.getLook().horizontalAlignment = javax.swing.SwingConstants.CENTER;
			button.revalidate();
			button.setPreferredSize(new Dimension(button.getStringWidth() + 32, 0));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					folder();
				}
			});	
			FlatPanel panel1 = new FlatPanel();
			textField = new FlatTextField();
			textField.getLook().border = false;
			textField.revalidate();
			panel1.setRaisedBorder(0, 0, 0, 1);
			panel1.setLayout(new BorderLayout());
			panel1.add(textField, BorderLayout.CENTER);
			this.setLayout(new BorderLayout());
			this.add(button, BorderLayout.EAST);
			this.add(panel1, BorderLayout.CENTER);
		}

		private void folder() {
			// The chooser opens in the working directory given by user.dir, or "." when that
			// property is missing.
			FlatFileChooser filechooser = new FlatFileChooser(System.getProperty("user.dir", "."));
			filechooser.setDialogTitle(Shared.getMessage("Firmware version"));
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The extension list is "m-bridge files" and "m-bridge", so a name such as fw.m-bridge
			// matches, because the text after its last dot is m-bridge.
			javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter("m-bridge files","m-bridge files","m-bridge");
			filechooser.addChoosableFileFilter(filter);
			filechooser.setFileFilter(filter);
			// On cancel or close the text field keeps its previous path.
			int returnValue = filechooser.showDialog(window, Shared.getMessage("Open file"));
			if(returnValue == JFileChooser.APPROVE_OPTION) {
				textField.setText(filechooser.getSelectedFile().getAbsolutePath());
			}
		}
	}
	
	/**
	 * Wraps the value in single quotes and turns each ' into '\'', so a'b becomes 'a'\''b'. A null
	 * value becomes 'null'.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * The order here is the order of the items in the Protocol combo box.
	 */
	private String[] getProtocols() {
		List<String> result = new ArrayList<String>();
		result.add("Rmy");
		result.add("Dynamic");
		result.add("City");
		result.add("Rtac");
		result.add("Cmy");
		result.add("Epmmop");
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Drops any line that contains the shell prompt, the configuration path, the shell banner or
	 * help text, or the echoed killall and mem-register-bridge commands, even when such text is
	 * real output. A null line throws a NullPointerException, which also ends Sender's read loop.
	 */
	public void newLine(String line) {
		// Cosas a no mostrar
		if(line.indexOf("~ #" )>=0) return;
		if(line.indexOf("/home/sytetec/M/data/configuration.dat" )>=0) return;
		if(line.indexOf("BusyBox" )>=0) return;
		if(line.indexOf("Enter 'help' for a list of built-in commands." )>=0) return;
		if(line.indexOf("killall" )>=0) return;
		if(line.indexOf("mem-register-bridge" )>=0) return;
		panelTexto.newLine(line);
		panelTexto.repaint();
	}
}
