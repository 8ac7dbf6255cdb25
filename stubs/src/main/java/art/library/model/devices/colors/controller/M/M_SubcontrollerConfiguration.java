// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Emergency;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialDemand;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialPhase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Startup;
import art.library.model.devices.colors.controller.M.configuration.M_ActionOnDemand;
import art.library.model.devices.colors.controller.M.configuration.M_Phase;
import art.library.model.devices.colors.controller.M.configuration.M_TimeTable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * A subcontroller: its traffic groups (numbers), stable phases, structures, plans, emergencies,
 * special demands, conflictive transitions, actions on demand, timetable and startup.
 */
public class M_SubcontrollerConfiguration
{
	public int number = 0;
	public List<Integer> ltrafficGroup = new ArrayList<Integer>();
	public List<ALUVISA_Phase> lphaseStable = new ArrayList<ALUVISA_Phase>();
	public List<ALUVISA_Plan> listStructure = new ArrayList<ALUVISA_Plan>();
	public List<ALUVISA_Plan> listPlan = new ArrayList<ALUVISA_Plan>();
	public List<ALUVISA_ConflictiveTransition> listConflictiveTransition = new ArrayList<ALUVISA_ConflictiveTransition>();
	public List<ALUVISA_Emergency> listEmergency = new ArrayList<ALUVISA_Emergency>();
	public List<ALUVISA_SpecialDemand> listSpecialDemands = new ArrayList<ALUVISA_SpecialDemand>();
	public List<M_ActionOnDemand> laction = new ArrayList<M_ActionOnDemand>();
	public List<M_TimeTable> ltimetable = new ArrayList<M_TimeTable>();
	public ALUVISA_Startup startup = new ALUVISA_Startup();

	public ALUVISA_Phase getPhaseStable(int number)
	{
		for (ALUVISA_Phase phase : lphaseStable) if (phase.number == number) return phase;
		return null;
	}

	public ALUVISA_Plan getPlan(int number)
	{
		for (ALUVISA_Plan plan : listPlan) if (plan.number == number) return plan;
		return null;
	}

	public ALUVISA_Plan getSytetecStructure(int number)
	{
		for (ALUVISA_Plan structure : listStructure) if (structure.number == number) return structure;
		return null;
	}

	public boolean existsSytetecPlan(int number)
	{
		return getPlan(number) != null;
	}

	public boolean existsConflictiveTransition(int sourcePlan, int destinationPlan)
	{
		for (ALUVISA_ConflictiveTransition conflictive : listConflictiveTransition)
		{
			if (conflictive.sourcePlan == sourcePlan && conflictive.destinationPlan == destinationPlan) return true;
		}
		return false;
	}

	public boolean existsSpecialDemand(int number)
	{
		for (ALUVISA_SpecialDemand demand : listSpecialDemands) if (demand.number == number) return true;
		return false;
	}

	public int nextSpecialDemandNumber()
	{
		return next(listSpecialDemands, demand -> demand.number);
	}

	// Combo entries: a blank first, then the numbers in order

	@JsonIgnore
	public String[] getPlansNumbers()
	{
		List<Integer> numbers = new ArrayList<Integer>();
		for (ALUVISA_Plan plan : listPlan) numbers.add(plan.number);
		return texts(numbers, false);
	}

	@JsonIgnore
	public String[] getStructuresNumbers()
	{
		List<Integer> numbers = new ArrayList<Integer>();
		for (ALUVISA_Plan structure : listStructure) numbers.add(structure.number);
		return texts(numbers, false);
	}

	@JsonIgnore
	public String[] getPhasesStablesNumbers()
	{
		List<Integer> numbers = new ArrayList<Integer>();
		for (ALUVISA_Phase phase : lphaseStable) numbers.add(phase.number);
		return texts(numbers, false);
	}

	@JsonIgnore
	public String[] getPhasesStablesNumbersWithZero()
	{
		List<Integer> numbers = new ArrayList<Integer>();
		for (ALUVISA_Phase phase : lphaseStable) numbers.add(phase.number);
		return texts(numbers, true);
	}

	static String[] texts(List<Integer> numbers, boolean zero)
	{
		numbers.sort(Comparator.naturalOrder());
		List<String> result = new ArrayList<String>();
		result.add(" ");
		if (zero) result.add("0");
		for (Integer number : numbers) result.add("" + number);
		return result.toArray(new String[result.size()]);
	}

	/** One more than the highest number in the list, 1 for an empty list. */
	static <T> int next(List<T> list, ToIntFunction<T> number)
	{
		int next = 1;
		for (T item : list) next = Math.max(next, number.applyAsInt(item) + 1);
		return next;
	}

	// Lists

	public void addAction()
	{
		M_ActionOnDemand action = new M_ActionOnDemand();
		action.number = next(laction, other -> other.number);
		laction.add(action);
	}

	public void removeAction(M_ActionOnDemand action)
	{
		laction.remove(action);
	}

	public void addConflictiveTransition()
	{
		listConflictiveTransition.add(new ALUVISA_ConflictiveTransition());
	}

	public void addConflictiveTransition(ALUVISA_ConflictiveTransition conflictive)
	{
		listConflictiveTransition.add(conflictive);
	}

	public void removeConflictiveTransition(ALUVISA_ConflictiveTransition conflictive)
	{
		listConflictiveTransition.remove(conflictive);
	}

	public void addSpecialDemand()
	{
		ALUVISA_SpecialDemand demand = new ALUVISA_SpecialDemand();
		demand.number = nextSpecialDemandNumber();
		listSpecialDemands.add(demand);
	}

	public void addSpecialDemand(ALUVISA_SpecialDemand demand)
	{
		listSpecialDemands.add(demand);
	}

	public void removeSpecialDemand(ALUVISA_SpecialDemand demand)
	{
		listSpecialDemands.remove(demand);
	}

	/**
	 * A new emergency holds its one phase, all groups red; its editor has no row to add it.
	 */
	public void addSytetecEmergency()
	{
		ALUVISA_Emergency emergency = new ALUVISA_Emergency();
		ALUVISA_Phase phase = new ALUVISA_Phase();
		phase.number = 1;
		for (int i = 0; i < ltrafficGroup.size(); i++) phase.lcolor.add(M_Phase.RED);
		emergency.lphase.add(phase);
		listEmergency.add(emergency);
	}

	public void removeSytetecEmergency(ALUVISA_Emergency emergency)
	{
		listEmergency.remove(emergency);
	}

	/**
	 * Adds an empty plan with the lowest free number.
	 */
	public void addSytetecPlan()
	{
		ALUVISA_Plan plan = new ALUVISA_Plan();
		plan.number = 1;
		while (existsSytetecPlan(plan.number)) plan.number++;
		listPlan.add(plan);
		listPlan.sort(Comparator.comparingInt(p -> p.number));
	}

	public void removePlan(ALUVISA_Plan plan)
	{
		listPlan.remove(plan);
	}

	/**
	 * The subcontroller gets groups firstGroup .. firstGroup+groups-1; every phase and step keeps a
	 * colour per group (red for a new one).
	 */
	public void updateTrafficGroups(int firstGroup, int groups)
	{
		ltrafficGroup.clear();
		for (int i = 0; i < groups; i++) ltrafficGroup.add(firstGroup + i);
		for (M_Phase phase : getAllPhases())
		{
			while (phase.lcolor.size() > groups) phase.lcolor.remove(phase.lcolor.size() - 1);
			while (phase.lcolor.size() < groups) phase.lcolor.add(M_Phase.RED);
		}
	}

	/**
	 * Gives every plan made from structure the intergreen the structure now has on the link whose
	 * steps are lTransition.
	 */
	public void updateStructureLink(ALUVISA_Plan structure, List<ALUVISA_Phase> lTransition)
	{
		for (ALUVISA_Link link : structure.llink)
		{
			if (link.lTransition != lTransition) continue;
			for (ALUVISA_Plan plan : listPlan)
			{
				if (plan.structure != structure.number || plan == structure) continue;
				for (ALUVISA_Link planLink : plan.llink)
				{
					if (planLink.sourcePhase != link.sourcePhase || planLink.destinationPhase != link.destinationPhase) continue;
					planLink.lTransition = new ArrayList<ALUVISA_Phase>();
					for (ALUVISA_Phase step : lTransition) planLink.lTransition.add(copy(step));
				}
			}
		}
	}

	/**
	 * Phases of structures and plans take the colours of their stable phase, and structures and plans
	 * are kept in number order.
	 */
	void toSytetec()
	{
		listStructure.sort(Comparator.comparingInt(p -> p.number));
		listPlan.sort(Comparator.comparingInt(p -> p.number));
		List<ALUVISA_Plan> lplan = new ArrayList<ALUVISA_Plan>(listStructure);
		lplan.addAll(listPlan);
		for (ALUVISA_Plan plan : lplan)
		{
			for (ALUVISA_Phase phase : plan.lphase)
			{
				ALUVISA_Phase stable = getPhaseStable(phase.number);
				if (stable != null && !stable.lcolor.equals(phase.lcolor)) phase.lcolor = new ArrayList<Integer>(stable.lcolor);
			}
		}
	}

	private List<M_Phase> getAllPhases()
	{
		List<M_Phase> result = new ArrayList<M_Phase>(lphaseStable);
		List<ALUVISA_Plan> lplan = new ArrayList<ALUVISA_Plan>(listStructure);
		lplan.addAll(listPlan);
		for (ALUVISA_Plan plan : lplan)
		{
			result.addAll(plan.lphase);
			for (ALUVISA_Link link : plan.llink) result.addAll(link.lTransition);
		}
		for (ALUVISA_Emergency emergency : listEmergency)
		{
			result.addAll(emergency.getPhases());
		}
		for (ALUVISA_ConflictiveTransition conflictive : listConflictiveTransition) result.addAll(conflictive.lIntergreen);
		for (ALUVISA_SpecialDemand demand : listSpecialDemands)
		{
			for (ALUVISA_SpecialPhase special : demand.lphase) result.addAll(special.lIntergreen);
		}
		if (startup != null) result.addAll(startup.lPhase);
		return result;
	}

	private static ALUVISA_Phase copy(ALUVISA_Phase phase)
	{
		ALUVISA_Phase copy = new ALUVISA_Phase();
		copy.number = phase.number;
		copy.lcolor = new ArrayList<Integer>(phase.lcolor);
		copy.maximumTime = phase.maximumTime;
		copy.minimumTime = phase.minimumTime;
		copy.extensionTime = phase.extensionTime;
		return copy;
	}
}
