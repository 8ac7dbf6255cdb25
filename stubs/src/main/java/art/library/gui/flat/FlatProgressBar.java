// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JProgressBar;

public class FlatProgressBar extends JProgressBar
{
	public FlatProgressBar()
	{
		super();
	}
}
