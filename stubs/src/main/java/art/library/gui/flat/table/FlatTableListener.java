// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.table;

import java.awt.event.KeyEvent;

/**
 * Events of a FlatTable; each does nothing unless overridden.
 */
public abstract class FlatTableListener
{
	public FlatTableListener()
	{
	}

	/** Rows double-clicked. */
	public void doubleClick(Object[] rows) { }

	/** Selected rows changed. */
	public void selection(Object[] rows) { }

	/** A row was edited. */
	public void modified(Object row) { }

	/** Insert pressed: a row is asked for. */
	public void add(int option) { }

	/** Delete pressed on the selected rows. */
	public void delete(Object[] rows, KeyEvent evt) { }

	/** A button of the table pressed for the selected rows. */
	public void button(Object source, Object[] rows) { }
}
