// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure, or a plan made from one (offset, and the phase of actuated control, 0 for none): its
 * phases and the links between them. Phases are told apart by number; the cycle starts at the
 * first phase, and a phase left by more than one link gives more than one path.
 */
public class ALUVISA_Plan
{
	public int number = 0;
	public int structure = 0;
	public int offset = 0;
	public int controlMode = 0;
	public List<ALUVISA_Phase> lphase = new ArrayList<ALUVISA_Phase>();
	public List<ALUVISA_Link> llink = new ArrayList<ALUVISA_Link>();

	/**
	 * Every way round the cycle from the first phase, each as a plan holding the phases (the same
	 * objects) and links it goes through.
	 */
	@JsonIgnore
	public List<ALUVISA_Plan> getPaths()
	{
		List<ALUVISA_Plan> lpath = new ArrayList<ALUVISA_Plan>();
		if (lphase.size() > 0)
		{
			List<ALUVISA_Phase> phases = new ArrayList<ALUVISA_Phase>();
			phases.add(lphase.get(0));
			paths(phases, new ArrayList<ALUVISA_Link>(), lpath);
		}
		return lpath;
	}

	private void paths(List<ALUVISA_Phase> phases, List<ALUVISA_Link> links, List<ALUVISA_Plan> lpath)
	{
		ALUVISA_Phase last = phases.get(phases.size() - 1);
		boolean extended = false;
		for (ALUVISA_Link link : llink)
		{
			if (link.sourcePhase != last.number) continue;
			ALUVISA_Phase destination = getPhase(link.destinationPhase);
			if (destination == null) continue;
			List<ALUVISA_Link> nextLinks = new ArrayList<ALUVISA_Link>(links);
			nextLinks.add(link);
			if (destination == phases.get(0))
			{
				lpath.add(path(phases, nextLinks));
				extended = true;
			}
			else if (!phases.contains(destination))
			{
				List<ALUVISA_Phase> nextPhases = new ArrayList<ALUVISA_Phase>(phases);
				nextPhases.add(destination);
				paths(nextPhases, nextLinks, lpath);
				extended = true;
			}
		}
		if (!extended) lpath.add(path(phases, links));
	}

	private ALUVISA_Plan path(List<ALUVISA_Phase> phases, List<ALUVISA_Link> links)
	{
		ALUVISA_Plan path = new ALUVISA_Plan();
		path.number = number;
		path.structure = structure;
		path.offset = offset;
		path.controlMode = controlMode;
		path.lphase = phases;
		path.llink = links;
		return path;
	}

	/**
	 * The phases in order, each followed by the steps of its link to the next one (the last one's
	 * link back to the first closes the cycle).
	 */
	@JsonIgnore
	public List<ALUVISA_Phase> getPathSequence()
	{
		List<ALUVISA_Phase> sequence = new ArrayList<ALUVISA_Phase>();
		for (int i = 0; i < lphase.size(); i++)
		{
			sequence.add(lphase.get(i));
			ALUVISA_Link link = getLink(lphase.get(i).number, lphase.get((i + 1) % lphase.size()).number);
			if (link != null) sequence.addAll(link.lTransition);
		}
		return sequence;
	}

	/**
	 * Gives phase previousNumber the number and colours of stable phase newNumber, and moves its
	 * links with it. Refused when the structure has a phase newNumber already.
	 */
	public void updatePhase(M_SubcontrollerConfiguration m_subcontrollerConfiguration, int previousNumber, int newNumber) throws Exception
	{
		if (previousNumber == newNumber) return;
		ALUVISA_Phase phase = getPhase(previousNumber);
		if (phase == null) return;
		if (getPhase(newNumber) != null) throw new Exception("Phase " + newNumber + " already in structure " + number);
		phase.number = newNumber;
		ALUVISA_Phase stable = m_subcontrollerConfiguration.getPhaseStable(newNumber);
		if (stable != null) phase.lcolor = new ArrayList<Integer>(stable.lcolor);
		for (ALUVISA_Link link : llink)
		{
			if (link.sourcePhase == previousNumber) link.sourcePhase = newNumber;
			if (link.destinationPhase == previousNumber) link.destinationPhase = newNumber;
		}
	}

	ALUVISA_Phase getPhase(int number)
	{
		for (ALUVISA_Phase phase : lphase) if (phase.number == number) return phase;
		return null;
	}

	ALUVISA_Link getLink(int sourcePhase, int destinationPhase)
	{
		for (ALUVISA_Link link : llink) if (link.sourcePhase == sourcePhase && link.destinationPhase == destinationPhase) return link;
		return null;
	}
}
