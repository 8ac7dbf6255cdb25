/*
 * Lets a user view and edit a traffic counter's configuration held in a
 * ConfigurationTrafficCounter and exchange it with the device at a given address through
 * Configurador. Input tables are tied to the model with setField, either to a named field of a
 * model object or to a named setter on this panel that converts the input first. reload copies the
 * model into the tables and redoes those ties, and setLanes keeps one lane table per lane object.
 * Send and receive run on a Sender thread that replaces the model with what the device reports and
 * then calls reload. selection and deselection add and remove this panel's toolbar buttons on the
 * host window.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.communications.ssh.SecureChannel;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficcounter.types.ConfigurationTrafficCounter;
import sytetec.applications.teddy.trafficcounter.types.ConfigurationTrafficCounterLane;
import sytetec.applications.teddy.trafficlight.gui.components.PanelTexto;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTitle;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Swing panel whose layout, toolbar buttons and table bindings are all built once in the
 * constructor through initialise.
 */
public class TeddyTrafficCounterPanelConfiguration extends PanelGeneric
{
	/**
	 * Model that every bound table row writes into. Sender swaps in a new object after a send or
	 * receive, so the rows must be bound again, which reload does.
	 */
	private ConfigurationTrafficCounter configuration = null;
	
	private FlatButton buttonReboot = null;
	private FlatButton buttonSend = null;
	private FlatButton buttonReceive = null;
	/**
	 * Handed only to setConfigurationETD, so only a send reports progress lines and bar values.
	 */
	private MyProgressListener progresListener = new MyProgressListener();
	/**
	 * Holds the title and tabbed pane for the lanes. setLanes rebuilds its contents and clear
	 * empties it.
	 */
	private FlatPanel panel3_2 = null;
	/**
	 * Strip holding the progress bar. Sender shows it while it runs and hides it when it finishes.
	 */
	private FlatPanel panel5 = null;
    private FlatTableInput table4 = null;
    private FlatProgressBar progressBar = null;

	/**
	 * Communications and algorithm rows. The algorithm rows below "Type" are added and removed by
	 * setAlgorithm.
	 */
	public FlatTableInput table1 = null;
	/**
	 * General rows, including the lane count that drives setLanes.
	 */
	public FlatTableInput table2 = null;
	/**
	 * One table per lane. Index i holds the inputs for lane i + 1 and is bound to
	 * configuration.lanes.get(i).
	 */
	public List<FlatTableInput> table3 = new ArrayList<FlatTableInput>();
	
	/**
	 * Device address passed to every Configurador call made from this panel.
	 */
	private String address = null;
    private FlatTabbedPane flatTabbedPane = null;
    private PanelTexto panelTexto = null;
    
	/**
	 * The UI is built and filled from a default model before the constructor returns.
	 */
	public TeddyTrafficCounterPanelConfiguration(String address)
	{
		this.address = address;
		
		initialise();
	}

	public void editable(boolean value)
	{
		super.editable(value);
	}
	
	/**
	 * Adds the buttons in this order: separator, restart, separator, receive, send, separator. If
	 * the panel is not inside a FlatWindow, the cast fails and the exception is swallowed, so
	 * nothing is added.
	 */
	public void selection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(TeddyTrafficCounterPanelConfiguration.this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] { buttonReboot });
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] { buttonReceive });
			window.addButtonMenu(new FlatButton[] { buttonSend });
			window.addButtonSeparator();
		}
		catch (Exception ex) { }
		
	}

	/**
	 * Removes the three buttons that selection added. Failures, such as having no FlatWindow root,
	 * are ignored.
	 */
	public void deselection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(TeddyTrafficCounterPanelConfiguration.this);
			window.removeComponentMenu(new Component[] { buttonReboot });
			window.removeComponentMenu(new Component[] { buttonReceive });
			window.removeComponentMenu(new Component[] { buttonSend });
		}
		catch (Exception ex) { }
	}
	
	/**
	 * Builds the buttons, tables and panels. Any exception while building is swallowed, yet the
	 * default model is still created and loaded after the catch.
	 */
	private void initialise()
	{
		try
		{
			buttonReboot = new FlatButton(Shared.getMessage("&Restart"));
			buttonReboot.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/start-settings.png"));
			buttonReboot.setPreferredSize(new Dimension(buttonReboot.getStringWidth(), 0));
			buttonReboot.addActionListener(new ActionListener() 
	        {			
				public void actionPerformed(ActionEvent evt)
				{
					try
					{
						// Restart errors are ignored, so the user gets no feedback if it fails.
						Configurador.restarETD(address);
					}
					catch (Exception ex){}
				}
			});
			
			buttonSend = new FlatButton(Shared.getMessage("&Send"));
			buttonSend.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-arrows.png"));
			buttonSend.setPreferredSize(new Dimension(buttonSend.getStringWidth(), 0));
			buttonSend.addActionListener(new ActionListener() 
	        {			
				public void actionPerformed(ActionEvent evt)
				{
				    send();
				}
			});
			
			buttonReceive = new FlatButton(Shared.getMessage("R&eceive"));
			buttonReceive.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/down.png"));
			buttonReceive.setPreferredSize(new Dimension(buttonReceive.getStringWidth(), 0));
			buttonReceive.addActionListener(new ActionListener() 
	        {			
				public void actionPerformed(ActionEvent evt)
				{
					receive();
				}
			});
			
			FlatPanel panel1 = new FlatPanel();
			new FlatPanel();
			
			// A zero preferred size leaves the panel's size to the container that holds it.
			setPreferredSize(new Dimension(0, 0));
			FlatPanel panel6 = new FlatPanel();
			
			FlatPanel panel3 = new FlatPanel();
			FlatPanel panel3_1 = new FlatPanel();

			String[] algorithms = null;
			
			table2 = new FlatTableInput(250);
			
			table2.addTitle(Shared.getMessage("General"), 24);
			// Numeric rows take a minimum, a maximum and a row height, so "Number" accepts 0 to
			// 65535.
			table2.addNumericTextField(Shared.getMessage("Number"), 0.0, 65535.0, 22);
			table2.addNumericTextField(Shared.getMessage("Period"), 0.0, 65535.0, 22);
			table2.addCheckBox(Shared.getMessage("Indication"), Shared.getMessage("Enabled"), Shared.getMessage("Disabled"), 22);
			table2.addCheckBox(Shared.getMessage("Speed x Length"), Shared.getMessage("Enabled"), Shared.getMessage("Disabled"), 22);
			// The check box shows "Use NTP" when checked and "Use DGT server" when not. setNTP
			// maps these to 1 and 0.
			table2.addCheckBox(Shared.getMessage("NTP active"), Shared.getMessage("Use NTP"), Shared.getMessage("Use DGT server"), 22);
			
			table2.addNumericTextField(Shared.getMessage("Historical days"), 1.0, 365.0, 22);
			table2.addNumericTextField(Shared.getMessage("Vehicles buffer"), 128.0, 65535.0, 22);
			table2.addTextField(Shared.getMessage("Speeds"), 22);
			table2.addTextField(Shared.getMessage("Lengths"), 22);
			table2.addNumericTextField(Shared.getMessage("Lanes"), 0.0, 32.0, 22);

			table2.setMeasurementUnits(Shared.getMessage("Period "), Shared.getMessage("seconds"), 100, 0);
			table2.setMeasurementUnits(Shared.getMessage("Vehicles buffer "), Shared.getMessage("vehicles"), 100, 0);
			table2.setMeasurementUnits(Shared.getMessage("Speeds "), Shared.getMessage("km/h"), 100, 0);
			table2.setMeasurementUnits(Shared.getMessage("Lengths "), Shared.getMessage("dm"), 100, 0);
			
			// Editing the lane count calls setLanes, which resizes the lane list and rebuilds the
			// lane tabs.
			table2.setField(Shared.getMessage("Lanes"), TeddyTrafficCounterPanelConfiguration.this, "setLanes");
			
			table2.setEditable(true);
			
			panel3_1.setRaisedBorder(0, 0, 1, 0);
			panel3_1.setLayout(new BorderLayout());
			panel3_1.add(table2.getScrollPane());
			// Preferred height is the table's own height plus one pixel, so the whole general
			// table shows above the lanes area.
			panel3_1.setPreferredSize(new Dimension(0, table2.getDimensionHeight() + 1));
			
			panel3_2 = new FlatPanel();
			panel3_2.setRaisedBorder(1, 0, 0, 0);
			panel3_2.setLayout(new BorderLayout());
			
			panel3.setLayout(new BorderLayout());
			panel3.add(panel3_1, BorderLayout.NORTH);
			panel3.add(panel3_2, BorderLayout.CENTER);
			panel3.setRaisedBorder(0, 0, 0, 1);
			
			FlatPanel panel4 = new FlatPanel();

			table1 = new FlatTableInput(250);
			
			table1.addTitle(Shared.getMessage("Communications"), 24);
			table1.addNumericTextField(Shared.getMessage("Watchdog period"), 1.0, 65535.0, 22);
			table1.setMeasurementUnits(Shared.getMessage("Watchdog period"), Shared.getMessage("seconds"), 100, 0);
			table1.addNumericTextField(Shared.getMessage("TCP port"), 1.0, 65535.0, 22);
			table1.addNumericTextField(Shared.getMessage("TCP timeout"), 1.0, 65535.0, 22);
			table1.addNumericTextField(Shared.getMessage("TCP connections"), 1.0, 256.0, 22);
			table1.setMeasurementUnits(Shared.getMessage("TCP timeout"), Shared.getMessage("millis"), 100, 0);
			
			// The position in this array is the value stored in algorithm_type: None is 0, Hiocc
			// 1, Occupancy 2, Density 3. setAlgorithm reads it with getValueIndex and reload
			// restores it with setValueIndex.
			algorithms = new String[] 
			{ 
				Shared.getMessage("None"),
				Shared.getMessage("Hiocc"), 
				Shared.getMessage("Occupancy"),
				Shared.getMessage("Density")
			};
			
			table1.addTitle(Shared.getMessage("Algorithm"), 24);
			table1.addComboBox(Shared.getMessage("Type"), algorithms, 22);
			// Choosing an entry calls setAlgorithm with the selected text, which stores the index
			// and swaps the algorithm-specific rows.
			table1.setField(Shared.getMessage("Type"), TeddyTrafficCounterPanelConfiguration.this, "setAlgorithm");

			panel4.setLayout(new BorderLayout());
			panel4.add(table1.getScrollPane(), BorderLayout.CENTER);
			panel4.setRaisedBorder(0, 0, 1, 0);
			panel4.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));
			
			table1.setEditable(true);
						
			// Side by side: on the left, the general table above the lanes area; on the right,
			// communications and algorithm.
			panel6.setLayout(new GridLayout(1, 2));
			panel6.add(panel3);
			panel6.add(panel4);
			
			panel6.setRaisedBorder(0, 0, 1, 0);

			panel5 = new FlatPanel();
			
            progressBar = new FlatProgressBar();
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            
            // Single-row table that holds the progress bar driven by MyProgressListener.
            table4 = new FlatTableInput(0);
            table4.addComponent(Shared.getMessage("Progress"), progressBar, 22);
			
			panel5.setLayout(new BorderLayout());
			panel5.add(table4.getScrollPane(), BorderLayout.CENTER);
			
			panel1.setLayout(new BorderLayout());
			panel1.add(panel6, BorderLayout.CENTER);
			
			FlatPanel panel7 = new FlatPanel();
			panelTexto = new PanelTexto();
			panel7.setLayout(new BorderLayout());
			panel7.add(panelTexto, BorderLayout.CENTER);

			// The second tab shows the log lines written by MyProgressListener during a send.
			flatTabbedPane = new FlatTabbedPane();
			flatTabbedPane.allowTitleChange(false);
			flatTabbedPane.addTab(Shared.getMessage("Configuration"), panel1);
			flatTabbedPane.addTab(Shared.getMessage("Configuration result"), panel7);
			
			setLayout(new BorderLayout());
			add(flatTabbedPane, BorderLayout.CENTER);
			add(panel5, BorderLayout.SOUTH);
			
			// Kept hidden until a Sender runs.
			panel5.setVisible(false);
		}
		catch (Exception e) {}
		
		// Starts from a default model so the tables show values before anything is received.
		configuration = new ConfigurationTrafficCounter();

		reload();
	}
	
	/**
	 * Validates the model with check before any transfer. If check throws, its message is shown in
	 * an error dialog and no Sender starts.
	 */
	private void send()
	{
	    try
	    {
	        panelTexto.clear();
	        
	        configuration.check();
	        
	        // Refreshes the tables from the model before the transfer starts.
	        reload();
	        
			Sender sender = new Sender("send", TeddyTrafficCounterPanelConfiguration.this);
			sender.start();
	    }
	    catch (Exception ex)
	    {
			FlatDialog.showDialog((FlatWindow) SwingUtilities.getRoot(TeddyTrafficCounterPanelConfiguration.this), Shared.getMessage("Error"), Shared.getMessage(ex.getMessage()), true, (byte) 3);
	    }

	}

	/**
	 * Unlike send, runs no check, because the local model is replaced by whatever the device
	 * returns.
	 */
	private void receive()
	{
	    panelTexto.clear();
	    
		Sender sender = new Sender("receive", TeddyTrafficCounterPanelConfiguration.this);
		sender.start();
	}
	
	/**
	 * Copies the model into the tables and then binds every row to the current model objects. Any
	 * exception blanks the form through clear.
	 */
	private void reload()
	{
	    try
	    {
	        table1.setValue(Shared.getMessage("Watchdog period"), "" + configuration.watchdog.period);
	        table1.setValue(Shared.getMessage("TCP port"), "" + configuration.tcp.port);
	        table1.setValue(Shared.getMessage("TCP timeout"), "" + configuration.tcp.timeout);
	        table1.setValue(Shared.getMessage("TCP connections"), "" + configuration.tcp.connections);
	        
	        // The Type row is bound again before its index is set. setAlgorithm is also called
	        // directly so the algorithm rows exist before their values are written below.
	        table1.setField(Shared.getMessage("Type"), TeddyTrafficCounterPanelConfiguration.this, "setAlgorithm");
	        table1.setValueIndex(Shared.getMessage("Type"), configuration.general.algorithm_type);
	        setAlgorithm("" + table1.getValue(Shared.getMessage("Type")));
	        
	        table1.setValue(Shared.getMessage("Hiocc filter constant"), configuration.general.algorithm_hiocc_k);
			table1.setValue(Shared.getMessage("Hiocc threshold on"), configuration.general.algorithm_hiocc_activation);
			table1.setValue(Shared.getMessage("Hiocc duration"), configuration.general.algorithm_hiocc_time);
			table1.setValue(Shared.getMessage("Hiocc threshold off"), configuration.general.algorithm_hiocc_deactivation);
			table1.setValue(Shared.getMessage("Occupancy threshold"), configuration.general.algorithm_occupancy_limit);
			table1.setValue(Shared.getMessage("Density threshold"), configuration.general.algorithm_density_limit);
			
			table2.setValue(Shared.getMessage("Number"), "" + configuration.general.number);
			table2.setValue(Shared.getMessage("Period"), "" +  configuration.general.period);
			// Any non-zero flag shows as checked, so a stored 2 is displayed as enabled.
			table2.setValue(Shared.getMessage("Indication"), (configuration.general.dtr == 0) ? false : true);
			table2.setValue(Shared.getMessage("Speed x Length"), (configuration.general.vxl == 0) ? false : true);
			table2.setValue(Shared.getMessage("NTP active"), (configuration.general.ntp_active == 0) ? false : true);
			table2.setValue(Shared.getMessage("Historical days"), "" +  configuration.general.historical_days);
			table2.setValue(Shared.getMessage("Vehicles buffer"), "" +  configuration.general.vehicles_buffer_length);
			table2.setValue(Shared.getMessage("Speeds"), configuration.getSpeeds());
			table2.setValue(Shared.getMessage("Lengths"), configuration.getLengths());
			// Shows the current lane count. The tables for those lanes are built by the setLanes
			// call at the end.
			table2.setValue(Shared.getMessage("Lanes"), configuration.lanes.size());

			table2.setMeasurementUnits(Shared.getMessage("Period"), Shared.getMessage("seconds"), 150, 0);

	        // Rows are bound only after the values are written. The targets are the fields of the
	        // current model, which may be a new object after a transfer.
	        table1.setField(Shared.getMessage("Watchdog period"), configuration.watchdog, "period");
			table1.setField(Shared.getMessage("TCP port"), configuration.tcp, "port");
			table1.setField(Shared.getMessage("TCP timeout"), configuration.tcp, "timeout");
			table1.setField(Shared.getMessage("TCP connections"), configuration.tcp, "connections");

			table1.setField(Shared.getMessage("Hiocc filter constant"), configuration.general, "algorithm_hiocc_k");
			table1.setField(Shared.getMessage("Hiocc threshold on"), configuration.general, "algorithm_hiocc_activation");
			table1.setField(Shared.getMessage("Hiocc duration"), configuration.general, "algorithm_hiocc_time");
			table1.setField(Shared.getMessage("Hiocc threshold off"), configuration.general, "algorithm_hiocc_deactivation");
			table1.setField(Shared.getMessage("Occupancy threshold"), configuration.general, "algorithm_occupancy_limit");
			table1.setField(Shared.getMessage("Density threshold"), configuration.general, "algorithm_density_limit");
			
			table2.setField(Shared.getMessage("Number"), configuration.general, "number");
			table2.setField(Shared.getMessage("Period"), configuration.general, "period");
			// Check-box rows go through setters that turn the Boolean into the 1/0 the model
			// stores.
			table2.setField(Shared.getMessage("Indication"), TeddyTrafficCounterPanelConfiguration.this, "setDTR");
			table2.setField(Shared.getMessage("Speed x Length"), TeddyTrafficCounterPanelConfiguration.this, "setVxL");
			table2.setField(Shared.getMessage("NTP active"), TeddyTrafficCounterPanelConfiguration.this, "setNTP");
			table2.setField(Shared.getMessage("Historical days"), configuration.general, "historical_days");
			table2.setField(Shared.getMessage("Vehicles buffer"), configuration.general, "vehicles_buffer_length");
			// Text rows go through setters that parse the comma-separated list before it reaches
			// the model.
			table2.setField(Shared.getMessage("Speeds"), TeddyTrafficCounterPanelConfiguration.this, "setSpeeds");
			table2.setField(Shared.getMessage("Lengths"), TeddyTrafficCounterPanelConfiguration.this, "setLengths");
			table2.setField(Shared.getMessage("Lanes"), TeddyTrafficCounterPanelConfiguration.this, "setLanes");
			
			// Builds or trims the lane tables to match the model, fills them, and binds them to
			// the lane objects.
			setLanes(configuration.lanes.size());
	    }
	    catch (Exception ex)
	    {
	    	clear();
	    }
	}
	
	
	/**
	 * Resets only the displayed inputs. It removes the algorithm rows and empties the lanes area,
	 * but leaves configuration and table3 as they are.
	 */
	private void clear()
	{
        table1.setValue(Shared.getMessage("Watchdog period"), "");
        table1.setValue(Shared.getMessage("TCP port"), "");
        table1.setValue(Shared.getMessage("TCP timeout"), "");
        table1.setValue(Shared.getMessage("TCP connections"), "");
        
        table1.setValueIndex(Shared.getMessage("Algorithm"), 0);

        table1.removeComponent(Shared.getMessage("Hiocc filter constant"));
        table1.removeComponent(Shared.getMessage("Hiocc threshold on"));
        table1.removeComponent(Shared.getMessage("Hiocc duration"));
        table1.removeComponent(Shared.getMessage("Hiocc threshold off"));
        table1.removeComponent(Shared.getMessage("Occupancy threshold"));
        table1.removeComponent(Shared.getMessage("Density threshold"));
        
        table2.setValue(Shared.getMessage("Number"), "");
        table2.setValue(Shared.getMessage("Period"), "");
        table2.setValue(Shared.getMessage("Indication"), false);
        table2.setValue(Shared.getMessage("Speed x Length"), false);
        table2.setValue(Shared.getMessage("NTP active"), false);
        table2.setValue(Shared.getMessage("Historical days"), "");
        table2.setValue(Shared.getMessage("Vehicles buffer"), "");
        table2.setValue(Shared.getMessage("Speeds"), "");
        table2.setValue(Shared.getMessage("Lengths"), "");
        
        table1.revalidate();
        table1.repaint();
        
		panel3_2.removeAll();

		panel3_2.revalidate();
		panel3_2.repaint();
	}
	
	/**
	 * true stores 1 and false stores 0. A null Boolean throws on unboxing, the exception is
	 * swallowed, and the old value is kept.
	 */
	private void setDTR(Boolean value)
    {		
        try
        {
            if (value)
            {
            	configuration.general.dtr = 1;
            }
            else
            {
            	configuration.general.dtr = 0;
            }
        }
        catch (Exception ex) {}
    }
	
	/**
	 * Same 1/0 mapping as setDTR, applied to vxl.
	 */
	private void setVxL(Boolean value)
    {		
        try
        {
            if (value)
            {
            	configuration.general.vxl = 1;
            }
            else
            {
            	configuration.general.vxl = 0;
            }
        }
        catch (Exception ex) {}
    }
	
	/**
	 * Same 1/0 mapping as setDTR, applied to ntp_active.
	 */
	private void setNTP(Boolean value)
    {		
        try
        {
            if (value)
            {
                configuration.general.ntp_active = 1;
            }
            else
            {
                configuration.general.ntp_active = 0;
            }
        }
        catch (Exception ex) {}
    }
	
    private void setSpeeds(String value)
    {
        try
        {
            // Comma separated list; repeated commas and surrounding blanks are ignored
            String[] values = value.trim().split("\\s*,[,\\s]*");
            
            // The list is fully parsed before the model is touched. Any entry that is not an
            // integer, including an empty string, throws and leaves the speeds unchanged.
            List<Integer> result = new ArrayList<Integer>();
            
            for (int i = 0; i < values.length; i++)
            {
                result.add(Integer.parseInt(values[i]));
            }
            
            // Example: " 50, 30,,10 " trims to "50, 30,,10", splits into 50, 30 and 10, and is
            // stored sorted as 10, 30, 50.
            configuration.speeds.clear();
            configuration.speeds.addAll(result);
            
            Collections.sort(configuration.speeds);
        }
        catch (Exception ex) { }
    }
    
    private void setLengths(String value)
    {
        try
        {
            // Comma separated list; repeated commas and surrounding blanks are ignored
            String[] values = value.trim().split("\\s*,[,\\s]*");
            
            // The whole list is parsed before the model is touched. Any bad entry leaves the
            // lengths unchanged.
            List<Integer> result = new ArrayList<Integer>();
            
            for (int i = 0; i < values.length; i++)
            {
                result.add(Integer.parseInt(values[i]));
            }
            
            // Replaces the stored lengths and sorts them ascending, so "40,20" is stored as 20,
            // 40.
            configuration.lengths.clear();
            configuration.lengths.addAll(result);
            
            Collections.sort(configuration.lengths);
        }
        catch (Exception ex) { }
    }

    private void setLanes(Integer value)
    {
		// Lane objects are added or removed at the end to match the count, like the tables below.
		// New lanes are numbered from 1, so growing from 2 to 4 lanes adds lanes numbered 3 and 4.
		int currentLanes = configuration.lanes.size();
		
		for (int i = currentLanes; i < value.intValue(); i++)
		{
			ConfigurationTrafficCounterLane lane = new ConfigurationTrafficCounterLane();
			lane.number = i + 1;
			configuration.lanes.add(lane);
		}
		for (int i = value.intValue(); i < currentLanes; i++)
		{
			configuration.lanes.remove(configuration.lanes.size() - 1);
		}
    	
    	try
    	{
    		int lanes = value.intValue();

    		// Creates tables only for lanes that have none yet. Existing tables and their rows are
    		// reused.
    		for (int i = table3.size(); i < lanes; i++)
    		{
                FlatTableInput table = new FlatTableInput(250);
                
                table.addCheckBox(Shared.getMessage("Active"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
                table.addNumericTextField(Shared.getMessage("Loop 1 - input"), 0.0, 256.0, 22);
                table.addNumericTextField(Shared.getMessage("Loop 2 - input"), 0.0, 256.0, 22);
                table.addNumericTextField(Shared.getMessage("Loop 1 - length"), 0.0, 256.0, 22);
                table.addNumericTextField(Shared.getMessage("Loop 2 - length"), 0.0, 256.0, 22);
                table.addNumericTextField(Shared.getMessage("Distance"), 0.0, 256.0, 22);
                table.addNumericTextField(Shared.getMessage("Minutes on error"), 0.0, 1440.0, 22);
                table.addNumericTextField(Shared.getMessage("Minutes off error"), 0.0, 10080.0, 22);
                
                table.setMeasurementUnits(Shared.getMessage("Loop 2 - input"), Shared.getMessage("single loop (0)"), 150, 0);
                table.setMeasurementUnits(Shared.getMessage("Loop 1 - length"), Shared.getMessage("dm"), 150, 0);
                table.setMeasurementUnits(Shared.getMessage("Loop 2 - length"), Shared.getMessage("dm"), 150, 0);
                table.setMeasurementUnits(Shared.getMessage("Distance"), Shared.getMessage("dm"), 150, 0);
                table.setMeasurementUnits(Shared.getMessage("Minutes on error"), Shared.getMessage("minutes"), 150, 0);
                table.setMeasurementUnits(Shared.getMessage("Minutes off error"), Shared.getMessage("minutes"), 150, 0);
	            
	            table.setEditable(true);

                table3.add(table);
    		}
    		
    		int total = table3.size();
    		
    		// Drops surplus tables from the end. With four tables and a count of 2, tables three
    		// and four are removed.
    		for (int i = lanes; i < total; i++)
    		{
    			table3.remove(table3.size() - 1);
    		}
    		
    		// A new tabbed pane is built on each call. Tabs are labelled by position, "Lane 1" to
    		// "Lane n", not by the lane's number field.
    		FlatTabbedPane tabbedPane = new FlatTabbedPane();
    		tabbedPane.allowTitleChange(false);
    		
    		for (int i = 0; i < table3.size(); i++)
    		{
    			tabbedPane.addTab(Shared.getMessage("Lane") + " " + (i + 1), table3.get(i).getScrollPane());
    		}
    		
    		// The previous title and tabs are discarded before the new ones are added.
    		panel3_2.removeAll();
    		
    		panel3_2.add(new FlatTitle(Shared.getMessage("Lanes"), 22), BorderLayout.NORTH);
    		panel3_2.add(tabbedPane, BorderLayout.CENTER);
    	}
    	catch (Exception e) { }
    	
    	// Indexes table3 by lane position, which relies on the block above having made table3 the
    	// same size as configuration.lanes.
    	for (int i = 0; i < configuration.lanes.size(); i++)
    	{
    		FlatTableInput table = table3.get(i);
    		
    		// Checked only when active equals 1.
    		table.setValue(Shared.getMessage("Active"), (configuration.lanes.get(i).active == 1));
    		table.setValue(Shared.getMessage("Loop 1 - input"), "" + configuration.lanes.get(i).loop_detector_input1);
    		table.setValue(Shared.getMessage("Loop 2 - input"), "" + configuration.lanes.get(i).loop_detector_input2);
    		table.setValue(Shared.getMessage("Loop 1 - length"), "" + configuration.lanes.get(i).loop_detector_length_input1);
    		table.setValue(Shared.getMessage("Loop 2 - length"), "" + configuration.lanes.get(i).loop_detector_length_input2);
    		table.setValue(Shared.getMessage("Distance"), "" + configuration.lanes.get(i).loop_distance);
    		table.setValue(Shared.getMessage("Minutes on error"), "" + configuration.lanes.get(i).minutes_on_error);
    		table.setValue(Shared.getMessage("Minutes off error"), "" + configuration.lanes.get(i).minutes_off_error);

    		// Each lane table is bound again on every call, so it writes to the lane object at the
    		// same index.
    		table.setField(Shared.getMessage("Active"), configuration.lanes.get(i), "active");
            table.setField(Shared.getMessage("Loop 1 - input"), configuration.lanes.get(i), "loop_detector_input1");
            table.setField(Shared.getMessage("Loop 2 - input"), configuration.lanes.get(i), "loop_detector_input2");
            table.setField(Shared.getMessage("Loop 1 - length"), configuration.lanes.get(i), "loop_detector_length_input1");
            table.setField(Shared.getMessage("Loop 2 - length"), configuration.lanes.get(i), "loop_detector_length_input2");
            table.setField(Shared.getMessage("Distance"), configuration.lanes.get(i), "loop_distance");
            table.setField(Shared.getMessage("Minutes on error"), configuration.lanes.get(i), "minutes_on_error");
            table.setField(Shared.getMessage("Minutes off error"), configuration.lanes.get(i), "minutes_off_error");
            
            table.repaint();
    	}
    	
        // Relayout is needed because the lanes area's children were replaced.
        panel3_2.revalidate();
        panel3_2.repaint();
    }

    /**
     * Stores the selected index as the algorithm type. It then removes all six algorithm rows and
     * adds back only those the choice uses: Hiocc gets all six, Occupancy and Density one each,
     * and None gets none.
     */
    private void setAlgorithm(String value)
    {
    	configuration.general.algorithm_type = table1.getValueIndex(Shared.getMessage("Type"));
    	table1.removeComponent(Shared.getMessage("Hiocc filter constant"));
        table1.removeComponent(Shared.getMessage("Hiocc threshold on"));
        table1.removeComponent(Shared.getMessage("Hiocc duration"));
        table1.removeComponent(Shared.getMessage("Hiocc threshold off"));
        table1.removeComponent(Shared.getMessage("Occupancy threshold"));
        table1.removeComponent(Shared.getMessage("Density threshold"));

        // The match is against the localized text, so value must be what Shared.getMessage returns
        // for that entry.
        if (value.equalsIgnoreCase(Shared.getMessage("Hiocc")))
    	{
            table1.addNumericTextField(Shared.getMessage("Hiocc filter constant"), 1.0, 100.0, 22);
    		table1.addNumericTextField(Shared.getMessage("Hiocc threshold on"), 1.0, 100.0, 22);
    		table1.addNumericTextField(Shared.getMessage("Hiocc duration"), 0.0, 255.0, 22);
    		table1.addNumericTextField(Shared.getMessage("Hiocc threshold off"), 1.0, 100.0, 22);
            table1.addNumericTextField(Shared.getMessage("Occupancy threshold"), 1.0, 100.0, 22);
            table1.addNumericTextField(Shared.getMessage("Density threshold"), 1.0, 100.0, 22);

            table1.setMeasurementUnits(Shared.getMessage("Hiocc threshold on"), Shared.getMessage("%"), 100, 0);
            table1.setMeasurementUnits(Shared.getMessage("Hiocc duration"), Shared.getMessage("seconds"), 100, 0);
            table1.setMeasurementUnits(Shared.getMessage("Hiocc threshold off"), Shared.getMessage("%"), 100, 0);
            table1.setMeasurementUnits(Shared.getMessage("Occupancy threshold"), Shared.getMessage("%"), 100, 0);
            table1.setMeasurementUnits(Shared.getMessage("Density threshold"), Shared.getMessage("%"), 100, 0);
    	}
    	else if (value.equalsIgnoreCase(Shared.getMessage("Occupancy")))
    	{
            table1.addNumericTextField(Shared.getMessage("Occupancy threshold"), 1.0, 100.0, 22);
  
            table1.setMeasurementUnits(Shared.getMessage("Occupancy threshold"), Shared.getMessage("%"), 100, 0);
    	}
    	else if (value.equalsIgnoreCase(Shared.getMessage("Density")))
    	{
            table1.addNumericTextField(Shared.getMessage("Density threshold"), 1.0, 100.0, 22);

            table1.setMeasurementUnits(Shared.getMessage("Density threshold"), Shared.getMessage("%"), 100, 0);
    	}

        // Writes all six stored values. Only the rows just added for the current choice show them.
        table1.setValue(Shared.getMessage("Hiocc filter constant"), configuration.general.algorithm_hiocc_k);
        table1.setValue(Shared.getMessage("Hiocc threshold on"), configuration.general.algorithm_hiocc_activation);
        table1.setValue(Shared.getMessage("Hiocc duration"), configuration.general.algorithm_hiocc_time);
        table1.setValue(Shared.getMessage("Hiocc threshold off"), configuration.general.algorithm_hiocc_deactivation);
        table1.setValue(Shared.getMessage("Occupancy threshold"), configuration.general.algorithm_occupancy_limit);
        table1.setValue(Shared.getMessage("Density threshold"), configuration.general.algorithm_density_limit);
        
        table1.setEditable(true);
        
        table1.revalidate();
        table1.repaint();
    }
        
	/**
	 * Mirrors transfer progress into the log tab and the progress bar.
	 */
	private class MyProgressListener extends ProgressListener
	{
        public void progress(String message, float value)
        {
            // An empty message only moves the bar and adds no log line.
            if (message.length() > 0)
            {
                // ANSI colour prefix: white text on black background
                panelTexto.newLine("\u001b[0;37;40m" + message);
                panelTexto.repaint();
            }
            
            // The fraction is dropped, so 42.7 shows as 42 on the 0 to 100 bar.
            progressBar.setValue((int) value);
            progressBar.repaint();
        }
    }

	/**
	 * Runs one device transfer on its own thread. While it runs, the progress strip is shown and
	 * the three buttons and table1 are disabled. When it ends, it reloads the tables and restores
	 * that state.
	 */
	private class Sender extends Thread
	{
	    /**
	     * Either "send" or "receive", compared ignoring case. Any other value skips the transfer
	     * but still reloads and re-enables the controls.
	     */
	    private String action = null;
		
		private SecureChannel ssh = null;

		public Sender(String action, TeddyTrafficCounterPanelConfiguration panelConfiguration)
		{
		    this.action = action;
		}

		public void run()
		{
			panel5.setVisible(true);
			
	        buttonReboot.setEnabled(false);
	        buttonSend.setEnabled(false);
	        buttonReceive.setEnabled(false);
	        
			table1.setEditable(false);
			
			if (action.equalsIgnoreCase("send"))
			{
		        try
		        {
		        	// After uploading, reads the configuration back and replaces the model with
		        	// it, so the tables then show what the device reports.
		        	Configurador.setConfigurationETD(address, configuration, progresListener);

		        	String result = Configurador.getConfigurationETD(address);
		        	
		        	configuration = ConfigurationTrafficCounter.load(result);
		        }
		        catch (Exception ex)
		        {
					FlatDialog.showDialog((FlatWindow) SwingUtilities.getRoot(TeddyTrafficCounterPanelConfiguration.this), Shared.getMessage("Error"), Shared.getMessage(ex.getMessage()), true, (byte) 3);
		        }
			}
			else if (action.equalsIgnoreCase("receive"))
			{
				try
				{					
		        	// If the read or the parse throws, configuration keeps its previous object and
		        	// a generic error is shown.
		        	String result = Configurador.getConfigurationETD(address);

		        	configuration = ConfigurationTrafficCounter.load(result);
				}
				catch (Exception ex)
				{
					FlatDialog.showDialog((FlatWindow) SwingUtilities.getRoot(TeddyTrafficCounterPanelConfiguration.this), Shared.getMessage("Error"), Shared.getMessage("Error downloading configuration"), true, (byte) 3);
				}
			}
			
			// Runs after success and after failure, so the tables always match the model that is
			// now current.
			reload();
			
			panel5.setVisible(false);

	        buttonReboot.setEnabled(true);
	        buttonSend.setEnabled(true);
	        buttonReceive.setEnabled(true);
	        
			table1.setEditable(true);
		}
	}
}
