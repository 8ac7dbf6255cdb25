/*
 * Receives one framed message from an InputStream and serves its payload field by field. read
 * gathers the bytes between a start byte 0x02 and the first raw 0x03 into data and resets pointer.
 * It throws if the operation byte signals a not-configured or error reply. getByte and getShort
 * then advance pointer, undoing the escape that DGT_OutputStream.writeByte applies, so read must
 * come first and fields must be consumed in message order.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

import sytetec.applications.teddy.Shared;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DGT_InputStream {

    private byte[] data = new byte[0];
    private int pointer = 0;

    /**
     * Read data from an InputStream into an internal buffer
     * @param input
     * @throws Exception can't read information
     */
    public void read(InputStream input) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int stx = input.read();
            if (stx == 0x06) { //ACK
                return ;
            }
            if (stx != 0x02) {
                throw new Exception(Shared.getMessage("Message error, expected 0x02"));
            }
            int ctl = 0;
            // Escaping keeps 0x03 out of the payload, so the first raw 0x03 ends the frame; -1
            // means the stream ended first.
            while( (ctl = input.read()) != 0x03 )
            {
                if (ctl == -1) {
                    throw new Exception(Shared.getMessage("No more data"));
                }
                bos.write(ctl);
            }
            data = bos.toByteArray();
            pointer = 0;

            //0xF1 : not configured
            //0xF2 0xXX : error code
            getByte();
            // The first payload byte has just been skipped; after this read, pointer sits past the
            // operation byte, where the message's own fields begin.
            int operation = getByte();
            if (operation == 0xF1)
            {
                throw new Exception(Shared.getMessage("Not configured yet"));
            }
            else if (operation == 0xF2)
            {
                int error = getByte();
                switch(error) {
                    case 1:
                        throw new Exception(Shared.getMessage("Operation not supported"));
                    case 2:
                        throw new Exception(Shared.getMessage("Incorrect message length"));
                    case 3:
                        throw new Exception(Shared.getMessage("Non consistent message"));
                    case 4:
                        throw new Exception(Shared.getMessage("Result may produce result too long"));
                    default:
                        throw new Exception(Shared.getMessage("Unknown error"));
                }
            }
        } finally {
            bos.close();
        }
    }

    /**
     * Get a byte from the internal array
     * @return a byte
     * @throws Exception no more information
     */
    public int getByte() throws Exception
    {
        // An ordinary byte gives 0..255; 0x10 marks an escape and the next byte minus 0x80 is
        // returned, e.g. 0x10 0x83 yields 0x03.
        if (pointer >= data.length) {
            throw new Exception(Shared.getMessage("No more data"));
        }
        if (data[pointer] == 0x10)
        {
            pointer++;
            if (pointer >= data.length) {
                throw new Exception(Shared.getMessage("No more data"));
            }
            return (data[pointer++] & 0xFF ) - 0x80;
        }
        return data[pointer++] & 0xFF;
    }

    /**
     * Low byte first: 0x34 then 0x12 give 0x1234 = 4660.
     */
    public int getShort() throws Exception
    {
        int result = getByte();
        result += getByte() << 8;
        return result;
    }

}
