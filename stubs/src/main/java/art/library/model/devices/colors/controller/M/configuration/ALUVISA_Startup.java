// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The sequence a subcontroller runs when it starts.
 */
public class ALUVISA_Startup
{
	public List<ALUVISA_Phase> lPhase = new ArrayList<ALUVISA_Phase>();
}
