/*
 * Shows the live state of one traffic counter controller, reached at the stored address and port.
 * While the panel is selected, Reload, Set clock and Reset buttons sit in the enclosing window's
 * button menu, and they are removed on deselection. Reload sends four requests: identification,
 * time, alarms and last-period data. Only after all four succeed does it rebuild the left table
 * (identification, status, alarms, lane faults) and the right panel (one tab per lane with
 * last-period measurements). Set clock and Reset each send a single order. Any failure is reported
 * in an error dialog.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerDGT;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Alarms;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Identification;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriod;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriodList;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Time;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTitle;
import art.library.gui.flat.FlatWindow;
import art.library.utils.common.TimeUtils;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;

public class TeddyTrafficCounterPanelStatusCurrent extends PanelGeneric
{
	private String address									= null;
	private int port										= 0;
	/**
	 * These buttons are created once in initialise() and only moved in and out of the window menu,
	 * so selection() and deselection() must pass the same instances.
	 */
	private FlatButton buttonReload							= null;
	private FlatButton buttonClock							= null;
	private FlatButton buttonRestart						= null;
	/**
	 * Until the first reload this table holds only section titles. Each reload then replaces this
	 * field with a freshly built table.
	 */
	private FlatTableInput table1							= null;
	private FlatTableInput table2							= null;
	private FlatPanel panel1								= null;
	private FlatPanel panel2								= null;

	public TeddyTrafficCounterPanelStatusCurrent(String address, int port)
	{
		super();

		this.address										= address;
		this.port											= port;

		initialise();
	}

	@Override
	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}

	@Override
	public void selection()
	{
		try
		{
			// The root component is assumed to be a FlatWindow. If the panel is not yet in such a
			// window, the cast or call fails and the exception is swallowed, so the buttons are
			// simply not added.
			FlatWindow window								= ((FlatWindow)SwingUtilities.getRoot(this));
			window.addButtonSeparator();
			// After one separator, each button goes in as its own one-element menu group.
			window.addButtonMenu(new FlatButton[]{buttonReload});
			window.addButtonMenu(new FlatButton[]{buttonClock});
			window.addButtonMenu(new FlatButton[]{buttonRestart});
		}

		catch (Exception e)
		{}
	}

	@Override
	public void deselection()
	{
		try
		{
			FlatWindow window								= ((FlatWindow)SwingUtilities.getRoot(this));
			// These are the same button instances that selection() added, so they can be removed
			// by identity.
			window.removeComponentMenu(new Component[]{buttonReload});
			window.removeComponentMenu(new Component[]{buttonClock});
			window.removeComponentMenu(new Component[]{buttonRestart});
		}

		catch (Exception e)
		{}
	}

	private void initialise()
	{
		buttonReload										= new FlatButton(Shared.getMessage("&Reload"));
		buttonReload.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/arrows.png"));
		buttonReload.revalidate();
		buttonReload.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				reload();
			}
		});

		buttonClock											= new FlatButton(Shared.getMessage("Set &clock"));
		buttonClock.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/time.png"));
		buttonClock.revalidate();
		buttonClock.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				clock();
			}
		});

		buttonRestart										= new FlatButton(Shared.getMessage("R&eset"));
		buttonRestart.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/start-settings.png"));
		buttonRestart.revalidate();
		buttonRestart.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				restart();
			}
		});

		// The placeholder table shows only the four section headings until reload() fills in the
		// rows.
		panel1												= new FlatPanel();
		table1												= new FlatTableInput(200);
		table1.addTitle(Shared.getMessage("Identification"), 24);
		table1.addTitle(Shared.getMessage("Status"), 24);
		table1.addTitle(Shared.getMessage("Alarms"), 24);
		table1.addTitle(Shared.getMessage("Lanes"), 24);

		panel1.setLayout(new BorderLayout());
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
		panel1.setRaisedBorder(0, 0, 0, 1);

		panel2												= new FlatPanel();
		panel2.setLayout(new BorderLayout());
		panel2.add(new FlatTitle(Shared.getMessage("Last period"), 24), BorderLayout.NORTH);
		panel2.setRaisedBorder(0, 1, 0, 0);

		// Two equal columns: status on the left, last-period data on the right.
		setLayout(new GridLayout(1, 2));
		add(panel1);
		add(panel2);
	}

	private void clock()
	{
		try
		{
			// Each order opens its own controller instance, as reload() does.
			ControllerDGT controller						= new ControllerDGT(address, port, 30000, 32);
			controller.ORDTIME();
		}

		catch (Exception e)
		{
			// The dialog shows the exception's own message under a localised "Error" title.
			FlatWindow window								= ((FlatWindow)SwingUtilities.getRoot(this));
			FlatDialog.showDialog(window, Shared.getMessage("Error"), e.getMessage(), true, (byte)3);
		}
	}

	private void restart()
	{
		try
		{
			ControllerDGT controller						= new ControllerDGT(address, port, 30000, 32);
			controller.ORDRESET();
		}

		catch (Exception e)
		{
			FlatWindow window								= ((FlatWindow)SwingUtilities.getRoot(this));
			FlatDialog.showDialog(window, Shared.getMessage("Error"), e.getMessage(), true, (byte)3);
		}
	}

	private void reload()
	{
		try
		{
			// A fresh controller is created before each of the four requests. If any request
			// throws, both display updates below are skipped and the panels keep their previous
			// content.
			ControllerDGT controller						= new ControllerDGT(address, port, 30000, 32);
			DGT_Identification identification				= controller.IDENTIFICATION();

			controller										= new ControllerDGT(address, port, 30000, 32);
			DGT_Time time									= controller.TIME();
			controller										= new ControllerDGT(address, port, 30000, 32);
			DGT_Alarms alarms								= controller.ALARMS();

			controller										= new ControllerDGT(address, port, 30000, 32);
			DGT_SensorDataPeriodList result					= controller.DUP();

			// The overloads split the work: the first rebuilds the left status table, the second
			// the right last-period panel.
			reload(identification, alarms, time);
			reload(result);

		}

		catch (Exception e)
		{
			FlatWindow window								= ((FlatWindow)SwingUtilities.getRoot(this));
			FlatDialog.showDialog(window, Shared.getMessage("Error"), e.getMessage(), true, (byte)3);
		}
	}

	private void reload(DGT_Identification identification, DGT_Alarms alarms, DGT_Time time)
	{
		// A whole new table is built rather than the old one being cleared, and it replaces the
		// field so that panel1 shows only the latest data.
		table1												= new FlatTableInput(200);
		table1.addTitle(Shared.getMessage("Identification"), 24);
		table1.addTextField(Shared.getMessage("Company"), 22);
		table1.addTextField(Shared.getMessage("Model"), 22);
		table1.addTextField(Shared.getMessage("Version"), 22);

		table1.addTitle(Shared.getMessage("Status"), 24);
		table1.addTextField(Shared.getMessage("State"), 22);
		table1.addTextField(Shared.getMessage("Timestamp"), 22);
		table1.addTextField(Shared.getMessage("Clock difference"), 22);

		table1.addTitle(Shared.getMessage("Alarms"), 24);
		table1.addCheckBox(Shared.getMessage("Maintenance terminal"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
		table1.addCheckBox(Shared.getMessage("Open door"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
		table1.addCheckBox(Shared.getMessage("Unit power system"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
		table1.addCheckBox(Shared.getMessage("Low bateries"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
		table1.addCheckBox(Shared.getMessage("Main power failure"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
		table1.addCheckBox(Shared.getMessage("Disconnected bateries"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
		table1.addCheckBox(Shared.getMessage("Clock error"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);

		table1.addTitle(Shared.getMessage("Lanes"), 24);
		// One row is added per entry in alarms.sensors, numbered from 1. For example, three
		// sensors give rows "Lane 1" to "Lane 3", which the loop further down fills using the same
		// labels.
		for (int i= 0; i < alarms.sensors.size(); i++)
		{
			table1.addTextField(Shared.getMessage("Lane") + " " + (i + 1), 22);
		}

		// The rows are display-only.
		table1.setEditable(false);
		table1.revalidate();

		// The date pattern itself goes through getMessage, so the timestamp format can be
		// localised along with the labels.
		SimpleDateFormat formato1							= new SimpleDateFormat(Shared.getMessage("dd/MM/yyyy HH:mm:ss"));

		table1.setValue(Shared.getMessage("Company"), "" + identification.company);
		table1.setValue(Shared.getMessage("Model"), "" + identification.model);
		table1.setValue(Shared.getMessage("Version"), "" + identification.version);

		// Any state code other than the three known constants is shown as "Unknown".
		switch (alarms.state)
		{
			case DGT_Alarms.STATE_NORMAL:
				table1.setValue(Shared.getMessage("State"), Shared.getMessage("Normal"));
				break;

			case DGT_Alarms.STATE_ABNORMAL:
				table1.setValue(Shared.getMessage("State"), Shared.getMessage("Abnormal"));
				break;

			case DGT_Alarms.STATE_NOT_CONFIGURED:
				table1.setValue(Shared.getMessage("State"), Shared.getMessage("Not configured"));
				break;

			default:
				table1.setValue(Shared.getMessage("State"), Shared.getMessage("Unknown"));
				break;
		}

		table1.setValue(Shared.getMessage("Timestamp"), formato1.format(time.timestamp));
		// The difference is computed between the local system time at reload and the controller's
		// reported timestamp.
		table1.setValue(Shared.getMessage("Clock difference"), TimeUtils.getTimeDifferenceSign(System.currentTimeMillis(), time.timestamp));

		// Rows are looked up by their localised label, so these keys must match the ones used when
		// the rows were added above.
		table1.setValue(Shared.getMessage("Maintenance terminal"), "" + alarms.TM);
		table1.setValue(Shared.getMessage("Open door"), "" + alarms.PA);
		table1.setValue(Shared.getMessage("Unit power system"), "" + alarms.AUPS);
		table1.setValue(Shared.getMessage("Low bateries"), "" + alarms.BB);
		table1.setValue(Shared.getMessage("Main power failure"), "" + alarms.FTAB);
		table1.setValue(Shared.getMessage("Disconnected bateries"), "" + alarms.BNC);
		table1.setValue(Shared.getMessage("Clock error"), "" + alarms.FR);

		for (int i= 0; i < alarms.sensors.size(); i++)
		{
			// A non-zero sensor value marks that lane as "Fault". Zero leaves the cell empty.
			if (alarms.sensors.get(i) != 0)
			{
				table1.setValue(Shared.getMessage("Lane") + " " + (i + 1), Shared.getMessage("Fault"));
			}

			else
			{
				table1.setValue(Shared.getMessage("Lane") + " " + (i + 1), "");
			}
		}

		// The old scroll pane is dropped and the new table's one is added. revalidate and repaint
		// are needed for Swing to lay out and draw the swapped child.
		panel1.removeAll();
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
		panel1.revalidate();
		panel1.repaint();
	}

	private void reload(DGT_SensorDataPeriodList result)
	{
		// A new tabbed pane is built on every reload, with one tab per entry in result.ldata,
		// labelled "Lane 1", "Lane 2" and so on in list order.
		FlatTabbedPane flatTabbedPane						= new FlatTabbedPane();
		FlatPanel panel;
		FlatTableInput table;
		// This local table1 shadows the field. It holds only the nested lengths and speeds tables,
		// so the status table in the field is not touched here.
		FlatTableInput table1;

		SimpleDateFormat formato1							= new SimpleDateFormat(Shared.getMessage("dd/MM/yyyy HH:mm:ss"));

		DGT_SensorDataPeriod data;

		for (int i= 0; i < result.ldata.size(); i++)
		{
			panel											= new FlatPanel();
			table											= new FlatTableInput(200);

			data											= result.ldata.get(i);

			// Double sensors get the full set of fields plus classifications. Single sensors get
			// only timestamp, period, error, intensity and occupancy. Any other type produces a
			// tab with an empty table.
			if (data.sensorType == DGT_SensorDataPeriod.TYPE_DOUBLE)
			{
				table.addTitle(Shared.getMessage("General"), 24);
				table.addTextField(Shared.getMessage("Timestamp"), 22);
				table.addTextField(Shared.getMessage("Period"), 22);
				table.addTextField(Shared.getMessage("Relative error"), 22);
				table.addTextField(Shared.getMessage("Intensity"), 22);
				table.addTextField(Shared.getMessage("Speed"), 22);
				table.addTextField(Shared.getMessage("Occupancy"), 22);
				table.addTextField(Shared.getMessage("Length"), 22);
				table.addTextField(Shared.getMessage("Distance"), 22);
				table.addCheckBox(Shared.getMessage("Congestion"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
				table.addCheckBox(Shared.getMessage("Reverse direction"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
				table.addCheckBox(Shared.getMessage("Reverse detection"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22);
				table.addTitle(Shared.getMessage("Classifications"), 24);

				table.setValue(Shared.getMessage("Timestamp"), formato1.format(data.timestamp));
				table.setValue(Shared.getMessage("Period"), "" + data.period);
				table.setValue(Shared.getMessage("Relative error"), "" + data.relativeError);
				table.setValue(Shared.getMessage("Intensity"), "" + data.intensity);
				table.setValue(Shared.getMessage("Speed"), "" + data.speed);
				table.setValue(Shared.getMessage("Occupancy"), "" + data.occupancy);
				table.setValue(Shared.getMessage("Length"), "" + data.length);
				table.setValue(Shared.getMessage("Distance"), "" + data.distance);
				table.setValue(Shared.getMessage("Congestion"), data.congestion);
				table.setValue(Shared.getMessage("Reverse direction"), data.reverseDirection);
				table.setValue(Shared.getMessage("Reverse detection"), data.reverseDetection);

				table.setMeasurementUnits(Shared.getMessage("Period"), Shared.getMessage("seconds"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Relative error"), Shared.getMessage("%"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Intensity"), Shared.getMessage("vehicles"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Speed"), Shared.getMessage("km/h"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Occupancy"), Shared.getMessage("%"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Length"), Shared.getMessage("meters"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Distance"), Shared.getMessage("meters"), 100, 0);

				// A nested table is added only when the array has entries. Its height is 23 per
				// entry, so five lengths give a component height of 115.
				if (data.lengths.length > 0)
				{
					table1										= new FlatTableInput(100);
					for (int j= 0; j < data.lengths.length; j++)
					{
						table1.addTextField(Shared.getMessage("L") + " " + (j + 1), 22);
						table1.setValue(Shared.getMessage("L") + " " + (j + 1), "" + data.lengths[j]);
					}
					table1.setEditable(false);
					table1.revalidate();

					table.addComponent(Shared.getMessage("Lengths"), table1.getScrollPane(), 23 * data.lengths.length);
				}

				// Speeds are built the same way as lengths, with rows labelled "S 1", "S 2" and so
				// on.
				if (data.speeds.length > 0)
				{
					table1										= new FlatTableInput(100);
					for (int j= 0; j < data.speeds.length; j++)
					{
						table1.addTextField(Shared.getMessage("S") + " " + (j + 1), 22);
						table1.setValue(Shared.getMessage("S") + " " + (j + 1), "" + data.speeds[j]);
					}
					table1.setEditable(false);
					table1.revalidate();

					table.addComponent(Shared.getMessage("Speeds"), table1.getScrollPane(), 23 * data.speeds.length);
				}
			}

			else if (data.sensorType == DGT_SensorDataPeriod.TYPE_SINGLE)
			{
				table.addTitle(Shared.getMessage("General"), 24);
				table.addTextField(Shared.getMessage("Timestamp"), 22);
				table.addTextField(Shared.getMessage("Period"), 22);
				table.addTextField(Shared.getMessage("Relative error"), 22);
				table.addTextField(Shared.getMessage("Intensity"), 22);
				table.addTextField(Shared.getMessage("Occupancy"), 22);

				table.setValue(Shared.getMessage("Timestamp"), formato1.format(data.timestamp));
				table.setValue(Shared.getMessage("Period"), "" + data.period);
				table.setValue(Shared.getMessage("Relative error"), "" + data.relativeError);
				table.setValue(Shared.getMessage("Intensity"), "" + data.intensity);
				table.setValue(Shared.getMessage("Occupancy"), "" + data.occupancy);

				table.setMeasurementUnits(Shared.getMessage("Period"), Shared.getMessage("seconds"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Relative error"), Shared.getMessage("%"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Intensity"), Shared.getMessage("vehicles"), 100, 0);
				table.setMeasurementUnits(Shared.getMessage("Occupancy"), Shared.getMessage("%"), 100, 0);
			}

			// This applies to every sensor type, including the empty table for an unknown type.
			table.setEditable(false);
			table.revalidate();

			panel.setLayout(new BorderLayout());
			panel.add(table.getScrollPane(), BorderLayout.CENTER);
			flatTabbedPane.addTab(Shared.getMessage("Lane") + " " + (i + 1), panel);
		}

		// removeAll also drops the title, so the title is added back before the new tabbed pane.
		panel2.removeAll();
		panel2.add(new FlatTitle(Shared.getMessage("Last period"), 24), BorderLayout.NORTH);
		panel2.add(flatTabbedPane, BorderLayout.CENTER);
		panel2.revalidate();
		panel2.repaint();
	}
}
