// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * Lamp supervision of a group: which colours and levels are checked, loads and lamp counts.
 */
public class M_Lamps
{
	public boolean checkRed = false;
	public boolean checkYellow = false;
	public boolean checkGreen = false;
	public boolean checkLevel3Red = false;
	public boolean checkLevel3Yellow = false;
	public boolean checkLevel3Green = false;
	public boolean flashLevel1 = false;
	public boolean flashLevel2 = false;
	public boolean flashLevel3 = false;
	public int minimumLoad = 0;
	public int maximumLoadRed = 0;
	public int maximumLoadYellow = 0;
	public int maximumLoadGreen = 0;
	public int totalLampsRed = 0;
	public int totalLampsYellow = 0;
	public int totalLampsGreen = 0;
	public int totalLampsLevel1Red = 0;
	public int totalLampsLevel1Yellow = 0;
	public int totalLampsLevel1Green = 0;
	public int totalLampsLevel2Red = 0;
	public int totalLampsLevel2Yellow = 0;
	public int totalLampsLevel2Green = 0;
	public int redGroupsWhenWarning = 0;
}
