// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.realtime;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Presence of one detector (1-21): -1 unknown, 0 free, 1 occupied; timestamp is the time of the
 * last change.
 */
public class M_ControllerRealtimePresenceDetector
{
	public int number = 0;
	public int presence = -1;
	public long timestamp = 0;

	@JsonIgnore
	public String getTextState()
	{
		if (presence == 1) return "ON";
		if (presence == 0) return "OFF";
		return "";
	}
}
