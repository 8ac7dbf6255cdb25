// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.realtime;

/**
 * Output state of one traffic group: each colour 0 off, 1 on, 2 fast flashing, 3 slow flashing;
 * tilt 1 when the group is in tilt.
 */
public class M_ControllerRealtimeGroup
{
	public int number = 0;
	public int tilt = 0;
	public byte redOutputStatus = 0;
	public byte yellowOutputStatus = 0;
	public byte greenOutputStatus = 0;
}
