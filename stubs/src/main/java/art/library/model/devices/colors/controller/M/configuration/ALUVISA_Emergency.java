// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * An emergency on a demand: the input intergreen, its phases, and the output intergreen.
 */
public class ALUVISA_Emergency
{
	public int demand = 0;
	public int phaseDuration = 0;
	public int automaticInputTime1 = 0;
	public int automaticInputTime2 = 0;
	public int automaticOutputTime1 = 0;
	public int automaticOutputTime2 = 0;
	public ALUVISA_Link input = new ALUVISA_Link();
	public List<ALUVISA_Phase> lphase = new ArrayList<ALUVISA_Phase>();
	public ALUVISA_Link output = new ALUVISA_Link();

	/**
	 * The whole sequence: input steps, phases, output steps.
	 */
	@JsonIgnore
	public List<ALUVISA_Phase> getPhases()
	{
		List<ALUVISA_Phase> result = new ArrayList<ALUVISA_Phase>();
		if (input != null) result.addAll(input.lTransition);
		result.addAll(lphase);
		if (output != null) result.addAll(output.lTransition);
		return result;
	}
}
