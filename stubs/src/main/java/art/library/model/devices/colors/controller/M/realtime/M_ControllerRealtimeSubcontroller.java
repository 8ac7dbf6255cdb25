// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.realtime;

/**
 * Plan in force of one subcontroller: plan, phase, cycle second, adjust, and the time of day the
 * plan started (on 1 January 1970).
 */
public class M_ControllerRealtimeSubcontroller
{
	public int number = 0;
	public int plan = 0;
	public int phase = 0;
	public int cycle = 0;
	public byte adjust = 0;
	public long startTimestamp = 0;
}
