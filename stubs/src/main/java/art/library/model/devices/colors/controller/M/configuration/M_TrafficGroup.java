// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A traffic group: type, flashing colour (5 yellow, 18 red), lamp profiles, lamp supervision and
 * the numbers of the groups it is incompatible with.
 */
public class M_TrafficGroup
{
	public int number = 0;
	public int type = 0;
	public int yellowFlashColor = 5;
	public int redLampProfile = 0;
	public int yellowLampProfile = 0;
	public int greenLampProfile = 0;
	public boolean lampSupervision = false;
	public M_Lamps lamps = new M_Lamps();
	public List<Integer> lincompatibility = new ArrayList<Integer>();
}
