// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import art.library.gui.flat.combobox.FlatComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A form of rows, each a label, an editor and an optional units text, one under the other. A row
 * is named by its label text. Names that are not rows are ignored by every method, as callers
 * address rows that only exist in some cases.
 *
 * setField / setFieldIndex bind a row name to a field of an object, or to a one-argument method
 * (private too), that receives the value whenever the user edits the row; values set by the
 * program with setValue do not go there. A binding stays with the name while its row is removed
 * and added again, and removeAll() clears rows and bindings.
 */
public class FlatTableInput extends FlatPanel implements Scrollable
{
	private static final int TITLE = 0, TEXT = 1, NUMERIC = 2, CHECK = 3, COMBO = 4, COMPONENT = 5;

	private int labelWidth = 0;
	private boolean editable = false;
	private Map<String, Row> rows = new LinkedHashMap<String, Row>();
	private Map<String, Binding> bindings = new HashMap<String, Binding>();
	private JScrollPane scrollPane = null;

	public FlatTableInput(int labelWidth)
	{
		this.labelWidth = labelWidth;
		getLook().colorBackground = new Color(232, 232, 232);
		getLook().changes();
		setLayout(new RowsLayout());
		scrollPane = new JScrollPane(this);
		scrollPane.setBorder(null);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
	}

	public JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	/**
	 * Height of all rows: each row's height and its one-pixel line.
	 */
	public int getDimensionHeight()
	{
		int height = 0;
		for (Row row : rows.values()) height += row.height + 1;
		return height;
	}

	// ------------------------------------------------------------------------------------------
	// Rows
	// ------------------------------------------------------------------------------------------

	public void addTitle(String name, int height)
	{
		Row row = new Row(name, TITLE, null, height);
		row.label.setFont(row.label.getFont().deriveFont(Font.BOLD));
		row.panel.setBackground(getLook().colorBackground);
		add(row);
	}

	public void addTextField(String name, int height)
	{
		add(new Row(name, TEXT, new FlatTextField(), height));
	}

	public void addPasswordField(String name, int height)
	{
		add(new Row(name, TEXT, new FlatPasswordField(), height));
	}

	public void addNumericTextField(String name, double min, double max, int height)
	{
		Row row = new Row(name, NUMERIC, new FlatTextField(), height);
		row.min = min;
		row.max = max;
		add(row);
	}

	public void addCheckBox(String name, final String textTrue, final String textFalse, int height)
	{
		final JCheckBox check = new JCheckBox(textFalse);
		check.addItemListener(e -> check.setText(check.isSelected() ? textTrue : textFalse));
		add(new Row(name, CHECK, check, height));
	}

	public void addComboBox(String name, Object[] items, int height)
	{
		add(new Row(name, COMBO, new FlatComboBox(items), height));
	}

	public void addComboBox(String name, Object[] items)
	{
		addComboBox(name, items, 22);
	}

	public void addComponent(String name, Component component, int height)
	{
		add(new Row(name, COMPONENT, component, height));
	}

	public void addComponent(String name, Component component)
	{
		addComponent(name, component, 22);
	}

	public void removeComponent(String name)
	{
		Row row = rows.remove(name);
		if (row != null) remove(row.panel);
	}

	/**
	 * Removes every row and every binding.
	 */
	public void removeAll()
	{
		if (rows != null) rows.clear();
		if (bindings != null) bindings.clear();
		super.removeAll();
	}

	public void setMeasurementUnits(String name, String units, int width, int gap)
	{
		Row row = rows.get(name);
		if (row == null) return;
		if (row.units != null) row.panel.remove(row.units);
		row.units = new JLabel(units);
		row.units.setBorder(BorderFactory.createEmptyBorder(0, 6 + gap, 0, 4));
		row.units.setPreferredSize(new Dimension(width, row.height));
		row.panel.add(row.units, BorderLayout.EAST);
		row.panel.revalidate();
	}

	private void add(Row row)
	{
		removeComponent(row.name);
		rows.put(row.name, row);
		super.add(row.panel);
		row.setEditable(editable);
		revalidate();
	}

	// ------------------------------------------------------------------------------------------
	// Values
	// ------------------------------------------------------------------------------------------

	public void setEditable(boolean editable)
	{
		this.editable = editable;
		for (Row row : rows.values()) row.setEditable(editable);
	}

	public void setEditable(String name, boolean editable)
	{
		Row row = rows.get(name);
		if (row != null) row.setEditable(editable);
	}

	/**
	 * Shows a value: its text in text rows, true/false in check rows, and in combo rows the item
	 * equal to it (or with the same text); in a combo row bound by index, a value that names no item
	 * is that index as text, also when the binding comes after the value. A combo's own action
	 * listeners are told, as when the user picks it.
	 */
	public void setValue(String name, Object value)
	{
		Row row = rows.get(name);
		if (row == null) return;
		row.loading = true;
		try
		{
			switch (row.type)
			{
				case TEXT:
				case NUMERIC:
					if (row.editor instanceof FlatTextField) ((FlatTextField) row.editor).loading = true;
					try
					{
						((javax.swing.JTextField) row.editor).setText((value == null) ? "" : value.toString());
					}
					finally
					{
						if (row.editor instanceof FlatTextField) ((FlatTextField) row.editor).loading = false;
					}
					row.check();
					break;
				case CHECK:
					((JCheckBox) row.editor).setSelected(Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).intValue() != 0) || "true".equalsIgnoreCase("" + value));
					break;
				case COMBO:
					FlatComboBox combo = (FlatComboBox) row.editor;
					int index = -1;
					for (int i = 0; i < combo.getItemCount() && index < 0; i++) if (combo.getItemAt(i) != null && combo.getItemAt(i).equals(value)) index = i;
					String text = ("" + value).trim();
					for (int i = 0; i < combo.getItemCount() && index < 0; i++) if (("" + combo.getItemAt(i)).trim().equals(text)) index = i;
					Binding binding = bindings.get(name);
					if (index < 0 && binding != null && binding.index && text.matches("\\d{1,9}") && Integer.parseInt(text) < combo.getItemCount()) index = Integer.parseInt(text);
					row.unmatched = (index < 0) ? value : null;
					combo.setSelectedIndex(index);
					break;
				case TITLE:
					row.label.setText((value == null) ? "" : value.toString());
					break;
			}
		}
		finally
		{
			row.loading = false;
		}
	}

	/**
	 * The text of text rows, the Boolean of check rows, the selected item of combo rows (as it was
	 * given: String, Integer...), and null for other rows.
	 */
	public Object getValue(String name)
	{
		Row row = rows.get(name);
		if (row == null) return null;
		switch (row.type)
		{
			case TEXT:
			case NUMERIC:
				return (row.editor instanceof FlatPasswordField) ? new String(((FlatPasswordField) row.editor).getPassword()) : ((FlatTextField) row.editor).getText();
			case CHECK:
				return ((JCheckBox) row.editor).isSelected();
			case COMBO:
				return ((FlatComboBox) row.editor).getSelectedItem();
			default:
				return null;
		}
	}

	public void setValueIndex(String name, int index)
	{
		Row row = rows.get(name);
		if (row == null || row.type != COMBO) return;
		FlatComboBox combo = (FlatComboBox) row.editor;
		row.loading = true;
		try
		{
			combo.setSelectedIndex((index >= 0 && index < combo.getItemCount()) ? index : -1);
		}
		finally
		{
			row.loading = false;
		}
	}

	public int getValueIndex(String name)
	{
		Row row = rows.get(name);
		if (row == null || row.type != COMBO) return -1;
		return ((FlatComboBox) row.editor).getSelectedIndex();
	}

	/**
	 * The row's editor: a FlatTextField, a FlatPasswordField, a JCheckBox, a FlatComboBox or the
	 * component given to addComponent.
	 */
	public Component getComponentValue(String name)
	{
		Row row = rows.get(name);
		return (row == null) ? null : row.editor;
	}

	// ------------------------------------------------------------------------------------------
	// Bindings
	// ------------------------------------------------------------------------------------------

	/**
	 * The value edited in the row goes to target: the text converted to the field or parameter
	 * type for text rows, a Boolean for check rows, the selected item for combo rows.
	 */
	public void setField(String name, Object target, String fieldOrMethod)
	{
		bind(name, target, fieldOrMethod, false);
	}

	/**
	 * As setField, but a combo row gives the index of the selected item.
	 */
	public void setFieldIndex(String name, Object target, String fieldOrMethod)
	{
		bind(name, target, fieldOrMethod, true);
		Row row = rows.get(name);
		if (row != null && row.unmatched != null) setValue(name, row.unmatched);
	}

	private void bind(String name, Object target, String fieldOrMethod, boolean index)
	{
		bindings.remove(name);
		if (name == null || target == null || fieldOrMethod == null) return;
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(fieldOrMethod);
				field.setAccessible(true);
				bindings.put(name, new Binding(target, field, null, index));
				return;
			}
			catch (Exception e) { }
			for (Method method : type.getDeclaredMethods())
			{
				if (method.getName().equals(fieldOrMethod) && method.getParameterCount() == 1)
				{
					try
					{
						method.setAccessible(true);
						bindings.put(name, new Binding(target, null, method, index));
						return;
					}
					catch (Exception e) { }
				}
			}
		}
	}

	/**
	 * A user edit of the row: the value goes to the binding of the row's name, if any. A value that
	 * cannot be converted, or a number outside the row's range, is not passed on; what the target
	 * throws is ignored.
	 */
	private void edited(Row row)
	{
		boolean valid = row.check();
		Binding binding = bindings.get(row.name);
		if (binding == null || row.loading || !valid) return;
		Object value = (binding.index && row.type == COMBO) ? Integer.valueOf(getValueIndex(row.name)) : getValue(row.name);
		try
		{
			if (binding.field != null)
			{
				binding.field.set(binding.target, convert(value, binding.field.getType()));
			}
			else
			{
				binding.method.invoke(binding.target, convert(value, binding.method.getParameterTypes()[0]));
			}
		}
		catch (Exception e) { }
	}

	private static Object convert(Object value, Class<?> type) throws Exception
	{
		if (value == null) throw new IllegalArgumentException();
		if (type == Object.class || type.isInstance(value)) return value;
		if (type == String.class) return value.toString();
		if (type == boolean.class || type == Boolean.class)
		{
			if (value instanceof Boolean) return value;
			if (value instanceof Number) return ((Number) value).intValue() != 0;
			return Boolean.parseBoolean(value.toString().trim());
		}
		double number;
		if (value instanceof Boolean) number = ((Boolean) value) ? 1 : 0;
		else if (value instanceof Number) number = ((Number) value).doubleValue();
		else number = Double.parseDouble(value.toString().trim().replace(',', '.'));
		if (type == int.class || type == Integer.class) return (int) number;
		if (type == long.class || type == Long.class) return (long) number;
		if (type == short.class || type == Short.class) return (short) number;
		if (type == byte.class || type == Byte.class) return (byte) number;
		if (type == double.class || type == Double.class) return number;
		if (type == float.class || type == Float.class) return (float) number;
		throw new IllegalArgumentException(type.getName());
	}

	private static class Binding
	{
		private Object target;
		private Field field;
		private Method method;
		private boolean index;

		private Binding(Object target, Field field, Method method, boolean index)
		{
			this.target = target;
			this.field = field;
			this.method = method;
			this.index = index;
		}
	}

	private class Row
	{
		private String name;
		private int type;
		private Component editor;
		private int height;
		private double min = -Double.MAX_VALUE, max = Double.MAX_VALUE;
		private boolean loading = false;
		private Object unmatched = null;
		private JPanel panel = new JPanel(new BorderLayout());
		private JLabel label;
		private JLabel units = null;

		private Row(String name, int type, Component editor, int height)
		{
			this.name = name;
			this.type = type;
			this.editor = editor;
			this.height = height;
			label = new JLabel(name);
			label.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 4));
			panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LINE));
			if (type == TITLE)
			{
				panel.add(label, BorderLayout.CENTER);
				return;
			}
			if (labelWidth > 0)
			{
				label.setPreferredSize(new Dimension(labelWidth, height));
				panel.add(label, BorderLayout.WEST);
			}
			panel.add(editor, BorderLayout.CENTER);

			if (editor instanceof FlatTextField)
			{
				((FlatTextField) editor).edit = () -> edited(this);
			}
			else if (editor instanceof JCheckBox)
			{
				((JCheckBox) editor).addActionListener(e -> edited(this));
			}
			else if (editor instanceof FlatComboBox)
			{
				((FlatComboBox) editor).addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						edited(Row.this);
					}
				});
			}
		}

		private void setEditable(boolean editable)
		{
			if (editor instanceof FlatTextField) ((FlatTextField) editor).setEditable(editable);
			else if (editor instanceof FlatPasswordField) ((FlatPasswordField) editor).setEditable(editable);
			else if (editor instanceof JCheckBox || editor instanceof FlatComboBox) editor.setEnabled(editable);
		}

		/**
		 * Numeric rows show a value that is not a number in their range in red; a range whose
		 * maximum is not above its minimum (0, 0) takes any number.
		 */
		private boolean check()
		{
			if (type != NUMERIC) return true;
			FlatTextField field = (FlatTextField) editor;
			boolean valid;
			try
			{
				double value = Double.parseDouble(field.getText().trim().replace(',', '.'));
				valid = (max <= min) || (value >= min && value <= max);
			}
			catch (Exception e)
			{
				valid = false;
			}
			field.setForeground((valid || field.getText().length() == 0) ? Color.black : Color.red);
			return valid;
		}
	}

	/**
	 * Rows one under the other at their own height plus their line, across the whole width.
	 */
	private class RowsLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component component) { }

		public void removeLayoutComponent(Component component) { }

		public Dimension preferredLayoutSize(Container parent)
		{
			int width = labelWidth + 120;
			for (Row row : rows.values()) if (row.units != null) width = Math.max(width, labelWidth + 120 + row.units.getPreferredSize().width);
			return new Dimension(width, getDimensionHeight());
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return new Dimension(0, getDimensionHeight());
		}

		public void layoutContainer(Container parent)
		{
			int y = 0;
			for (Row row : rows.values())
			{
				row.panel.setBounds(0, y, parent.getWidth(), row.height + 1);
				y += row.height + 1;
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Scrolling: the form follows the width of its scroll pane and fills its height
	// ------------------------------------------------------------------------------------------

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
	}
}
