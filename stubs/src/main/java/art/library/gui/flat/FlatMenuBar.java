// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JMenuBar;

public class FlatMenuBar extends JMenuBar
{
	public FlatMenuBar()
	{
		super();
		setBorderPainted(false);
	}
}
