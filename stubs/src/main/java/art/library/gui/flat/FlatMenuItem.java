// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.net.URL;

import javax.swing.JMenuItem;

/**
 * Menu item; '&' in the text marks the mnemonic.
 */
public class FlatMenuItem extends JMenuItem
{
	public FlatMenuItem()
	{
		super();
	}

	public void setText(String text)
	{
		super.setText(FlatLook.strip(text));
		FlatLook.mnemonic(this, text);
	}

	public void setIcon(URL url)
	{
		setIcon(FlatLook.icon(url));
	}
}
