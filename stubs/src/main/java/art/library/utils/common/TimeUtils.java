// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils.common;

public class TimeUtils
{
    /**
     * The signed difference timestamp1 - timestamp2 as "+HH:MM:SS", with days in front when there
     * are any ("-2d 01:00:07").
     */
    public static String getTimeDifferenceSign(long timestamp1, long timestamp2)
    {
        long difference = timestamp1 - timestamp2;
        String sign = difference<0 ? "-" : "+";
        long seconds = Math.abs(difference) / 1000;
        long days = seconds / 86400;
        String time = String.format("%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
        return sign + (days>0 ? days + "d " : "") + time;
    }
}
