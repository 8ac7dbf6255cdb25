// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * Safety parameters of a version 3 controller: mains limits, restart, earth deviation, dimming.
 */
public class M_SafetyGeneral
{
	public int brightMinimumMainsVoltage = 0;
	public int dimmingMinimumMainsVoltage = 0;
	public int brightMaximumMainsVoltage = 0;
	public int dimmingMaximumMainsVoltage = 0;
	public int brightNominalMainsVoltage = 0;
	public int dimmingNominalMainsVoltage = 0;
	public int criticalFrequencyLimit = 0;
	public int frequencyLimit = 0;
	public int autoRestartType = 0;
	public int autoRestartTime = 0;
	public int numberRestarts = 0;
	public int warningProtetiveEarthDeviation = 0;
	public int failureProtetiveEarthDeviation = 0;
	public int dimmingDigitalInput = 0;
	public int dimmingDigitalOutput = 0;
}
