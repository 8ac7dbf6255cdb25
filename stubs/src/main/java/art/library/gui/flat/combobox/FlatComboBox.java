// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.combobox;

import javax.swing.JComboBox;

/**
 * Combo box of a FlatTableInput row. Callers may put their own renderer in
 * flatComboBoxItemRenderer and hand it to setRenderer.
 */
public class FlatComboBox extends JComboBox<Object>
{
	public FlatComboBoxItemRenderer flatComboBoxItemRenderer = new FlatComboBoxItemRenderer();

	public FlatComboBox(Object[] items)
	{
		super((items == null) ? new Object[0] : items);
		setRenderer(flatComboBoxItemRenderer);
	}
}
