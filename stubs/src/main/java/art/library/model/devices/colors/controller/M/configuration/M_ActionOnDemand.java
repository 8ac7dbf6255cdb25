// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * An action on a demand. actionType: 0 phase assignment, 1 extension, 2 direct group, 3 alarm,
 * 4 direct group with traffic group, 10 bus priority, 21 plan selection, 22 special demand
 * selection; the fields with that prefix belong to it. cancellationMask: 21 logical detectors.
 */
public class M_ActionOnDemand
{
	public int number = 0;
	public int demand = 0;
	public int actionType = 0;
	public int cancellationMask = 0;

	public int phaseassignment_phase = 0;
	public boolean phaseassignment_cancelAtBeginning = false;

	public int extension_phase = 0;
	public boolean extension_cancelAtBeginning = false;

	public int directgroup_group = 0;
	public int directgroup_phase = 0;
	public boolean directgroup_cancelAtBeginning = false;
	public boolean directgroup_executionDuringPhase = false;
	public int directgroup_stateRed = 0;
	public int directgroup_stateYellow = 0;
	public int directgroup_stateGreen = 0;
	public int directgroup_stateIntermitence = 0;

	public int alarm_number = 0;
	public boolean alarm_cancellation = false;

	public boolean group_cancelAtBeginning = false;
	public boolean group_executionDuringState = false;
	public int group_trafficGroupNumber = 0;
	public int group_trafficGroupState = 0;
	public int group_directGroup = 0;
	public int group_directgroup_stateRed = 0;
	public int group_directgroup_stateYellow = 0;
	public int group_directgroup_stateGreen = 0;
	public int group_directgroup_stateIntermitence = 0;

	public int buspriority_phase = 0;
	public int buspriority_plan = 0;
	public int buspriority_minimumTime = 0;

	public int planselection_plan = 0;
	public boolean planselection_cancelAtBeginning = false;

	public int specialdemandselection_demand = 0;
	public int specialdemandselection_time = 0;
}
