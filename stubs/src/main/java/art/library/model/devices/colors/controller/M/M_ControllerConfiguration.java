// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

import art.library.model.devices.DeviceConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_AlarmsManagement;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;
import art.library.model.devices.colors.controller.M.configuration.M_DirectGroup;
import art.library.model.devices.colors.controller.M.configuration.M_Intermitences;
import art.library.model.devices.colors.controller.M.configuration.M_IoCard;
import art.library.model.devices.colors.controller.M.configuration.M_LampProfile;
import art.library.model.devices.colors.controller.M.configuration.M_LogicalDetector;
import art.library.model.devices.colors.controller.M.configuration.M_OperationMode;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorStrategical;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorTactical;
import art.library.model.devices.colors.controller.M.configuration.M_Propietary;
import art.library.model.devices.colors.controller.M.configuration.M_SafetyGeneral;
import art.library.model.devices.colors.controller.M.configuration.M_SpecialDay;
import art.library.model.devices.colors.controller.M.configuration.M_TrafficGroup;
import art.library.model.devices.colors.controller.M.tables.M_ControllerWriter;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of an M controller: general parameters, groups, detectors, demands, special
 * days, alarms, and its subcontrollers (numbered 1..n, element i has number i+1). A new one is an
 * empty, usable configuration.
 */
public class M_ControllerConfiguration extends DeviceConfiguration
{
	public M_Propietary propietary = new M_Propietary();
	public M_OperationMode operationMode = new M_OperationMode();
	public M_Intermitences intermitences = new M_Intermitences();
	public M_SafetyGeneral safetyGeneral = new M_SafetyGeneral();
	public M_AlarmsManagement alarmsManagement = new M_AlarmsManagement();
	public List<M_TrafficGroup> ltrafficGroup = new ArrayList<M_TrafficGroup>();
	public List<M_DirectGroup> ldirectGroup = new ArrayList<M_DirectGroup>();
	public List<M_LampProfile> llampProfiles = new ArrayList<M_LampProfile>();
	public List<M_IoCard> lioCards = new ArrayList<M_IoCard>();
	public List<M_PhysicalDetectorStrategical> lstrategicalDetector = new ArrayList<M_PhysicalDetectorStrategical>();
	public List<M_PhysicalDetectorTactical> ltacticalDetector = new ArrayList<M_PhysicalDetectorTactical>();
	public List<M_LogicalDetector> llogicalDetector = new ArrayList<M_LogicalDetector>();
	public List<M_Demand> ldemand = new ArrayList<M_Demand>();
	public List<M_SpecialDay> lspecialDay = new ArrayList<M_SpecialDay>();
	public List<M_SubcontrollerConfiguration> lsubcontroller = new ArrayList<M_SubcontrollerConfiguration>();

	/**
	 * The tables of this configuration as a .tbl file holds them.
	 */
	@JsonIgnore
	public byte[] getTblInformation() throws Exception
	{
		return M_ControllerWriter.getTables(this);
	}

	/**
	 * Readies a copy for the editor (see M_SubcontrollerConfiguration.toSytetec).
	 */
	public void toSytetec()
	{
		for (M_SubcontrollerConfiguration subcontroller : lsubcontroller) subcontroller.toSytetec();
	}

	// Subcontrollers

	public M_SubcontrollerConfiguration getSubcontroller(int number)
	{
		for (M_SubcontrollerConfiguration subcontroller : lsubcontroller) if (subcontroller.number == number) return subcontroller;
		return null;
	}

	public void addSubcontroller()
	{
		M_SubcontrollerConfiguration subcontroller = new M_SubcontrollerConfiguration();
		subcontroller.number = lsubcontroller.size() + 1;
		lsubcontroller.add(subcontroller);
	}

	public void removeSubcontroller(int number)
	{
		lsubcontroller.remove(getSubcontroller(number));
	}

	// Groups

	@JsonIgnore
	public List<M_TrafficGroup> getTrafficGroups()
	{
		return ltrafficGroup;
	}

	@JsonIgnore
	public List<M_DirectGroup> getDirectGroups()
	{
		return ldirectGroup;
	}

	public void addTrafficGroup()
	{
		M_TrafficGroup group = new M_TrafficGroup();
		group.number = M_SubcontrollerConfiguration.next(ltrafficGroup, other -> other.number);
		ltrafficGroup.add(group);
	}

	/**
	 * Removes the group and its number from the incompatibilities of the others.
	 */
	public void removeTrafficGroup(M_TrafficGroup group)
	{
		if (!ltrafficGroup.remove(group)) return;
		for (M_TrafficGroup other : ltrafficGroup) other.lincompatibility.remove(Integer.valueOf(group.number));
	}

	public void addDirectGroup()
	{
		M_DirectGroup group = new M_DirectGroup();
		group.number = M_SubcontrollerConfiguration.next(ldirectGroup, other -> other.number);
		ldirectGroup.add(group);
	}

	public void removeDirectGroup(M_DirectGroup group)
	{
		ldirectGroup.remove(group);
	}

	// Lamp profiles and IO cards

	public void addLampProfile()
	{
		M_LampProfile profile = new M_LampProfile();
		profile.number = M_SubcontrollerConfiguration.next(llampProfiles, other -> other.number);
		llampProfiles.add(profile);
	}

	public void removeLampProfile(M_LampProfile profile)
	{
		llampProfiles.remove(profile);
	}

	public void addIoCard()
	{
		M_IoCard card = new M_IoCard();
		card.number = M_SubcontrollerConfiguration.next(lioCards, other -> other.number);
		lioCards.add(card);
	}

	public void removeIoCard(M_IoCard card)
	{
		lioCards.remove(card);
	}

	// Detectors and demands

	public void addLogicalDetector()
	{
		M_LogicalDetector detector = new M_LogicalDetector();
		detector.number = M_SubcontrollerConfiguration.next(llogicalDetector, other -> other.number);
		llogicalDetector.add(detector);
	}

	public void removeLogicalDetector(M_LogicalDetector detector)
	{
		llogicalDetector.remove(detector);
	}

	public void addDemand()
	{
		M_Demand demand = new M_Demand();
		demand.number = M_SubcontrollerConfiguration.next(ldemand, other -> other.number);
		ldemand.add(demand);
	}

	public void removeDemand(M_Demand demand)
	{
		ldemand.remove(demand);
	}

	// Special days, matched by day and month

	public void addSpecialDay(M_SpecialDay special)
	{
		removeSpecialDay(special);
		lspecialDay.add(special);
	}

	public void removeSpecialDay(M_SpecialDay special)
	{
		lspecialDay.removeIf(other -> other.day == special.day && other.month == special.month);
	}

	// Combo entries: a blank first, then the numbers in order

	@JsonIgnore
	public String[] getDemandsNumbers()
	{
		List<Integer> numbers = new ArrayList<Integer>();
		for (M_Demand demand : ldemand) numbers.add(demand.number);
		return M_SubcontrollerConfiguration.texts(numbers, false);
	}

	@JsonIgnore
	public String[] getSubcontrollerNumbers()
	{
		List<Integer> numbers = new ArrayList<Integer>();
		for (M_SubcontrollerConfiguration subcontroller : lsubcontroller) numbers.add(subcontroller.number);
		return M_SubcontrollerConfiguration.texts(numbers, false);
	}

	/**
	 * Strategical detectors as S1, S2 ..., then tactical ones as T1, T2 ...
	 */
	@JsonIgnore
	public String[] getPhysicalDetectorsNumbers()
	{
		List<String> result = new ArrayList<String>();
		result.add(" ");
		for (M_PhysicalDetectorStrategical detector : lstrategicalDetector) result.add("S" + detector.number);
		for (M_PhysicalDetectorTactical detector : ltacticalDetector) result.add("T" + detector.number);
		return result.toArray(new String[result.size()]);
	}
}
