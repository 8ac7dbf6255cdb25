// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusITC;

import java.util.ArrayList;
import java.util.List;

/**
 * Status of the controller: group alarms, subcontroller states, whether the real-time reading is
 * current (1) or not (0), and the ITC status.
 */
public class M_ControllerStatus
{
	public List<M_ControllerStatusGroup> lgroup = new ArrayList<M_ControllerStatusGroup>();
	public List<M_ControllerStatusSubcontroller> lsubcontroller = new ArrayList<M_ControllerStatusSubcontroller>();
	public int detectorsRealtime = 0;
	public int groupsRealtime = 0;
	public M_ControllerStatusITC itcStatus = new M_ControllerStatusITC();
}
