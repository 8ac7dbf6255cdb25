// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JMenu;

/**
 * Menu; '&' in the text marks the mnemonic.
 */
public class FlatMenu extends JMenu
{
	public FlatMenu()
	{
		super();
	}

	public void setText(String text)
	{
		super.setText(FlatLook.strip(text));
		FlatLook.mnemonic(this, text);
	}
}
