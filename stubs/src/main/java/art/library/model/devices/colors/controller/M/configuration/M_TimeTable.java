// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * One entry of the weekly timetable (times in the week of Monday 1 May 2000): operation mode
 * (1 fixed, 2 semi-actuated, 3 actuated, 4 flashing, 5 group), plan and outputs.
 */
public class M_TimeTable
{
	public long timestampStart = 0;
	public long timestampEnd = 0;
	public int operationMode = 0;
	public int plan = 0;
	public int redOutput = 0;
	public int yellowOutput = 0;
	public int greenOutput = 0;
}
