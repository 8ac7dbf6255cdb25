// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils.common;

public class ArrayUtils
{
    /** Each value cut to its low 8 bits, same length and order. */
    public static byte[] toByteArray(int[] values)
    {
        byte[] result = new byte[values.length];
        for (int i=0; i<values.length; i++)
            result[i] = (byte) values[i];
        return result;
    }
}
