// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.schedule;

import java.awt.Color;
import java.util.Calendar;

/**
 * A block of time in a schedule, from timestampStart to timestampEnd (epoch milliseconds).
 */
public class ScheduleTask
{
	public long timestampStart = 0;
	public long timestampEnd = 0;
	public Calendar calendarBegin = null;
	public String name = "";
	public String description = "";
	public Color color = new Color(135, 170, 215);
	public Object object = null;

	public ScheduleTask(long timestampStart, long timestampEnd)
	{
		setTimestamps(timestampStart, timestampEnd);
	}

	public void setTimestamps(long timestampStart, long timestampEnd)
	{
		this.timestampStart = timestampStart;
		this.timestampEnd = timestampEnd;
		calendarBegin = Calendar.getInstance();
		calendarBegin.setTimeInMillis(timestampStart);
	}
}
