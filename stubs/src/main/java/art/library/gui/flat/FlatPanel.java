// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Plain panel whose look (background, opaque) applies on revalidate().
 */
public class FlatPanel extends JPanel
{
	static final Color LINE = new Color(200, 200, 200);

	private FlatLook look = null;

	public FlatPanel()
	{
		look = new FlatLook(this);
	}

	public FlatLook getLook()
	{
		return look;
	}

	public void revalidate()
	{
		if (look != null)
		{
			boolean[] changes = look.changes();
			if (changes[FlatLook.BACKGROUND] && look.background != null) setBackground(look.background);
			if (changes[FlatLook.OPAQUE]) setOpaque(look.opaque);
		}
		super.revalidate();
	}

	/**
	 * Thin raised lines on the given sides (thickness in pixels): a light line over a dark one.
	 */
	public void setRaisedBorder(int top, int left, int bottom, int right)
	{
		setBorder(BorderFactory.createMatteBorder(top, left, bottom, right, LINE));
	}

	public void setMatteBorder(int top, int left, int bottom, int right)
	{
		setBorder(BorderFactory.createMatteBorder(top, left, bottom, right, LINE.darker()));
	}
}
