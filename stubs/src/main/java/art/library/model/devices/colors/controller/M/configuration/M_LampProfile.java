// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

public class M_LampProfile
{
	public int number = 0;
	public int brightNominalLoad = 0;
	public int dimmingNominalLoad = 0;
	public int brightMinimumLoad = 0;
	public int dimmingMinimumLoad = 0;
	public int maximumLoad = 0;
	public int lampMonitoringDelayOn = 0;
	public int lampMonitoringDelayOff = 0;
	public int brightLampActiveVoltage = 0;
	public int dimmingLampActiveVoltage = 0;
	public int lampInactiveVoltage = 0;
	public int brightLampActiveCurrent = 0;
	public int dimmingLampActiveCurrent = 0;
	public int lampInactiveCurrent = 0;
}
