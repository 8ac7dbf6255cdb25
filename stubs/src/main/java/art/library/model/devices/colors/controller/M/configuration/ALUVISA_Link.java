// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The intergreen from one phase to another: the steps the groups go through.
 */
public class ALUVISA_Link
{
	public int sourcePhase = 0;
	public int destinationPhase = 0;
	public List<ALUVISA_Phase> lTransition = new ArrayList<ALUVISA_Phase>();

	public void updateIntergreens(M_SubcontrollerConfiguration m_subcontrollerConfiguration, int total)
	{
		resize(lTransition, m_subcontrollerConfiguration, sourcePhase, total);
	}

	/**
	 * Cuts the steps to total, or adds steps of one second, each with the colours of the step
	 * before it (the first with those of the source stable phase, or all red).
	 */
	static void resize(List<ALUVISA_Phase> lstep, M_SubcontrollerConfiguration m_subcontrollerConfiguration, int sourcePhase, int total)
	{
		while (lstep.size() > total) lstep.remove(lstep.size() - 1);
		while (lstep.size() < total)
		{
			ALUVISA_Phase step = new ALUVISA_Phase();
			step.number = lstep.size() + 1;
			step.maximumTime = 1;
			if (lstep.size() > 0) step.lcolor = new ArrayList<Integer>(lstep.get(lstep.size() - 1).lcolor);
			else
			{
				ALUVISA_Phase source = m_subcontrollerConfiguration.getPhaseStable(sourcePhase);
				if (source != null) step.lcolor = new ArrayList<Integer>(source.lcolor);
				else for (int i = 0; i < m_subcontrollerConfiguration.ltrafficGroup.size(); i++) step.lcolor.add(M_Phase.RED);
			}
			lstep.add(step);
		}
	}
}
