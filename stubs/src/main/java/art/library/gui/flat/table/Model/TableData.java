// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.table.Model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Columns and rows of a FlatTable. The rows are kept in the order they came, and shown sorted by
 * the properties.
 */
public class TableData
{
	public TableDataProperties properties = new TableDataProperties();

	private List<TableDataColumn> columns = new ArrayList<TableDataColumn>();
	private List<Object> rows = new ArrayList<Object>();
	private volatile List<Object> view = new ArrayList<Object>();
	private Runnable changed = null;

	/**
	 * The table told when the rows shown change.
	 */
	public TableData(Runnable changed)
	{
		this.changed = changed;
	}

	public void addTableColumn(TableDataColumn column)
	{
		columns.add(column);
	}

	public List<TableDataColumn> getColumns()
	{
		return columns;
	}

	public synchronized void setData(Object[] data)
	{
		rows = new ArrayList<Object>(Arrays.asList(data));
		sort();
	}

	/**
	 * Appends a row; the oldest rows go when there are more than maximum.
	 */
	public synchronized void addData(Object row, int maximum)
	{
		rows.add(row);
		while (rows.size() > maximum && rows.size() > 0) rows.remove(0);
		sort();
	}

	public synchronized void clearData()
	{
		rows.clear();
		sort();
	}

	public List<Object> getView()
	{
		return view;
	}

	/**
	 * Sorts the rows by the column named in the properties (values compared as they are, nulls
	 * first) into the list shown.
	 */
	public synchronized void sort()
	{
		List<Object> result = new ArrayList<Object>(rows);
		TableDataColumn sortColumn = null;
		for (TableDataColumn column : columns) if (column.name != null && column.name.equals(properties.sortNameColumn)) sortColumn = column;
		if (sortColumn != null)
		{
			final TableDataColumn column = sortColumn;
			Comparator<Object> comparator = new Comparator<Object>()
			{
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public int compare(Object o1, Object o2)
				{
					Object v1 = getValue(o1, column), v2 = getValue(o2, column);
					if (v1 == null || v2 == null) return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
					if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) return ((Comparable) v1).compareTo(v2);
					return v1.toString().compareTo(v2.toString());
				}
			};
			Collections.sort(result, properties.sortAscendent ? comparator : comparator.reversed());
		}
		view = result;
		if (changed != null) changed.run();
	}

	/**
	 * The value of the column's field in a row object: a field of that name, else a method without
	 * arguments; null when neither can be read.
	 */
	public static Object getValue(Object row, TableDataColumn column)
	{
		if (row == null || column.field == null) return null;
		for (Class<?> type = row.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(column.field);
				field.setAccessible(true);
				return field.get(row);
			}
			catch (Exception e) { }
			try
			{
				Method method = type.getDeclaredMethod(column.field);
				method.setAccessible(true);
				return method.invoke(row);
			}
			catch (Exception e) { }
		}
		return null;
	}
}
