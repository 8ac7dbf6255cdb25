// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.net.URL;

import javax.swing.JButton;

/**
 * Button whose look applies on revalidate(); '&' in the text marks the mnemonic.
 */
public class FlatButton extends JButton
{
	private FlatLook look = null;

	public FlatButton()
	{
		this(null);
	}

	public FlatButton(String text)
	{
		super();
		look = new FlatLook(this);
		setText(text);
	}

	public FlatLook getLook()
	{
		return look;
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

	/**
	 * Width of the text and icon with the look font, enough for the whole button.
	 */
	public int getStringWidth()
	{
		return FlatLook.getStringWidth(this, getText(), getIcon(), getIconTextGap(), look.font);
	}

	public void revalidate()
	{
		if (look != null) look.apply(this);
		super.revalidate();
	}
}
