/*
 * Groups five read-only alarm tables in fixed tabs: current errors, historical errors, historical
 * lamps, historical voltages and historical temperatures. The first three tables come from
 * PanelStatusErrors1, which shows date, severity, code and description. The last two come from
 * PanelStatusErrors2, which shows only date and description. The tables are created empty in the
 * constructor and get data only when the tab is selected. Each table is then fed its own ITC_Alarm
 * list from the controller's itcStatus.
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.model.devices.colors.controller.M.M_Controller;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

public class PanelStatusErrors extends PanelGeneric {

	// WINDOW
	private TeddyStatusWindow window = null;

	// COMPONENT
	private FlatTabbedPane flatTabbedPane 	= null;

	private PanelStatusErrors1 panelErrors	= null;
	private PanelStatusErrors1 panelLogErrors	= null;
	private PanelStatusErrors1 panelLogLamps	= null;
	private PanelStatusErrors2 panelLogMains	= null;
	private PanelStatusErrors2 panelLogTemps	= null;

	// CONSTRUCTOR
	public PanelStatusErrors(TeddyStatusWindow window) {
		this.window = window;

		initialise();
		reload();
	}


	//  OVERRIDE METHODS -------
	@Override
	public void editable(boolean b1) {
		super.editable(b1);
	}

	@Override
	public void selection() {
		reload();

		M_Controller m_controller = window.getController();

		// Each table receives the list as it stands at selection time. Nothing here refreshes the
		// tables while the tab stays open, since timer is empty.
		if (panelErrors 	!= null) panelErrors.reload(m_controller.getDeviceStatus().itcStatus.lErrors);
		if (panelLogErrors 	!= null) panelLogErrors.reload(m_controller.getDeviceStatus().itcStatus.lLogErrors);
		if (panelLogLamps 	!= null) panelLogLamps.reload(m_controller.getDeviceStatus().itcStatus.lLogLamps);
		if (panelLogMains 	!= null) panelLogMains.reload(m_controller.getDeviceStatus().itcStatus.lLogMains);
		if (panelLogTemps 	!= null) panelLogTemps.reload(m_controller.getDeviceStatus().itcStatus.lLogTemperatures);
	}

	@Override
	public void deselection() {

	}

	@Override
	public void grants() {

	}

	@Override
	public void timer() {

	}

	private void reload() {

	}


	// INITIALISE ---------------
	private void initialise() {
		// components

		panelErrors 	= new PanelStatusErrors1();
		panelLogErrors 	= new PanelStatusErrors1();
		panelLogLamps 	= new PanelStatusErrors1();
		panelLogMains 	= new PanelStatusErrors2();
		panelLogTemps 	= new PanelStatusErrors2();

		// The tabs are added in display order. A panel's position in this block decides which list
		// it shows only through the matching reload call in selection.
		FlatTabbedPane flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		{
			// Tab titles are literal strings and are not passed through Shared.getMessage, unlike
			// the column headers in the tables.
			flatTabbedPane.addTab("Current error", panelErrors);
			flatTabbedPane.addTab("Historical errors", panelLogErrors);
			flatTabbedPane.addTab("Historical lamps", panelLogLamps);
			flatTabbedPane.addTab("Historical voltages", panelLogMains);
			flatTabbedPane.addTab("Historical temperatures", panelLogTemps);
		}


		// Structure
		this.setLayout(new BorderLayout());

		// 1st Panel
		FlatPanel panel1 = new FlatPanel();
		panel1.setLayout(new BorderLayout());
		// Leaves a 5-pixel margin on every side of the tabbed pane.
		panel1.setBorder(new EmptyBorder(5, 5, 5, 5));
		{
			panel1.add(flatTabbedPane, BorderLayout.CENTER);
		}


		// Add panel to viewport
		this.add(panel1, BorderLayout.CENTER);

	}



}
