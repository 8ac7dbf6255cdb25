// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.table.Model;

import java.text.SimpleDateFormat;

import javax.swing.text.MaskFormatter;

/**
 * A column of a FlatTable: its header, and the field (or no-argument method) of the row objects
 * that it shows. renderType 0 text, 1 boolean, 2 number, 5 date and time.
 */
public class TableDataColumn
{
	public String name = "";
	public String tooltip = "";
	public String field = null;
	public boolean editable = false;
	public boolean visibility = true;
	public float widht = 0.1f;
	public int minWidth = 0;
	public int maxWidth = 9999;
	public int renderType = 0;
	public int editorType = 1;
	public int horizontalAlingment = 2;
	public SimpleDateFormat formatDate = null;
	public MaskFormatter formatMask = null;

	public TableDataColumn()
	{
	}

	private static TableDataColumn newColumn(String name, String field, float width, boolean editable, boolean visible, int alignment, int renderType, int editorType)
	{
		TableDataColumn column = new TableDataColumn();
		column.name = name;
		column.tooltip = name;
		column.field = field;
		column.widht = width;
		column.editable = editable;
		column.visibility = visible;
		column.horizontalAlingment = alignment;
		column.renderType = renderType;
		column.editorType = editorType;
		return column;
	}

	public static TableDataColumn newTableDataColumnAlphanumeric(String name, String field, float width, boolean editable, boolean visible, int alignment)
	{
		return newColumn(name, field, width, editable, visible, alignment, 0, 1);
	}

	public static TableDataColumn newTableDataColumnNumeric(String name, String field, float width, boolean editable, boolean visible, int alignment)
	{
		return newColumn(name, field, width, editable, visible, alignment, 2, 0);
	}

	public static TableDataColumn newTableDataColumnBoolean(String name, String field, float width, boolean editable, boolean visible, int alignment)
	{
		return newColumn(name, field, width, editable, visible, alignment, 1, 1);
	}

	public static TableDataColumn newTableDataColumnDateTime(String name, String field, float width, boolean editable, boolean visible, int alignment)
	{
		TableDataColumn column = newColumn(name, field, width, editable, visible, alignment, 5, 2);
		column.formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return column;
	}
}
