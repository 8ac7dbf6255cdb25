/*
 * Firmware tab for one device address. A parameter form (language, backplane, firmware file, FTP
 * server, port, user and password) sits on top, a coloured text log in the middle, and a progress
 * bar below that shows only while a transfer runs. selection() and deselection() add and remove
 * its five toolbar buttons on the root window. Reboot calls the device directly from the button
 * handler. Upgrade and Downgrade each start a Sender thread that disables the buttons, locks the
 * form and clears the log. Sender then reads the form and runs the upgrade, with
 * MyProgressListener turning progress into log lines and bar values, and restores the controls
 * after its try/catch.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.communications.ssh.MyFile;
import sytetec.applications.teddy.communications.ssh.SecureChannel;
import sytetec.applications.teddy.configuration.ConfigurationMessages;
import sytetec.applications.teddy.gui.PanelGeneric;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
* Sytetec Teddy traffic counter panel to manage firmware updates.
*
*/
public class TeddyTrafficCounterPanelFirmware extends PanelGeneric
{
	private FlatPanel panel1 = null;
	private FlatPanel panel2 = null;

	private FlatButton buttonReboot = null;
	private FlatButton buttonUpgrage = null;
	private FlatButton buttonDowngrade = null;
	private FlatButton buttonCopy = null;
	private FlatButton buttonTrash = null;
	
	private PanelTexto panelTexto = null;
	/**
	 * Created once and shared by every Sender run.
	 */
	private MyProgressListener progresListener = new MyProgressListener();
	
	private FlatTableInput table1 = null;
	private FlatTableInput table2 = null;
	private FlatProgressBar progressBar = null;
	
	public FlatTableInput table3 = null;

	private String address = null;
	
	/**
	 * Kept as a field so Sender can read the path from its text field.
	 */
	private ComponentFileSelection componentFileSelection = null;
	
	public TeddyTrafficCounterPanelFirmware(String address)
	{
		this.address = address;
		this.initialise();
	}
	
	public void editable(boolean value)
	{
		super.editable(value);
	}
	
	/**
	 * Groups the buttons with separators: Reboot alone, then Upgrade and Downgrade, then Copy and
	 * Clear. If the panel is outside a FlatWindow, the exception is swallowed.
	 */
	public void selection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] {this.buttonReboot});
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] {this.buttonUpgrage});
			window.addButtonMenu(new FlatButton[] {this.buttonDowngrade});
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] {this.buttonCopy});
			window.addButtonMenu(new FlatButton[] {this.buttonTrash});
		}
		catch (Exception e) {}
	}
	
	/**
	 * Removes the same five buttons that selection() adds. The tab listener in the parent panel
	 * calls this for every tab before it selects one, so buttons from hidden tabs don't pile up.
	 */
	public void deselection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[] {this.buttonReboot});
			window.removeComponentMenu(new Component[] {this.buttonUpgrage});
			window.removeComponentMenu(new Component[] {this.buttonDowngrade});
			window.removeComponentMenu(new Component[] {this.buttonCopy});
			window.removeComponentMenu(new Component[] {this.buttonTrash});
		}
		catch (Exception e) {}
	}
	
	/**
	 * The whole build runs in one try. An exception stops it at that step and is swallowed, so
	 * fields created after that point stay null.
	 */
	private void initialise()
	{
		try
		{
			this.buttonReboot = new FlatButton(Shared.getMessage("&Reboot"));
			this.buttonReboot.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/palm-of-hand.png"));
			this.buttonReboot.setPreferredSize(new Dimension(this.buttonReboot.getStringWidth(), 0));
			this.buttonReboot.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// A reboot failure shows its message in the text panel.
					try
					{
						Configurador.reboot(TeddyTrafficCounterPanelFirmware.this.address);
					}
					catch (Exception e)
					{
						// Prefixes the message with an ANSI colour escape (red text on black),
						// which marks errors in the log.
						TeddyTrafficCounterPanelFirmware.this.panelTexto.newLine("\033[0;31;40m" + e.getMessage());
					}
				}
			});
			this.buttonUpgrage = new FlatButton(Shared.getMessage("&Upgrade"));
			this.buttonUpgrage.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-arrows.png"));
			this.buttonUpgrage.setPreferredSize(new Dimension(this.buttonUpgrage.getStringWidth(), 0));
			this.buttonUpgrage.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					TeddyTrafficCounterPanelFirmware.this.upgrade();
				}
			});
			this.buttonDowngrade = new FlatButton(Shared.getMessage("&Downgrade"));
			this.buttonDowngrade.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/down.png"));
			this.buttonDowngrade.setPreferredSize(new Dimension(this.buttonDowngrade.getStringWidth(), 0));
			this.buttonDowngrade.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					TeddyTrafficCounterPanelFirmware.this.downgrade();
				}
			});
			this.buttonCopy = new FlatButton(Shared.getMessage("&Copy"));
			this.buttonCopy.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/copy.png"));
			this.buttonCopy.setPreferredSize(new Dimension(this.buttonCopy.getStringWidth(), 0));
			this.buttonCopy.setPreferredSize(new Dimension(this.buttonCopy.getStringWidth(), 0));
			this.buttonCopy.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					TeddyTrafficCounterPanelFirmware.this.copyToClipboard();
				}
			});
			this.buttonTrash = new FlatButton(Shared.getMessage("Clea&r window"));
			this.buttonTrash.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
			this.buttonTrash.setPreferredSize(new Dimension(this.buttonTrash.getStringWidth(), 0));
			this.buttonTrash.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					TeddyTrafficCounterPanelFirmware.this.trash();
				}
			});

			this.panel1 = new FlatPanel();
			this.panelTexto = new PanelTexto();
			this.panel1.setLayout(new BorderLayout());
			this.panel1.add(this.panelTexto, BorderLayout.CENTER);

			this.panel2 = new FlatPanel();
			this.progressBar = new FlatProgressBar();
			// The bar runs from 0 to 100. MyProgressListener feeds it values cut down to int.
			this.progressBar.setMinimum(0);
			this.progressBar.setMaximum(100);
			this.progressBar.setValue(0);
			this.progressBar.setStringPainted(true);
			// Holds only the progress row. panel2 stays hidden until a Sender run shows it.
			this.table1 = new FlatTableInput(0);
			this.table1.addComponent(Shared.getMessage("Progress"), this.progressBar, 22);
			this.panel2.setLayout(new BorderLayout());
			this.panel2.add(this.table1.getScrollPane(), BorderLayout.CENTER);

			FlatPanel panel3 = new FlatPanel();
			this.table3 = new FlatTableInput(150);
			this.table3.setEditable(true);
			this.table3.addTitle(Shared.getMessage("Parameters"), 22);
			// Options come from the names of the configured message sets, in their configured
			// order.
			this.table3.addComboBox(Shared.getMessage("Language"), this.getLanguages(), 22);
			this.table3.addPasswordField(Shared.getMessage("Backplane"), 22);
			this.table3.addComponent(Shared.getMessage("Version"), this.componentFileSelection = new ComponentFileSelection(), 22);
			this.table3.addTitle(Shared.getMessage("File Transfer Protocol"), 22);
			this.table3.addTextField(Shared.getMessage("Server"), 22);
			// Allows 0 to 65535, a wider range than the connection form. Sender reads the value as
			// text and passes it on unparsed.
			this.table3.addNumericTextField(Shared.getMessage("Port"), 0d, 65535d, 22);
			this.table3.addTextField(Shared.getMessage("User"), 22);
			this.table3.addPasswordField(Shared.getMessage("Password"), 22);
			panel3.setLayout(new BorderLayout());
			panel3.add(this.table3.getScrollPane(), BorderLayout.CENTER);
			this.table3.setEditable(true);
			
			this.setLayout(new BorderLayout());
			this.add(this.panel1, BorderLayout.CENTER);
			this.add(this.panel2, BorderLayout.SOUTH);
			this.add(panel3, BorderLayout.NORTH);
			// Hidden at start and shown only for the length of a Sender run.
			this.panel2.setVisible(false);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Runs the transfer on its own thread so the window stays responsive. The buttons are disabled
	 * only once that thread starts running.
	 */
	private void upgrade()
	{
		Sender sender = new Sender("upgrade", this);
		sender.start();
	}
	
	private void downgrade()
	{
		Sender sender = new Sender("downgrade", this);
		sender.start();
	}
	
	private void copyToClipboard()
	{
		this.panelTexto.copyToClipboard();
	}
	
	private void trash()
	{
		this.panelTexto.clear();
	}
	
	/**
	 * Builds the list from the configuration each time it is called. With no message sets
	 * configured, the combo box is empty.
	 */
	private String[] getLanguages()
	{
		List<String> result = new ArrayList<String>();
		for (ConfigurationMessages message : Shared.configuration.getConfigurationMessages())
		{
			result.add(message.name);
		}
		return result.toArray(new String[result.size()]);
	}
		
	/**
	 * A text field with a button to its right. The firmware path can be typed in or picked with
	 * the chooser, and Sender reads whatever the field holds.
	 */
	private class ComponentFileSelection extends FlatPanel
	{
		private FlatButton button = null;
		private FlatTextField textField = null;
		
		private ComponentFileSelection()
		{
			this.button = new FlatButton(Shared.getMessage("File selection"));
			this.button.getLook().horizontalAlignment = SwingConstants.CENTER;
			this.button.revalidate();
			// Adds 32 pixels to the label width so the centred text has room on both sides.
			this.button.setPreferredSize(new Dimension(this.button.getStringWidth() + 32, 0));
			this.button.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					ComponentFileSelection.this.folder();
				}
			});
			
			FlatPanel panel1 = new FlatPanel();
			this.textField = new FlatTextField();
			this.textField.getLook().border = false;
			this.textField.revalidate();
			panel1.setRaisedBorder(0, 0, 0, 1);
			panel1.setLayout(new BorderLayout());
			panel1.add(this.textField, BorderLayout.CENTER);
			
			this.setLayout(new BorderLayout());
			this.add(this.button, BorderLayout.EAST);
			this.add(panel1, BorderLayout.CENTER);
		}
		
	    /**
	     * The chooser opens in the working directory, picks files only and preselects the
	     * sytetec-etd extension filter. If the dialog is cancelled, the text field is left
	     * unchanged.
	     */
	    private void folder()
	    {
			FlatFileChooser filechooser = new FlatFileChooser(System.getProperty("user.dir", "."));
			filechooser.setDialogTitle(Shared.getMessage("Firmware version"));
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("sytetec-etd files", "sytetec-etd files", "sytetec-etd");
			filechooser.addChoosableFileFilter(filter);
			filechooser.setFileFilter(filter);
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			int returnValue = filechooser.showDialog(window, Shared.getMessage("Open file"));
			if (returnValue == JFileChooser.APPROVE_OPTION)
			{
				this.textField.setText(filechooser.getSelectedFile().getAbsolutePath());
			}
		}
	}
	
	/**
	 * The action string chosen at construction picks the branch, compared case-insensitively. Any
	 * other value only clears the log, locks and unlocks the controls and restores them.
	 */
	private class Sender extends Thread
	{
		private String action = null;
		private SecureChannel ssh = null;

		public Sender(String action, TeddyTrafficCounterPanelFirmware panelFirmware)
		{
			this.action = action;
		}

		public void run()
		{
			// Clears the log, shows the bar, disables Reboot, Upgrade and Downgrade and locks the
			// form before any remote work. Copy and Clear stay usable while the transfer runs.
			TeddyTrafficCounterPanelFirmware.this.panelTexto.clear();
			TeddyTrafficCounterPanelFirmware.this.panel2.setVisible(true);
			TeddyTrafficCounterPanelFirmware.this.buttonReboot.setEnabled(false);
			TeddyTrafficCounterPanelFirmware.this.buttonUpgrage.setEnabled(false);
			TeddyTrafficCounterPanelFirmware.this.buttonDowngrade.setEnabled(false);
			TeddyTrafficCounterPanelFirmware.this.table3.setEditable(false);

			try
			{
				if (this.action.equalsIgnoreCase("upgrade"))
				{
					//	Necessary data is grouped
					String backplane = (String) TeddyTrafficCounterPanelFirmware.this.table3.getValue(Shared.getMessage("Backplane"));
					// Takes the language from the combo's current selection, not from the table's
					// value.
					String language = (String) ((FlatComboBox) TeddyTrafficCounterPanelFirmware.this.table3.getComponentValue(Shared.getMessage("Language"))).getSelectedItem();
					String host = TeddyTrafficCounterPanelFirmware.this.address;
					String ftpServer = (String) TeddyTrafficCounterPanelFirmware.this.table3.getValue(Shared.getMessage("Server"));
					String ftpPort = (String) TeddyTrafficCounterPanelFirmware.this.table3.getValue(Shared.getMessage("Port"));
					String ftpUser = (String) TeddyTrafficCounterPanelFirmware.this.table3.getValue(Shared.getMessage("User"));
					String ftpPassword = (String) TeddyTrafficCounterPanelFirmware.this.table3.getValue(Shared.getMessage("Password"));
					// The remote name is fixed whatever the local file is called. firmwareFolder
					// becomes "/home/sytetec/ETD/sytetec-etd", and both values go to MyFile
					// together with the path typed or picked in the Version field.
					String ftpFirmware = "sytetec-etd";
					String firmwareFolder = "/home/sytetec/ETD/" + ftpFirmware;
					MyFile myFile = new MyFile(new File(TeddyTrafficCounterPanelFirmware.this.componentFileSelection.textField.getText()), firmwareFolder, ftpFirmware, true);
					// Blocks until the upgrade ends and reports progress through the shared
					// listener. If it throws, the two success lines are skipped and the message is
					// shown in red by the catch.
					Configurador.upgradeToETD(language, host, backplane, ftpServer, ftpPort, ftpUser, ftpPassword, myFile, TeddyTrafficCounterPanelFirmware.this.progresListener);
					// The escape prefix shows these lines in green on black.
					TeddyTrafficCounterPanelFirmware.this.panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Upgrade finished properly"));
					TeddyTrafficCounterPanelFirmware.this.panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Reboot is required to apply changes"));
					TeddyTrafficCounterPanelFirmware.this.repaint();
				}
				else if (this.action.equalsIgnoreCase("downgrade"))
				{
				}
			}
			catch (Exception e)
			{
				TeddyTrafficCounterPanelFirmware.this.panelTexto.newLine("\033[0;31;40m" + e.getMessage());
			}

			// Sits after the try/catch, so the bar is hidden and the controls are restored after
			// success and after any exception.
			TeddyTrafficCounterPanelFirmware.this.panel2.setVisible(false);
			TeddyTrafficCounterPanelFirmware.this.buttonReboot.setEnabled(true);
			TeddyTrafficCounterPanelFirmware.this.buttonUpgrage.setEnabled(true);
			TeddyTrafficCounterPanelFirmware.this.buttonDowngrade.setEnabled(true);
			TeddyTrafficCounterPanelFirmware.this.table3.setEditable(true);
		}
	}
	
	
	/**
	 * An empty message updates only the bar. A non-empty one is also logged, with an escape prefix
	 * for white text on black. The float is cut to int, so 42.9 shows as 42.
	 */
	private class MyProgressListener extends ProgressListener
	{
		public void progress(String message, float value)
		{
			if (message.length() > 0)
			{
				TeddyTrafficCounterPanelFirmware.this.panelTexto.newLine("\033[0;37;40m" + message);
				TeddyTrafficCounterPanelFirmware.this.panelTexto.repaint();
			}
			TeddyTrafficCounterPanelFirmware.this.progressBar.setValue((int) value);
			TeddyTrafficCounterPanelFirmware.this.progressBar.repaint();
		}
	}
}
