/*
 * Shows a growing table of counting-detector readings taken from the controller's real-time data.
 * Each reload scans the controller's counting list, clones every entry whose timestamp is newer
 * than the last one seen, and adds the clone to the table. Earlier readings stay in the table as
 * the live list changes. The table has four read-only columns: date, number, counting and
 * occupancy. It is sorted by date, newest first. The table listener is attached, but all of its
 * handlers are empty.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.table.FlatTable;
import art.library.gui.flat.table.FlatTableListener;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeCountingDetector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

@SuppressWarnings("serial")
public class PanelRealtimeControllerCountingDetectors extends PanelGeneric {
	private M_Controller m_controller = null;
	private FlatTable table1;
	/**
	 * Starts at the time the panel is built, so readings stamped before then are never shown.
	 */
	private long lastTimestamp = System.currentTimeMillis();

	public PanelRealtimeControllerCountingDetectors(M_Controller m_controller) {
		this.m_controller = m_controller;
		initialise();
		reload();
	}

	protected void reload() {
		// Kept apart from lastTimestamp, so every entry in one pass is compared against the same
		// threshold. Example: with lastTimestamp 100 and entries stamped 90, 150 and 120, the 150
		// and 120 entries are added and lastTimestamp ends at 150.
		long newTimestamp = lastTimestamp;

		// Only detectors newer than the last seen timestamp are added
		for (M_ControllerRealtimeCountingDetector countingDetector : m_controller.getDeviceRealtime().lcounting) {
			// The test is strictly greater, so an entry with exactly the last seen timestamp is
			// skipped.
			if (countingDetector.timestamp > lastTimestamp) {
				try {
					// The table receives a clone made by Serialization, not the live entry.
					M_ControllerRealtimeCountingDetector newCountingDetector = (M_ControllerRealtimeCountingDetector) Serialization
							.clone(countingDetector);
					table1.tableData.addData(newCountingDetector, 1000);
					// Reached only when the clone succeeds. An entry whose clone fails does not
					// advance the timestamp, so it is tried again on the next reload, unless
					// another entry moves lastTimestamp past it.
					newTimestamp = Math.max(newTimestamp, countingDetector.timestamp);
				} catch (Exception e) {
				}
			}
		}

		lastTimestamp = newTimestamp;
		table1.repaint();
	}

	private void initialise() {
		table1 = new FlatTable("Table counting detectors");

		TableDataColumn data = new TableDataColumn();
		data.editable = false;
		data.maxWidth = 9999;
		data.minWidth = 0;
		data.name = Shared.getMessage("Date");
		data.tooltip = "";
		data.visibility = true;
		// The four widht fractions add up to 1.0: 0.4 for the date column and 0.2 for each of the
		// other three.
		data.widht = 0.4f;
		data.renderType = 5;
		data.editorType = 2;
		data.formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		try {
			// If the mask pattern is rejected, the column is left without a mask.
			data.formatMask = new MaskFormatter("##/##/#### ##:##");
		} catch (Exception e) {
		}
		data.field = "timestamp";
		data.horizontalAlingment = SwingConstants.LEFT;
		table1.tableData.addTableColumn(data);

		data = new TableDataColumn();
		data.editable = false;
		data.maxWidth = 9999;
		data.minWidth = 0;
		data.name = Shared.getMessage("Number");
		data.tooltip = "";
		data.visibility = true;
		data.widht = 0.2f;
		data.renderType = 2;
		data.editorType = 0;
		data.field = "number";
		data.horizontalAlingment = SwingConstants.CENTER;
		table1.tableData.addTableColumn(data);

		data = new TableDataColumn();
		data.editable = false;
		data.maxWidth = 9999;
		data.minWidth = 0;
		data.name = Shared.getMessage("Counting");
		data.tooltip = "";
		data.visibility = true;
		data.widht = 0.2f;
		data.renderType = 2;
		data.editorType = 0;
		data.field = "counting";
		data.horizontalAlingment = SwingConstants.CENTER;
		table1.tableData.addTableColumn(data);

		data = new TableDataColumn();
		data.editable = false;
		data.maxWidth = 9999;
		data.minWidth = 0;
		data.name = Shared.getMessage("Occupancy");
		data.tooltip = "";
		data.visibility = true;
		data.widht = 0.2f;
		data.renderType = 0;
		data.editorType = 1;
		data.field = "occupancy";
		data.horizontalAlingment = SwingConstants.CENTER;
		table1.tableData.addTableColumn(data);

		table1.initialise();

		// The sort column is found by its translated name, so it must match the name given to the
		// date column above. A descending date sort puts the newest reading first.
		table1.tableData.properties.sortNameColumn = Shared.getMessage("Date");
		table1.tableData.properties.sortAscendent = false;

		table1.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table1.setMinimumSize(new Dimension(0, 0));
		table1.setEditable(true);
		table1.allowEditing(false);

		MyFlatTableListener myFlatTableListener = new MyFlatTableListener();
		table1.addFlatTableListener(myFlatTableListener);

		setRaisedBorder(0, 1, 1, 1);
		setLayout(new BorderLayout());
		add(table1, BorderLayout.CENTER);
	}

	/**
	 * Every handler is empty, so double clicks, selections, edits, additions, deletions and button
	 * presses in the table cause no action here.
	 */
	private class MyFlatTableListener extends FlatTableListener {
		@Override
		public void doubleClick(Object[] objects) {

		}

		@Override
		public void selection(Object[] objects) {

		}

		@Override
		public void modified(Object object) {

		}

		@Override
		public void add(int index) {

		}

		@Override
		public void delete(Object[] objects, KeyEvent evt) {

		}

		@Override
		public void button(Object source, Object[] objects) {

		}
	}
}
