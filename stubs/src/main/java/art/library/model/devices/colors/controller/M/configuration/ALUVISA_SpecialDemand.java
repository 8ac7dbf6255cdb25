// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A special demand (1-127): the structure it applies to and its special phases.
 */
public class ALUVISA_SpecialDemand
{
	public int number = 0;
	public int structure = 0;
	public List<ALUVISA_SpecialPhase> lphase = new ArrayList<ALUVISA_SpecialPhase>();

	public void addSpecialPhase()
	{
		lphase.add(new ALUVISA_SpecialPhase());
	}

	public void addSpecialPhase(ALUVISA_SpecialPhase specialPhase)
	{
		lphase.add(specialPhase);
	}

	public void removeSpecialPhase(ALUVISA_SpecialPhase specialPhase)
	{
		lphase.remove(specialPhase);
	}
}
