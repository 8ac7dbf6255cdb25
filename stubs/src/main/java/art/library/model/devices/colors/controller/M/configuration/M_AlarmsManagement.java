// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * What each alarm does, as 5-bit masks: bit 0 fixed times, 1 dark, 2 flashing, 3 save, 4 transmit.
 */
public class M_AlarmsManagement
{
	public int damagedGreenGroup = 0;
	public int damagedYellowGroup = 0;
	public int damagedRedGroup = 0;
	public int blownGreenLamp = 0;
	public int blownYellowLamp = 0;
	public int blownRedLamp = 0;
	public int temperature = 0;
	public int voltage = 0;
	public int recording = 0;
	public int[] programmed = new int[7];
}
