// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of a special demand: from one stable phase to another through its intergreen.
 */
public class ALUVISA_SpecialPhase
{
	public int sourcePhase = 0;
	public int destinationPhase = 0;
	public List<ALUVISA_Phase> lIntergreen = new ArrayList<ALUVISA_Phase>();

	public void updateIntergreens(M_SubcontrollerConfiguration m_subcontrollerConfiguration, int total)
	{
		ALUVISA_Link.resize(lIntergreen, m_subcontrollerConfiguration, sourcePhase, total);
	}
}
