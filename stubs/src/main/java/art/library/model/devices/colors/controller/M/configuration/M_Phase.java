// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A phase: its number and the colour of each traffic group of the subcontroller, in the order of
 * the subcontroller's ltrafficGroup. Colour codes are those the reports draw: 0 off, 1 green,
 * 2 yellow, 3 red, 4 green flashing, 5 yellow flashing, 18 red flashing.
 */
public class M_Phase
{
	public final static int RED = 3;

	public int number = 0;
	public List<Integer> lcolor = new ArrayList<Integer>();
}
