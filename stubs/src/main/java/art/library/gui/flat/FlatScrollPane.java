// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JScrollPane;

public class FlatScrollPane extends JScrollPane
{
	public FlatScrollPane()
	{
		super();
		getVerticalScrollBar().setUnitIncrement(16);
	}
}
