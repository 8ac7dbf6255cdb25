// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Style of a flat component. Callers change the public fields and then call revalidate() on the
 * component, which applies them. The defaults are the component's own Swing values, so a look that
 * is not changed changes nothing.
 */
public class FlatLook
{
	public boolean border = true;
	public boolean borderRollover = true;
	public boolean borderSelected = true;
	public boolean focus = true;
	public boolean opaque = true;
	public int horizontalAlignment = 0;
	public int horizontalTextPosition = 0;
	public Font font = null;
	public Color background = null;
	public Color colorBackground = null;
	public Color colorForeground = null;
	public Color colorBackgroundRollover = new Color(184, 207, 229);

	FlatLook(JComponent component)
	{
		font = component.getFont();
		if (font == null) font = new Font(Font.DIALOG, Font.PLAIN, 12);
		background = component.getBackground();
		colorBackground = (background != null) ? background : new Color(238, 238, 238);
		colorForeground = (component.getForeground() != null) ? component.getForeground() : Color.black;
		opaque = component.isOpaque();

		if (component instanceof AbstractButton)
		{
			AbstractButton button = (AbstractButton) component;
			border = button.isBorderPainted();
			borderRollover = button.isRolloverEnabled();
			focus = button.isFocusPainted();
			horizontalAlignment = button.getHorizontalAlignment();
			horizontalTextPosition = button.getHorizontalTextPosition();
		}
		if (component instanceof javax.swing.JLabel)
		{
			horizontalAlignment = ((javax.swing.JLabel) component).getHorizontalAlignment();
			horizontalTextPosition = ((javax.swing.JLabel) component).getHorizontalTextPosition();
		}
		last = values();
	}

	static final int BORDER = 0, ROLLOVER = 1, FOCUS = 3, OPAQUE = 4, ALIGNMENT = 5, TEXT_POSITION = 6, FONT = 7, BACKGROUND = 8, FOREGROUND = 10;

	private Object[] last = null;

	private Object[] values()
	{
		return new Object[] { border, borderRollover, borderSelected, focus, opaque, horizontalAlignment, horizontalTextPosition, font, background, colorBackground, colorForeground, colorBackgroundRollover };
	}

	/**
	 * The fields changed since the previous call (indexes as the constants above). Only those are
	 * applied, so what a caller sets on the component directly is kept.
	 */
	boolean[] changes()
	{
		Object[] now = values();
		boolean[] result = new boolean[now.length];
		for (int i = 0; i < now.length; i++) result[i] = !java.util.Objects.equals(now[i], last[i]);
		last = now;
		return result;
	}

	/**
	 * Applies the changed fields shared by buttons and toggle buttons.
	 */
	void apply(AbstractButton button)
	{
		boolean[] changes = changes();
		if (changes[BORDER]) button.setBorderPainted(border);
		if (changes[ROLLOVER]) button.setRolloverEnabled(borderRollover);
		if (changes[FOCUS]) button.setFocusPainted(focus);
		if (changes[ALIGNMENT]) button.setHorizontalAlignment(horizontalAlignment);
		if (changes[TEXT_POSITION]) button.setHorizontalTextPosition(horizontalTextPosition);
		if (changes[FONT] && font != null) button.setFont(font);
		if (changes[FOREGROUND] && colorForeground != null) button.setForeground(colorForeground);
		if (changes[BACKGROUND] && background != null) button.setBackground(background);
		if (changes[OPAQUE]) button.setOpaque(opaque);
	}

	/**
	 * Text and icon width of a button or label in its look font, with its insets, so it can be used
	 * as the component's preferred width.
	 */
	static int getStringWidth(JComponent component, String text, javax.swing.Icon icon, int gap, Font font)
	{
		int width = 0;
		if (text != null && text.length() > 0) width += component.getFontMetrics(font).stringWidth(text);
		if (icon != null) width += icon.getIconWidth() + ((width > 0) ? gap : 0);
		java.awt.Insets insets = component.getInsets();
		return width + insets.left + insets.right + 8;
	}

	/**
	 * "&Exit" shows "Exit"; the '&' marks the mnemonic, set by mnemonic() once the text is shown.
	 */
	static String strip(String text)
	{
		int index = (text == null) ? -1 : text.indexOf('&');
		if (index < 0 || index == text.length() - 1) return text;
		return text.substring(0, index) + text.substring(index + 1);
	}

	static void mnemonic(AbstractButton button, String text)
	{
		int index = (text == null) ? -1 : text.indexOf('&');
		if (index < 0 || index == text.length() - 1) return;
		button.setMnemonic(Character.toUpperCase(text.charAt(index + 1)));
		button.setDisplayedMnemonicIndex(index);
	}

	/**
	 * A missing resource gives a null URL, which leaves the component without icon.
	 */
	static ImageIcon icon(URL url)
	{
		return (url == null) ? null : new ImageIcon(url);
	}
}
