// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A demand: its conditions C and M as 21-bit masks of logical detectors, and the memory masks.
 */
public class M_Demand
{
	public int number = 0;
	public List<Integer> C = new ArrayList<Integer>();
	public List<Integer> M = new ArrayList<Integer>();
	public int memoryActionMask = 0;
	public int memoryTypeMask = 0;
}
