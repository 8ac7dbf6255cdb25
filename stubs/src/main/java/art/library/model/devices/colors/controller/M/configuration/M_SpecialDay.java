// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Calendar;

/**
 * A special day of every year: day, month (1-12) and the weekday it runs as (1 Monday ... 7 Sunday,
 * 0 none).
 */
public class M_SpecialDay
{
	public int day = 1;
	public int month = 1;
	public int weekday = 0;

	/**
	 * Midnight of this day in the current year, local time.
	 */
	@JsonIgnore
	public long getTimestamp()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.getInstance().get(Calendar.YEAR), month - 1, day, 0, 0, 0);
		return calendar.getTimeInMillis();
	}
}
