// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Section heading strip of the given height.
 */
public class FlatTitle extends JLabel
{
	public FlatTitle(String text, int height)
	{
		super(text);
		setFont(getFont().deriveFont(Font.BOLD));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, FlatPanel.LINE), BorderFactory.createEmptyBorder(0, 6, 0, 6)));
		setPreferredSize(new Dimension(getPreferredSize().width, height));
	}
}
