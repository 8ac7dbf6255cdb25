// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

/**
 * Alarms of the controller: each holds the time it was raised, 0 while it is off.
 */
public class M_ControllerAlarms
{
	public long alarm_incompatibility = 0;
	public long alarm_sincronization = 0;
	public long alarm_transmission = 0;
	public long alarm_damaged_group = 0;
	public long alarm_blown_lamp = 0;
	public long alarm_damage_detector = 0;
	public long alarm_open_door = 0;
	public long alarm_manual_control = 0;
	public long alarm_autotest = 0;
	public long alarm_reset = 0;
	public long alarm_clock = 0;
	public long alarm_temperature = 0;
	public long alarm_data_checksum = 0;
	public long alarm_voltage = 0;
	public long alarm_local_recording = 0;
	public long alarm_remote_recording = 0;
	public long alarm_incorrect_access = 0;
	public long alarm_programmed_1 = 0;
	public long alarm_programmed_2 = 0;
	public long alarm_programmed_3 = 0;
	public long alarm_programmed_4 = 0;
	public long alarm_programmed_5 = 0;
	public long alarm_programmed_6 = 0;
	public long alarm_programmed_7 = 0;
	public long alarm_offline = 0;
	public long alarm_invalid = 0;
}
