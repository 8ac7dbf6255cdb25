// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.listeners;

/**
 * Told of the day the user clicked in a calendar.
 */
public interface FlatCalendarListener
{
	/**
	 * timestamp: the day at 00:00, epoch milliseconds in the default time zone.
	 */
	public void selected(long timestamp);
}
