// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.net.URL;

import javax.swing.JLabel;

/**
 * Label whose look (font, alignment, text position) applies on revalidate().
 */
public class FlatLabel extends JLabel
{
	private FlatLook look = null;

	public FlatLabel()
	{
		this(null);
	}

	public FlatLabel(String text)
	{
		super(text);
		look = new FlatLook(this);
	}

	public FlatLook getLook()
	{
		return look;
	}

	public void setIcon(URL url)
	{
		setIcon(FlatLook.icon(url));
	}

	public int getStringWidth()
	{
		return FlatLook.getStringWidth(this, getText(), getIcon(), getIconTextGap(), look.font);
	}

	public void revalidate()
	{
		if (look != null)
		{
			boolean[] changes = look.changes();
			if (changes[FlatLook.FONT] && look.font != null) setFont(look.font);
			if (changes[FlatLook.FOREGROUND] && look.colorForeground != null) setForeground(look.colorForeground);
			if (changes[FlatLook.ALIGNMENT]) setHorizontalAlignment(look.horizontalAlignment);
			if (changes[FlatLook.TEXT_POSITION]) setHorizontalTextPosition(look.horizontalTextPosition);
		}
		super.revalidate();
	}
}
