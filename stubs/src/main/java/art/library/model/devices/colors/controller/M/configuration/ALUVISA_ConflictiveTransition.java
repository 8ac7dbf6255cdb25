// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The intergreen used when changing from one plan to another.
 */
public class ALUVISA_ConflictiveTransition
{
	public int sourcePlan = 0;
	public int destinationPlan = 0;
	public List<ALUVISA_Phase> lIntergreen = new ArrayList<ALUVISA_Phase>();

	public void updateIntergreens(M_SubcontrollerConfiguration m_subcontrollerConfiguration, int total)
	{
		ALUVISA_Link.resize(lIntergreen, m_subcontrollerConfiguration, 0, total);
	}
}
