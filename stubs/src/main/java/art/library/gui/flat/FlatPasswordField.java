// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import javax.swing.JPasswordField;

public class FlatPasswordField extends JPasswordField
{
	public FlatPasswordField()
	{
		super();
	}
}
