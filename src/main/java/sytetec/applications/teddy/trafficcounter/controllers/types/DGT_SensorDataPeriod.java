/*
 * Holds one sensor's counts for one measurement period: header fields, the double-sensor
 * measurements, and per-class vehicle counts in lengths, speeds and speedsxlengths. The helper
 * methods derive the vehicles not covered by a length class and render the length and speed class
 * counts as comma-separated text.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

public class DGT_SensorDataPeriod {

    public final static byte TYPE_UNKNOWN = 0;
    public final static byte TYPE_DOUBLE = 1;
    public final static byte TYPE_SINGLE = 2;

    public final static byte CLASSIFICATION_UNKNOWN = 0;
    public final static byte CLASSIFICATION_LENGTH = 1;
    public final static byte CLASSIFICATION_SPEED = 2;
    public final static byte CLASSIFICATION_SPEEDxLENGTH = 4;

    public final static byte AVAILABILITY_UNKNOWN = 0;
    public final static byte AVAILABILITY_DISPONIBLE = 1;
    public final static byte AVAILABILITY_EN_CURSO = 2;
    public final static byte AVAILABILITY_PERDIDO = 4;

    //fields
    public int sensor = 0;
    public int sensorType = 0;
    public long timestamp = 0;
    public int period = 0;
    public int availability = 0;
    public int relativeError = 0;

    //double sensor
    public int intensity = 0;
    public int speed = 0;
    public int occupancy = 0;
    /**
     * Holds the raw byte divided by 10, e.g. 45 becomes 4.5.
     */
    public float length = 0;
    public int distance = 0;

    public boolean congestion;
    public boolean reverseDetection = false;
    public boolean reverseDirection = false;

    /**
     * Empty by default so the helpers below see zero classes when a classification block is
     * absent, as for single sensors.
     */
    public int[] lengths = new int[0];
    public int[] speeds = new int[0];
    public int[] speedsxlengths = new int[0];

    /**
     * Get unknown number of vehicles of the period
     * @return
     */
    public int getUnknown()
    {
        // Intensity minus the sum of the length classes, e.g. intensity 100 with lengths {60, 30}
        // gives 10.
        int unknown = intensity;
        try {
            for(int i = 0; i < lengths.length; i++)
            {
                unknown -= lengths[i];
            }
        } catch (Exception e) {}
        return unknown;
    }

    /**
     * Get unknown number of vehicles of the period in %
     * @return
     */
    public float getUnknownPercentage()
    {
        int unknown = getUnknown();
        // Guards the float division, which would otherwise give NaN or infinity; 10 unknown of 100
        // gives 10.0.
        if (intensity == 0) {
            return 0f;
        }
        return ((float)unknown / (float)intensity) * 100;
    }

    public String getLengthClassification()
    {
        // {60, 30} renders as "60, 30"; an empty array gives an empty string.
        String result = new String();
        try {
            for(int i = 0; i < lengths.length; i++)
            {
                if (i > 0) {
                    result += ", ";
                }
                result += lengths[i];
            }
        } catch (Exception e) {}
        return result;
    }

    public String getSpeedClassification()
    {
        String result = new String();
        try {
            for(int i = 0; i < speeds.length; i++)
            {
                if (i > 0) {
                    result += ", ";
                }
                result += speeds[i];
            }
        } catch (Exception e) {}
        return result;
    }

}
