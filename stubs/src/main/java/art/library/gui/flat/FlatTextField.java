// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field with a look (border on/off) and a text listener told of every change.
 */
public class FlatTextField extends JTextField
{
	private FlatLook look = null;
	private Border defaultBorder = null;
	private TextListener textListener = null;

	/** Set by FlatTableInput: runs before the text listener on changes not made by the table itself. */
	Runnable edit = null;
	boolean loading = false;

	public FlatTextField()
	{
		look = new FlatLook(this);
		defaultBorder = getBorder();
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { changed(); }
			public void removeUpdate(DocumentEvent e) { changed(); }
			public void changedUpdate(DocumentEvent e) { }
		});
	}

	private void changed()
	{
		if (edit != null && !loading) edit.run();
		if (textListener != null) textListener.textValueChanged(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
	}

	public FlatLook getLook()
	{
		return look;
	}

	public void setTextListener(TextListener listener)
	{
		this.textListener = listener;
	}

	public void revalidate()
	{
		if (look != null)
		{
			if (look.changes()[FlatLook.BORDER]) setBorder(look.border ? defaultBorder : javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		}
		super.revalidate();
	}
}
