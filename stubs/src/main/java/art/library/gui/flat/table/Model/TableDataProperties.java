// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.table.Model;

/**
 * Sort of a table: the column, by its name, and the direction.
 */
public class TableDataProperties
{
	public String sortNameColumn = null;
	public boolean sortAscendent = true;
}
