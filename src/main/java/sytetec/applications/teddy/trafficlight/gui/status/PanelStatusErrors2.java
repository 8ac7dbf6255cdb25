/*
 * Shows a list of ITC_Alarm objects in a read-only two-column table, date and description, sorted
 * newest first. reload empties the table data before setting the new array, then repaints. It is
 * used for the voltage and temperature history tabs, whose alarms are shown without severity or
 * code.
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.table.FlatTable;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.model.devices.colors.controller.M.configuration.ITC_Alarm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

public class PanelStatusErrors2 extends PanelGeneric {

	// COMPONENT
	private FlatTable table = null;

	// CONSTRUCTOR
	public PanelStatusErrors2() {
		initialise();
	}

	//  ACCESSORES
	public void reload(List<ITC_Alarm> alarms) {
		// The old rows are dropped before the new array is set. A null list throws at toArray
		// after the table has already been emptied.
		table.tableData.clearData();
		table.tableData.setData(alarms.toArray());
		table.revalidate();
		table.repaint();
	}

	//  INITIALISE
	private void initialise() {
		// TABLE col control
		table = new FlatTable("table.log.error");
		{
			// Date
			TableDataColumn data = new TableDataColumn();
			data.editable 					= false;
			data.maxWidth 					= 9999;
			data.minWidth 					= 0;
			data.name 							= Shared.getMessage("Date");
			data.tooltip 						= "";
			data.visibility 				= true;
			data.widht 							= 0.15F;
			// The display pattern and the 19-character mask match position for position. A
			// ParseException from the mask is swallowed, leaving formatMask unset.
			data.formatDate					= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			try { data.formatMask	= new MaskFormatter("##/##/#### ##:##:##");	} catch (Exception e) { }
			data.renderType 				= 5;
			data.editorType 				= 2;
			data.field 							= "timestamp";
			data.horizontalAlingment= SwingConstants.LEFT;
			table.tableData.addTableColumn(data);

			// Description
			data = new TableDataColumn();
			data.editable 					= false;
			data.maxWidth 					= 9999;
			data.minWidth 					= 0;
			data.name 							= Shared.getMessage("Description");
			data.tooltip 						= "";
			data.visibility 				= true;
			// The two widht values, 0.15 and 0.85, add up to 1.0.
			data.widht 							= 0.85F;
			data.renderType 				= 0;
			data.editorType 				= 1;
			data.field 							= "description";
			data.horizontalAlingment= SwingConstants.LEFT;
			table.tableData.addTableColumn(data);
		}
		// All columns have to exist before this call builds the table.
		table.initialise();
		// Sorting is tied to the translated Date header, so the header and the sort name must
		// change together.
		table.tableData.properties.sortNameColumn = Shared.getMessage("Date");
		table.tableData.properties.sortAscendent = false;
		table.setMinimumSize(new Dimension(0,0));
		table.setEditable(false);
		table.allowEditing(false);


		// Constraints
		setLayout(new BorderLayout());

		// Add panel to viewport
		add(table, BorderLayout.CENTER);


	}
}
