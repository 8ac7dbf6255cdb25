// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.table;

import art.library.gui.flat.table.Model.TableData;
import art.library.gui.flat.table.Model.TableDataColumn;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table of row objects: each column shows a field (or the result of a no-argument method) of the
 * rows, read by reflection. Clicking a header sorts by that column, a second click reverses it.
 */
public class FlatTable extends JPanel
{
	public TableData tableData = new TableData(() -> changed());
	public JTable table = null;

	private List<TableDataColumn> columns = new ArrayList<TableDataColumn>();
	private List<FlatTableListener> listeners = new ArrayList<FlatTableListener>();
	private boolean editable = false;
	private boolean editing = false;
	private Model model = new Model();

	public FlatTable()
	{
		this(null);
	}

	public FlatTable(String name)
	{
		setName(name);
		table = new JTable(model);
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setFillsViewportHeight(true);
		table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int index = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
				if (index < 0) return;
				String sortName = columns.get(index).name;
				tableData.properties.sortAscendent = !(sortName.equals(tableData.properties.sortNameColumn) && tableData.properties.sortAscendent);
				tableData.properties.sortNameColumn = sortName;
				tableData.sort();
			}
		});
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2) for (FlatTableListener listener : listeners) listener.doubleClick(getSelectedRows());
			}
		});
		table.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (!editable) return;
				if (e.getKeyCode() == KeyEvent.VK_DELETE) for (FlatTableListener listener : listeners) listener.delete(getSelectedRows(), e);
				if (e.getKeyCode() == KeyEvent.VK_INSERT) for (FlatTableListener listener : listeners) listener.add(0);
			}
		});
		table.getSelectionModel().addListSelectionListener(e ->
		{
			if (!e.getValueIsAdjusting()) for (FlatTableListener listener : listeners) listener.selection(getSelectedRows());
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Builds the visible columns from tableData, once all of them were added.
	 */
	public void initialise()
	{
		columns.clear();
		for (TableDataColumn column : tableData.getColumns()) if (column.visibility) columns.add(column);
		while (table.getColumnCount() > 0) table.removeColumn(table.getColumnModel().getColumn(0));
		model.fireTableStructureChanged();
		for (int i = 0; i < columns.size(); i++)
		{
			TableDataColumn data = columns.get(i);
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(data.name);
			column.setPreferredWidth(Math.max(1, (int) (data.widht * 1000)));
			column.setMinWidth(data.minWidth);
			column.setMaxWidth(data.maxWidth);
			if (data.renderType != 1)
			{
				DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
				renderer.setHorizontalAlignment(data.horizontalAlingment);
				renderer.setToolTipText(data.tooltip);
				column.setCellRenderer(renderer);
			}
			table.addColumn(column);
		}
	}

	/**
	 * Whether Delete and Insert are passed to the listeners.
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * Whether the cells of editable columns can be changed.
	 */
	public void allowEditing(boolean editing)
	{
		this.editing = editing;
	}

	public void addFlatTableListener(FlatTableListener listener)
	{
		listeners.add(listener);
	}

	private Object[] getSelectedRows()
	{
		List<Object> view = tableData.getView();
		int[] selected = table.getSelectedRows();
		List<Object> result = new ArrayList<Object>();
		for (int index : selected) if (index < view.size()) result.add(view.get(table.convertRowIndexToModel(index)));
		return result.toArray();
	}

	private void changed()
	{
		if (SwingUtilities.isEventDispatchThread()) model.fireTableDataChanged();
		else SwingUtilities.invokeLater(() -> model.fireTableDataChanged());
	}

	private class Model extends AbstractTableModel
	{
		public int getRowCount()
		{
			return tableData.getView().size();
		}

		public int getColumnCount()
		{
			return columns.size();
		}

		public String getColumnName(int column)
		{
			return columns.get(column).name;
		}

		public Class<?> getColumnClass(int column)
		{
			return (columns.get(column).renderType == 1) ? Boolean.class : Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return editing && columns.get(column).editable;
		}

		public Object getValueAt(int row, int column)
		{
			List<Object> view = tableData.getView();
			if (row >= view.size()) return null;
			TableDataColumn data = columns.get(column);
			Object value = TableData.getValue(view.get(row), data);
			if (data.renderType == 5 && value instanceof Number && data.formatDate != null) return data.formatDate.format(new Date(((Number) value).longValue()));
			if (data.renderType == 1) return (value instanceof Number) ? (Boolean) (((Number) value).intValue() != 0) : (value instanceof Boolean) ? value : null;
			return value;
		}

		public void setValueAt(Object value, int row, int column)
		{
			Object object = tableData.getView().get(row);
			try
			{
				java.lang.reflect.Field field = object.getClass().getField(columns.get(column).field);
				field.set(object, (field.getType() == String.class) ? value.toString() : value);
				for (FlatTableListener listener : listeners) listener.modified(object);
			}
			catch (Exception e) { }
		}
	}
}
