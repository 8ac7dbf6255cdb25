// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JPopupMenu;

public class FlatPopupMenu extends JPopupMenu
{
	public FlatPopupMenu()
	{
		super();
	}

	/**
	 * An invisible gap of the given size between groups of items.
	 */
	public void addSeparatorEmpty(int width, int height)
	{
		add(Box.createRigidArea(new Dimension(width, height)));
	}
}
