package sytetec.applications.teddy.trafficcounter.controllers.types;

import java.util.Calendar;

public class DGT_Time {

    public long timestamp = 0;

    /**
     * Same layout as the ORDTIME request and the DUP reply: day, month, year (two bytes), hour,
     * minute and second of the device's local time.
     */
    public void readTIME(DGT_InputStream input) throws Exception
    {
        int day = input.getByte();
        int month = input.getByte();
        int year = input.getShort();
        int hour = input.getByte();
        int minute = input.getByte();
        int second = input.getByte();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        timestamp = calendar.getTimeInMillis();
    }
}
