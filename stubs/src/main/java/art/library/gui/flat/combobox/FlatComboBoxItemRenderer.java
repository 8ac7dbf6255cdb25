// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.combobox;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows each item as its text (toString), so subclasses that paint may read getText().
 */
public class FlatComboBoxItemRenderer extends JLabel implements ListCellRenderer<Object>
{
	public FlatComboBoxItemRenderer()
	{
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		setText((value == null) ? " " : value.toString());
		setFont(list.getFont());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
