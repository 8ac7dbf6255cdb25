/*
 * Round-trips one frame through DGT_OutputStream and DGT_InputStream to pin down escaping.
 * writeByte sends 0x02, 0x03, 0x05, 0x06 and 0x10 as 0x10 followed by the value with bit 0x80 set,
 * and leaves 0x0B, 0x7F and 0xFF as they are.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

public class DGT_StreamTest
{
    @Test
    public void controlBytesAreEscapedAndReadBack() throws Exception
    {
        DGT_OutputStream output = new DGT_OutputStream();
        output.writeRawByte(0x02);
        output.writeByte(0x05);
        output.writeByte(0x0B);
        for (int value : new int[] {0x02, 0x03, 0x06, 0x10, 0x7F, 0xFF})
            output.writeByte(value);
        // writeShort writes the low byte first, so 0x0310 goes out as 0x10 then 0x03, both
        // escaped.
        output.writeShort(0x0310);
        output.writeRawByte(0x03);
        byte[] frame = output.toByteArray();

        assertArrayEquals(new byte[] {0x02, 0x10, (byte) 0x85, 0x0B, 0x10, (byte) 0x82, 0x10, (byte) 0x83, 0x10, (byte) 0x86,
                0x10, (byte) 0x90, 0x7F, (byte) 0xFF, 0x10, (byte) 0x90, 0x10, (byte) 0x83, 0x03}, frame);

        // read consumes the first two data bytes (0x05 and 0x0B) itself, so getByte starts at the
        // third.
        DGT_InputStream input = new DGT_InputStream();
        input.read(new ByteArrayInputStream(frame));
        for (int value : new int[] {0x02, 0x03, 0x06, 0x10, 0x7F, 0xFF})
            assertEquals(value, input.getByte());
        assertEquals(0x0310, input.getShort());
        // Once all data is consumed, getByte throws.
        assertThrows(Exception.class, input::getByte);
    }
}
