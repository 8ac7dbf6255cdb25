/*
 * Builds an outgoing payload in memory; writeByte and writeShort escape reserved values, and
 * writeRawByte does not. toByteArray returns the bytes written so far, and close nulls the buffer,
 * so it must be the last call.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

import java.io.ByteArrayOutputStream;

public class DGT_OutputStream {

    private ByteArrayOutputStream bos = new ByteArrayOutputStream();

    public DGT_OutputStream()
    {
    }

    public void writeRawByte(int input) {
        bos.write((byte)(input & 0xFF));
    }

    public void writeByte(int input)
    {
        // A reserved value becomes 0x10 then value+0x80, e.g. 0x03 is written as 0x10 0x83, which
        // DGT_InputStream.getByte reverses.
        if ( !(input == 0x02 || input == 0x03 || input == 0x05 || input == 0x06 || input == 0x10) )
        {
            bos.write((byte)(input & 0xFF));
        }
        else
        {
            //bytes not allowed
            bos.write(0x10);
            bos.write((byte)(input & 0xFF) + 0x80);
        }
    }

    public void writeShort(int input)
    {
        writeByte((input >> 0) & 0xFF);
        writeByte((input >> 8) & 0xFF);
    }

    public byte[] toByteArray() {
        return bos.toByteArray();
    }

    /**
     * Close internal output stream
     */
    public void close() {
        try {
            bos.close();
        } catch (Exception e) {}
        bos = null;
    }
}
