// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.status;

import art.library.model.devices.colors.controller.M.configuration.ITC_Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * State read from the ITC port (modes, status; -1 and 7 when not connected) and over SSH (process
 * figures of /proc, configuration text, current and logged errors).
 */
public class M_ControllerStatusITC
{
	public int colorsMode = -1;
	public int controlMode = -1;
	public int failureMode = -1;
	public int lampsMode = -1;
	public int status = 7;

	public String versionNumber = null;
	public String versionDate = null;
	public int threads = 0;
	public String executionTime = null;
	public String cpuTime = null;
	public long vmPeak = 0;
	public long vmSize = 0;
	public long vmLck = 0;
	public long vmHWM = 0;
	public long vmRSS = 0;
	public long vmData = 0;
	public long vmStk = 0;
	public long vmExe = 0;
	public long vmLib = 0;
	public long vmPTE = 0;

	public String configuration = "";

	public List<ITC_Alarm> lErrors = new ArrayList<ITC_Alarm>();
	public List<ITC_Alarm> lLogErrors = new ArrayList<ITC_Alarm>();
	public List<ITC_Alarm> lLogLamps = new ArrayList<ITC_Alarm>();
	public List<ITC_Alarm> lLogMains = new ArrayList<ITC_Alarm>();
	public List<ITC_Alarm> lLogTemperatures = new ArrayList<ITC_Alarm>();
}
