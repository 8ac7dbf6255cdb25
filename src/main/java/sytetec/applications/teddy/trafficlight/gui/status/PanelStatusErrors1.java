/*
 * Shows a list of ITC_Alarm objects in a read-only table with date, severity, code and description
 * columns. Each column is bound to an alarm property through its field name. The table is sorted
 * by date, newest first. reload swaps in the whole list at once and repaints. The columns are
 * built once in initialise and must all be added before table.initialise is called.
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

/**
 * Used by PanelStatusErrors for the current-error, historical-error and lamp tabs.
 */
public class PanelStatusErrors1 extends PanelGeneric {

	// COMPONENT
	private FlatTable table = null;

	// CONSTRUCTOR
	public PanelStatusErrors1() {
		initialise();
	}

	//  ACCESSORES
	public void reload(List<ITC_Alarm> alarms) {
		// The list is passed as a full array, so each call replaces what the table shows. A null
		// list throws at toArray.
		table.tableData.setData(alarms.toArray());

		// revalidate and repaint make the new rows show up without waiting for another layout
		// pass.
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
			// The display pattern and the edit mask line up character for character: two digits,
			// slash, two digits, slash, four digits, space, then three pairs of digits separated
			// by colons, 19 characters in all.
			data.formatDate					= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// MaskFormatter throws ParseException on a bad mask. It is caught and formatMask is
			// left unset.
			try { data.formatMask	= new MaskFormatter("##/##/#### ##:##:##");	} catch (Exception e) { }
			data.renderType 				= 5;
			data.editorType 				= 2;
			// The field names timestamp, severity, code and description are the ITC_Alarm
			// properties read for each row.
			data.field 							= "timestamp";
			data.horizontalAlingment= SwingConstants.LEFT;
			table.tableData.addTableColumn(data);

			// Severity
			data = new TableDataColumn();
			data.editable 					= false;
			data.maxWidth 					= 9999;
			data.minWidth 					= 0;
			data.name 							= Shared.getMessage("Severity");
			data.tooltip 						= Shared.getMessage("Alarm severity. Normal (1) or Critical (2)");
			data.visibility 				= true;
			// The four widht values 0.15, 0.075, 0.1 and 0.65 add up to 0.975.
			data.widht 							= 0.075F;
			data.renderType 				= 0;
			data.editorType 				= 1;
			data.field 							= "severity";
			data.horizontalAlingment= SwingConstants.CENTER;
			table.tableData.addTableColumn(data);

			// Code
			data = new TableDataColumn();
			data.editable 					= false;
			data.maxWidth 					= 9999;
			data.minWidth 					= 0;
			data.name 							= Shared.getMessage("Code");
			data.tooltip 						= "";
			data.visibility 				= true;
			data.widht 							= 0.1F;
			data.renderType 				= 0;
			data.editorType 				= 1;
			data.field 							= "code";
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
			data.widht 							= 0.65F;
			data.renderType 				= 0;
			data.editorType 				= 1;
			data.field 							= "description";
			data.horizontalAlingment= SwingConstants.LEFT;
			table.tableData.addTableColumn(data);
		}
		// Called after all four columns are added, so the table is built with the full column set.
		table.initialise();
		// The sort column is looked up by its translated header, so it must match the Date column
		// name exactly. Renaming one without the other loses the default sort.
		table.tableData.properties.sortNameColumn = Shared.getMessage("Date");
		table.tableData.properties.sortAscendent = false;
		table.setMinimumSize(new Dimension(0,0));
		// Both calls keep the table read-only, in line with each column's editable flag.
		table.setEditable(false);
		table.allowEditing(false);


		// Constraints
		setLayout(new BorderLayout());

		// Add panel to viewport
		add(table, BorderLayout.CENTER);


	}
}
