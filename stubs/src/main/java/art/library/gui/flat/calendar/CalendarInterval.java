// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.calendar;

import java.awt.Color;

/**
 * Days marked in a calendar: from timestamp1 to timestamp2 (0: the day of timestamp1 alone), with
 * their colours and a short text.
 */
public class CalendarInterval
{
	public long timestamp1 = 0;
	public long timestamp2 = 0;
	public Color background = Color.green;
	public Color foreground = Color.black;
	public String text = "";

	public CalendarInterval()
	{
	}
}
