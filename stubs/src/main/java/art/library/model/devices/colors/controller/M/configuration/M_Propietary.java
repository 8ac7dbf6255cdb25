// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * General parameters of the controller. The input arrays hold input codes (version 2: 65-68 units,
 * 101-148 video, 201-248 red groups; version 3: 500 + index); the recording password is
 * configurationCode.
 */
public class M_Propietary
{
	public String controllerNumber = "";
	public String configurationCode = "";
	public int frequency = 0;
	public int lampVoltage = 0;
	public boolean lampSupervision = false;
	public boolean internalClock = false;
	public int referenceTime = 0;
	public int openDoor = 0;
	public int detectorsDataType = 0;
	public int detectorsAdaptativeDataType = 0;
	public int communicationsTimeout = 0;
	public int adaptativeTimeout = 0;
	public String serialSettings = "";
	public int temperatureMin = 0;
	public int temperatureMax = 0;
	public int voltageMin = 0;
	public int voltageMax = 0;
	public int[] classificationSpeeds = new int[0];
	public int[] classificationLengths = new int[0];
	public int[] buttonGuard = new int[4];
	public int[] synchronizationOutput = new int[4];
	public int[] synchronizationInput = new int[4];
	public int[] programmedAlarms = new int[7];
}
