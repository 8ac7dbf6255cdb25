/*
 * Shows a table of presence-detector events from a controller's realtime data. The constructor
 * stores the controller, builds the three-column table in initialise and then calls reload once.
 * reload walks the realtime presence list and appends only entries whose timestamp is past the
 * lastTimestamp mark, so an entry already passed is not appended again. Rows are never removed
 * here. The inner listener is registered with the table but reacts to nothing.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.table.FlatTable;
import art.library.gui.flat.table.FlatTableListener;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimePresenceDetector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

/** * Realtime controller presence detectors tab. */
public class PanelRealtimeControllerPresenceDetectors extends PanelGeneric
{

    private M_Controller m_controller = null;
    private FlatTable table1 = null;
    /**
     * Mark for detection timestamps already appended. It starts at construction time, so
     * detections stamped at or before the panel's creation are never shown.
     */
    private long lastTimestamp = System.currentTimeMillis();

    /**
     * Constructor. *
     *
     * @param m_controller
     */
    public PanelRealtimeControllerPresenceDetectors(M_Controller m_controller)
    {
	super();

	this.m_controller = m_controller;
	    // initialise must run before reload, because reload dereferences table1.
	    initialise();
        reload();
    }

    protected void reload()
    {
        // The largest appended timestamp is collected separately, so every entry in this pass is
        // compared against the same previous mark whatever order the list holds. Example: with a
        // mark of 1000 and list stamps 1500, 1200 and 900, rows are added for 1500 and 1200 and
        // the new mark is 1500; a later entry stamped 1500 is skipped because the test is strictly
        // greater.
        long newTimestamp = lastTimestamp;

        // Append only the detections newer than the last one shown
        for (M_ControllerRealtimePresenceDetector presenceDetector : m_controller.getDeviceRealtime().lpresence)
        {
            // Entries with presence -1 are skipped and do not move the mark.
            if (presenceDetector.timestamp > lastTimestamp &&
                presenceDetector.presence != -1)
            {
                // If cloning or adding throws, that entry is dropped silently and does not advance
                // the mark. It is tried again on a later reload for as long as its timestamp stays
                // above the mark.
                try {
                    M_ControllerRealtimePresenceDetector newPresenceDetector =
		    	(M_ControllerRealtimePresenceDetector) Serialization.clone(presenceDetector);
                    // The table receives the object returned by Serialization.clone, not the list
                    // entry itself.
                    table1.tableData.addData(newPresenceDetector, 1000);
                    newTimestamp = Math.max(newTimestamp, presenceDetector.timestamp);
                } catch (Exception e)
                {
                }
            }
        }

        lastTimestamp = newTimestamp;

        table1.repaint();
    }

    private void initialise()
    {
        table1 = new FlatTable("Table presence detectors"); // $NON-NLS-1$

        TableDataColumn data = new TableDataColumn();
        data.editable = false;
        data.maxWidth = 9999;
        data.minWidth = 0;
        data.name = Shared.getMessage("Date"); // $NON-NLS-1$
        data.tooltip = ""; // $NON-NLS-1$
        data.visibility = true;
        // The width fractions of the three columns are 0.5, 0.25 and 0.25.
        data.widht = 0.5f;
        data.renderType = 5;
        data.editorType = 2;
	// Timestamps are shown with this millisecond pattern. If the MaskFormatter pattern throws,
	// formatMask stays unset and construction carries on.
	data.formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
	try {
	        data.formatMask = new MaskFormatter("##/##/#### ##:##:##");
		}
		catch(Exception e) {}
        data.field = "timestamp"; // $NON-NLS-1$
        data.horizontalAlingment = SwingConstants.LEFT;
        table1.tableData.addTableColumn(data);

        data = new TableDataColumn();
        data.editable = false;
        data.maxWidth = 9999;
        data.minWidth = 0;
        data.name = Shared.getMessage("Detector"); // $NON-NLS-1$
        data.tooltip = ""; // $NON-NLS-1$
        data.visibility = true;
        data.widht = 0.25f;
        data.renderType = 2;
        data.editorType = 0;
        data.field = "number"; // $NON-NLS-1$
        data.horizontalAlingment = SwingConstants.CENTER;
        table1.tableData.addTableColumn(data);

        data = new TableDataColumn();
        data.editable = false;
        data.maxWidth = 9999;
        data.minWidth = 0;
        data.name = Shared.getMessage("State"); // $NON-NLS-1$
        data.tooltip = ""; // $NON-NLS-1$
        data.visibility = true;
        data.widht = 0.25f;
        data.renderType = 0;
        data.editorType = 1;
        data.field = "getTextState"; // $NON-NLS-1$
        data.horizontalAlingment = SwingConstants.CENTER;
        table1.tableData.addTableColumn(data);

        table1.initialise();

        // These sort settings are applied after table1.initialise and order rows by the Date
        // column descending.
        table1.tableData.properties.sortNameColumn = Shared.getMessage("Date"); // $NON-NLS-1$
        table1.tableData.properties.sortAscendent = false;
        table1.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table1.setMinimumSize(new Dimension(0, 0));
        table1.setEditable(true);
        table1.allowEditing(false);

        // Listener
        MyFlatTableListener myFlatTableListener = new MyFlatTableListener();
        // Table events go to MyFlatTableListener, whose callbacks all have empty bodies.
        table1.addFlatTableListener(myFlatTableListener);

        setRaisedBorder(0, 1, 1, 1);

	setLayout(new BorderLayout());
	add(table1, BorderLayout.CENTER);
    }

    /**
     * My flat table listener.
     */
    private class MyFlatTableListener extends FlatTableListener {
	public MyFlatTableListener() {
	}
	@Override
	public void doubleClick(Object[] object) {
	}
	@Override
	public void selection(Object[] object) {
	}
	@Override
	public void modified(Object object) {
	}
	@Override
	public void add(int opcion) {
	}
	@Override
	public void delete(Object[] object, KeyEvent evt) {
	}
	@Override
	public void button(Object object, Object[] rows) {
	}
    }
}
