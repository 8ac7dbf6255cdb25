/*
 * Shows a connection form with address and port above an empty area, and turns a Connection toggle
 * into a connect/disconnect switch for one device. Connecting locks the form, builds five
 * per-device panels as tabs of a new tabbed pane and places it in the lower area. Disconnecting,
 * or any failure while connecting, closes the logger, drops those panels and unlocks the form. The
 * five panel fields are therefore non-null only while connected, and timer() relies on that to
 * skip them. Only the status panel is given the port; the other panels get the address alone.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Sytetec Teddy traffic counter panel.
*
*/
public class TeddyTrafficCounterPanel extends PanelGeneric
{
	private FlatTableInput table1 = new FlatTableInput(150);
	private FlatToggleButton buttonConnection = null;
	
	private FlatTabbedPane flatTabbedPane = null;
	
	private FlatPanel panel2 = null;

	/**
	 * Set together in connection() and cleared together in disconnect(); null means no connection
	 * is open.
	 */
	private TeddyTrafficCounterPanelProcess panelProcess = null;
	private TeddyTrafficCounterPanelStatus panelStatus = null;
	private TeddyTrafficCounterPanelLogger panelLogger = null;
	private TeddyTrafficCounterPanelConfiguration panelConfiguration = null;
	private TeddyTrafficCounterPanelFirmware panelFirmware = null;
	
	public TeddyTrafficCounterPanel()
	{
		this.initialise();
	}
	
	public void editable(boolean value)
	{
		super.editable(value);
	}
	
	/**
	 * Adds a separator and the Connection toggle to the root window's toolbar. If the panel is not
	 * inside a FlatWindow, the cast or a call fails, the exception is swallowed and nothing is
	 * added.
	 */
	public void selection()
	{
		this.deselection();
		
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatToggleButton[] {this.buttonConnection});
		}
		catch (Exception e) {}
	}
	
	public void deselection()
	{
	}
	
	public void reload()
	{
	}
	
	/**
	 * Passes each tick to every sub-panel that exists. Before the first connect and after a
	 * disconnect all five are null, so nothing runs.
	 */
	public void timer()
	{
		if (this.panelFirmware != null)
		{
			this.panelFirmware.timer();
		}
		if (this.panelConfiguration != null)
		{
			this.panelConfiguration.timer();
		}
		if (this.panelProcess != null)
		{
			this.panelProcess.timer();
		}
		if (this.panelStatus != null)
		{
			this.panelStatus.timer();
		}
		if (this.panelLogger != null)
		{
			this.panelLogger.timer();
		}
	}
	
	private void initialise()
	{
		this.buttonConnection = new FlatToggleButton(Shared.getMessage("&Connection"));
		this.buttonConnection.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/plug.png"));
		this.buttonConnection.setPreferredSize(new Dimension(this.buttonConnection.getStringWidth(), 0));
		this.buttonConnection.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				TeddyTrafficCounterPanel.this.connection();
			}
		});

		FlatPanel panel1 = new FlatPanel();
		this.table1 = new FlatTableInput(150);
		this.table1.addTitle(Shared.getMessage("Connection"), 22);
		this.table1.addTextField(Shared.getMessage("Address"), 22);
		// Accepts ports from 1 to 65535, and the field starts at 5000.
		this.table1.addNumericTextField(Shared.getMessage("Port"), 1d, 65535d, 22);
		this.table1.setValue(Shared.getMessage("Address"), "");
		this.table1.setValue(Shared.getMessage("Port"), "5000");
		this.table1.setEditable(true);
		this.table1.revalidate();
		panel1.setLayout(new BorderLayout());
		// Ties the form's height to its rows so the NORTH area holds exactly the form and the tab
		// area below takes the rest.
		panel1.setPreferredSize(new Dimension(0, this.table1.getDimensionHeight() + 1));
		panel1.add(this.table1.getScrollPane(), BorderLayout.CENTER);

		// Starts empty. connection() fills it with the tabbed pane and disconnect() empties it
		// again.
		this.panel2 = new FlatPanel();
		this.panel2.setLayout(new BorderLayout());

		this.setLayout(new BorderLayout());
		this.add(panel1, BorderLayout.NORTH);
		this.add(this.panel2, BorderLayout.CENTER);
	}
	
	/**
	* Connects to a device or disconnects from it.
	*/
	private void connection()
	{
		// The toggle's new state decides the action. A port that is not a number in 1..65535 or
		// a blank address throws, and the catch calls disconnect(). That unselects the toggle and
		// unlocks the table, so a failed connect leaves the panel as it was before.
		if (this.buttonConnection.isSelected())
		{
			try
			{
				this.table1.setEditable(false);

				String address = (String) this.table1.getValue(Shared.getMessage("Address"));
				int port = this.getIntegerValue(this.table1, Shared.getMessage("Connection"), Shared.getMessage("Port"), 1, 65535);
				if (address.trim().length() == 0)
				{
					throw new Exception();
				}
				
				// Builds a new set of panels on every connect, bound to the address just read.
				this.panelFirmware = new TeddyTrafficCounterPanelFirmware(address);
				this.panelConfiguration = new TeddyTrafficCounterPanelConfiguration(address);
				this.panelProcess = new TeddyTrafficCounterPanelProcess(address);
				this.panelStatus = new TeddyTrafficCounterPanelStatus(address, port);
				this.panelLogger = new TeddyTrafficCounterPanelLogger(address);
				this.flatTabbedPane = new FlatTabbedPane();
				this.flatTabbedPane.allowTitleChange(false);
				this.flatTabbedPane.addTab(Shared.getMessage("Process"), this.panelProcess);
				this.flatTabbedPane.addTab(Shared.getMessage("Status"), this.panelStatus);
				this.flatTabbedPane.addTab(Shared.getMessage("Logger"), this.panelLogger);
				this.flatTabbedPane.addTab(Shared.getMessage("Configuration"), this.panelConfiguration);
				this.flatTabbedPane.addTab(Shared.getMessage("Firmware"), this.panelFirmware);
				// Deselects every tab, then selects the visible one, so only that tab's toolbar
				// buttons stay up. Each tab is cast to PanelGeneric. A failing cast or call ends
				// the loop, the exception is swallowed, and no tab is selected.
				this.flatTabbedPane.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						try
						{
							for (int i = 0; i < TeddyTrafficCounterPanel.this.flatTabbedPane.getTabCount(); i++)
							{
								PanelGeneric panel = (PanelGeneric) TeddyTrafficCounterPanel.this.flatTabbedPane.getComponentAt(i);
								panel.deselection();
							}
							PanelGeneric selected = (PanelGeneric) TeddyTrafficCounterPanel.this.flatTabbedPane.getComponentAt(TeddyTrafficCounterPanel.this.flatTabbedPane.getSelectedIndex());
							selected.selection();
						}
						catch (Exception ex) {}
					}
				});
				
				this.panel2.removeAll();
				this.panel2.add(this.flatTabbedPane, BorderLayout.CENTER);
				this.flatTabbedPane.setSelectedIndex(0);
				
				// Process is the first tab. Calling its selection() directly puts its toolbar
				// buttons up as soon as the connection opens.
				this.panelProcess.selection();
			}
			catch (Exception e)
			{
				this.disconnect();  
			}
		}
		else
		{
			this.disconnect();
		}
	}
	
	/**
	* Disconnects from the device.
	*/
	private void disconnect()
	{
		// Closes the logger before its reference is cleared below, since it can't be reached
		// afterwards.
		if (this.panelLogger != null)
		{
			this.panelLogger.close();
		}
		
		// Deselects the visible tab so its toolbar buttons are taken off the window. When no pane
		// was ever built, flatTabbedPane is null and the exception is swallowed.
		try
		{
			PanelGeneric selected = (PanelGeneric) this.flatTabbedPane.getComponentAt(this.flatTabbedPane.getSelectedIndex());
			selected.deselection();
		}
		catch (Exception e) {}
		try
		{
			this.buttonConnection.setSelected(false);
			this.panelFirmware = null;
			this.panelConfiguration = null;
			this.panelProcess = null;
			this.panelLogger = null;
			this.panelStatus = null;
			this.table1.setEditable(true);
			// Empties the tab area, then revalidates and repaints so the empty area is drawn at
			// once.
			this.panel2.removeAll();
			this.panel2.revalidate();
			this.panel2.repaint();
		}
		catch (Exception e) {}
	}
}
