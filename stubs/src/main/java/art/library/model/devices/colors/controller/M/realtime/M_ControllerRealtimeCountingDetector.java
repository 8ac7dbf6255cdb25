// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.realtime;

/**
 * Last counting period of one detector: vehicles and occupancy (0..65535).
 */
public class M_ControllerRealtimeCountingDetector
{
	public int number = 0;
	public int counting = 0;
	public int occupancy = 0;
	public long timestamp = 0;
}
