// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JSplitPane;

public class FlatSplitPane extends JSplitPane
{
	public FlatSplitPane()
	{
		super();
		setBorder(null);
	}

	public void setOneTouchExpandable()
	{
		setOneTouchExpandable(true);
	}

	public void changeDividerSize(int size)
	{
		setDividerSize(size);
	}
}
