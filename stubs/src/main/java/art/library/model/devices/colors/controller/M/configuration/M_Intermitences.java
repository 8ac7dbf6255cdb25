// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * On and off times of slow and fast flashing.
 */
public class M_Intermitences
{
	public int slowON = 0;
	public int slowOFF = 0;
	public int fastON = 0;
	public int fastOFF = 0;
}
