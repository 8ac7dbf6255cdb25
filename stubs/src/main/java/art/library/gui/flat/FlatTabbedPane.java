// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane. Tab titles are only changed by the program, so allowTitleChange has nothing to turn
 * off.
 */
public class FlatTabbedPane extends JTabbedPane
{
	public FlatTabbedPane()
	{
		super();
	}

	public void allowTitleChange(boolean allow)
	{
	}

	public void removeTab(int index)
	{
		removeTabAt(index);
	}
}
