// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

import java.lang.reflect.Field;

/**
 * A traffic-light controller spoken to over the M protocol: where it is, and its status,
 * real-time values and alarms, the same objects for its whole life.
 */
public class M_Controller
{
	private String identifier = "";
	private M_ControllerInformation deviceInformation = new M_ControllerInformation();
	private M_ControllerStatus deviceStatus = new M_ControllerStatus();
	private M_ControllerRealtime deviceRealtime = new M_ControllerRealtime();
	private M_ControllerAlarms deviceAlarms = new M_ControllerAlarms();
	private long lastTimestampStatusUpdate = 0;

	public M_Controller(String identifier)
	{
		this.identifier = identifier;
	}

	public M_ControllerInformation getDeviceInformation()
	{
		return deviceInformation;
	}

	public M_ControllerStatus getDeviceStatus()
	{
		return deviceStatus;
	}

	public M_ControllerRealtime getDeviceRealtime()
	{
		return deviceRealtime;
	}

	public M_ControllerAlarms getDeviceAlarms()
	{
		return deviceAlarms;
	}

	public void setLastTimestampStatusUpdate(long timestamp)
	{
		lastTimestampStatusUpdate = timestamp;
	}

	/**
	 * Raises the alarm of that M_ControllerAlarms field at timestamp, keeping the time it was first
	 * raised while it stays on, or sets it to 0 when not active. Unknown names are ignored.
	 */
	public synchronized void setAlarm(String name, boolean active, long timestamp)
	{
		try
		{
			Field field = M_ControllerAlarms.class.getField(name);
			if (!active) field.setLong(deviceAlarms, 0L);
			else if (field.getLong(deviceAlarms) == 0L) field.setLong(deviceAlarms, timestamp);
		}
		catch (Exception e) {}
	}

	/**
	 * Raises the alarm at timestamp, or clears it when timestamp is 0.
	 */
	public void setAlarm(String name, long timestamp)
	{
		setAlarm(name, timestamp != 0L, timestamp);
	}
}
