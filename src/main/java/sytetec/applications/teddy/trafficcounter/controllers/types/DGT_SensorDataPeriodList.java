/*
 * Decodes period-data replies from a DGT_InputStream into ldata, one DGT_SensorDataPeriod per
 * sensor per period. readDUP reads a single period whose timestamp includes seconds, and readDOP
 * reads a count of periods, each with an availability byte. Both hand the sensor body to
 * readSensorDataPeriod, which walks groups of sensor types, reads each record with
 * readSensorDouble or readSensorSingle and stamps the shared header values onto it. Records
 * accumulate across calls, and getSensor filters them by sensor number.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

import sytetec.applications.teddy.Shared;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DGT_SensorDataPeriodList {

    public List<DGT_SensorDataPeriod> ldata = new ArrayList<DGT_SensorDataPeriod>();

    /**
     * Linear scan in insertion order; returns a new list, empty when nothing matches, with one
     * entry per period the sensor appears in.
     */
    public List<DGT_SensorDataPeriod> getSensor(int number) throws Exception
    {
        List<DGT_SensorDataPeriod> result = new ArrayList<DGT_SensorDataPeriod>();
        for (DGT_SensorDataPeriod data : ldata)
        {
            if (data.sensor == number)
            {
                result.add(data);
            }
        }
        return result;
    }

    public void readDUP(DGT_InputStream input) throws Exception
    {
        // Java evaluates arguments left to right, so the fields are read as day, month, two-byte
        // year, hour, minute, second, then the two-byte period.
        long timestamp = getTimestamp(input.getByte(), input.getByte(), input.getShort(), input.getByte(), input.getByte(), input.getByte());
		int period = input.getShort();
        // No availability byte is read here, so these records are marked available.
        readSensorDataPeriod(input, timestamp, period, DGT_SensorDataPeriod.AVAILABILITY_DISPONIBLE);
    }

    public void readDOP(DGT_InputStream input) throws Exception
    {
        int numberPeriods = input.getByte();
        for(int i = 0; i < numberPeriods; i++)
        {
            // The five-argument overload has no seconds field, so the timestamp's seconds are
            // zero.
            long timestamp = getTimestamp(input.getByte(), input.getByte(), input.getShort(), input.getByte(), input.getByte());
		    int period = input.getShort();
		    int availability = input.getByte();
            // For any other availability value nothing more is read for that period and no records
            // are added.
            if (availability == DGT_SensorDataPeriod.AVAILABILITY_DISPONIBLE)
            {
                readSensorDataPeriod(input, timestamp, period, availability);
            }
        }
    }

    private void readSensorDataPeriod(DGT_InputStream input, long timestamp, int period, int availability) throws Exception
    {
        // Layout: relative error, count of sensor-type groups, then for each group a type byte, a
        // sensor count and that many records.
        int relativeError = input.getByte();
        int numberDifferentSensorTypes = input.getByte();
        for(int i = 0; i < numberDifferentSensorTypes; i++)
		{
            int sensorType = input.getByte();
            if (sensorType == DGT_SensorDataPeriod.TYPE_DOUBLE)
            {
                int numberSensorsType = input.getByte();
                for(int j = 0; j < numberSensorsType; j++)
                {
                    // The record readers parse only per-sensor bytes, so the period header values
                    // are copied on afterwards.
                    DGT_SensorDataPeriod data = readSensorDouble(input);
                    data.timestamp = timestamp;
                    data.period = period;
                    data.availability = availability;
                    data.sensorType = sensorType;
                    data.relativeError = relativeError;
                    ldata.add(data);
                }
            }
            else if (sensorType == DGT_SensorDataPeriod.TYPE_SINGLE)
            {
                int numberSensorsType = input.getByte();
                for(int j = 0; j < numberSensorsType; j++)
                {
                    DGT_SensorDataPeriod data = readSensorSingle(input);
                    data.timestamp = timestamp;
                    data.period = period;
                    data.availability = availability;
                    data.sensorType = sensorType;
                    data.relativeError = relativeError;
                    ldata.add(data);
                }
            }
            else
            {
                // Records have no length prefix, so an unknown type leaves no way to find the next
                // field and parsing stops with an exception.
                throw new Exception(Shared.getMessage("Unknow sensor type") + " " + sensorType);
            }
		}
    }

    private DGT_SensorDataPeriod readSensorDouble(DGT_InputStream input) throws Exception
    {
        // Fields follow in this fixed order; the three flags are true only for the value 1.
        DGT_SensorDataPeriod data = new DGT_SensorDataPeriod();
        data.sensor = input.getByte();
        data.intensity = input.getShort();
        data.occupancy = input.getByte();
        data.congestion = input.getByte() == 1;
        data.reverseDetection = input.getByte() == 1;
        data.reverseDirection = input.getByte() == 1;
        data.speed = input.getByte();
        data.length = (float)input.getByte()/10;
        data.distance = input.getByte();

        // Each classification block is a type byte, a count byte, then that many two-byte counts;
        // a repeated type replaces the earlier array.
        int numberClassificationTypes = input.getByte();
        for(int i = 0; i < numberClassificationTypes; i++)
        {
            int classificationType = input.getByte();
            if (classificationType == DGT_SensorDataPeriod.CLASSIFICATION_LENGTH)
            {
                data.lengths = new int[input.getByte()];
                for(int j = 0; j < data.lengths.length; j++)
                {
                    data.lengths[j] = input.getShort();
                }
            }
            else if (classificationType == DGT_SensorDataPeriod.CLASSIFICATION_SPEED)
            {
                data.speeds = new int[input.getByte()];
                for(int j = 0; j < data.speeds.length; j++)
                {
                    data.speeds[j] = input.getShort();
                }
            }
            else if (classificationType == DGT_SensorDataPeriod.CLASSIFICATION_SPEEDxLENGTH)
            {
                data.speedsxlengths = new int[input.getByte()];
                for(int j = 0; j < data.speedsxlengths.length; j++)
                {
                    data.speedsxlengths[j] = input.getShort();
                }
            }
            else
            {
                throw new Exception(Shared.getMessage("Classification type not supported") + " " + classificationType);
            }
        }
        return data;
    }

    private DGT_SensorDataPeriod readSensorSingle(DGT_InputStream input) throws Exception
    {
        // Reads only number, intensity, occupancy and congestion; speed, length, distance and the
        // class arrays keep their defaults.
        DGT_SensorDataPeriod data = new DGT_SensorDataPeriod();
        data.sensor = input.getByte();
        data.intensity = input.getShort();
        data.occupancy = input.getByte();
        data.congestion = input.getByte() == 1;

        return data;
    }

    private long getTimestamp(int day, int month, int year, int hour, int minute)
    {
        // Calendar.getInstance starts from the current time in the default time zone; all
        // date-time fields and milliseconds are then set, and the 1-based message month becomes
        // Calendar's 0-based one, e.g. 3 gives 2 (March).
        Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
    }

    private long getTimestamp(int day, int month, int year, int hour, int minute, int second)
    {
        // Same as the five-argument form, but the second comes from the message instead of zero.
        Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
    }
}
