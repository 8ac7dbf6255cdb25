// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.utils.licence;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

public class Licence
{
    /** One-way digest of the text: SHA-256 in lower-case hexadecimal. */
    public static String encrypt(String text) throws Exception
    {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A request code for this application on this machine: a digest of the application code, the
     * host name and the hardware addresses, shown as five groups of four characters.
     */
    public static String codeGeneration(String applicationCode) throws Exception
    {
        StringBuilder machine = new StringBuilder(applicationCode);
        machine.append('|').append(InetAddress.getLocalHost().getHostName());
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] address = network.getHardwareAddress();
            if (address!=null)
                machine.append('|').append(hex(address));
        }
        String digest = encrypt(machine.toString()).toUpperCase();
        StringBuilder code = new StringBuilder();
        for (int i=0; i<20; i+=4)
            code.append(i>0 ? "-" : "").append(digest, i, i + 4);
        return code.toString();
    }

    private static String hex(byte[] data)
    {
        StringBuilder result = new StringBuilder();
        for (byte b : data)
            result.append(String.format("%02x", b & 0xFF));
        return result.toString();
    }
}
