// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * One alarm of the controller's error lists: time, severity (1 normal, 2 critical), code and text.
 */
public class ITC_Alarm
{
	public long timestamp = 0;
	public int severity = 0;
	public String code = "";
	public String description = "";
}
