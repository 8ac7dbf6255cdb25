/*
 * Feeds single frames built with DGT_OutputStream to DGT_InputStream.read and checks the exception
 * message for each error reply and each malformed frame.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class DGT_InputStreamTest
{
	/**
	 * Wraps the given bytes between raw 0x02 and 0x03 markers, escaping them with writeByte, then
	 * reads the whole frame.
	 */
	private static void read(int... bytes) throws Exception
	{
		DGT_OutputStream output = new DGT_OutputStream();
		output.writeRawByte(2);
		for (int value : bytes) output.writeByte(value);
		output.writeRawByte(3);
		new DGT_InputStream().read(new ByteArrayInputStream(output.toByteArray()));
	}

	@Test
	void errorReplies() throws Exception
	{
		// Command 0xF1 reports that the device is not configured; 0xF2 carries codes 1 to 5, each
		// mapped to the message at index code − 1.
		assertEquals("Not configured yet", assertThrows(Exception.class, () -> read(32, 0xF1, 0, 0)).getMessage());
		String[] messages = {"Operation not supported", "Incorrect message length", "Non consistent message", "Result may produce result too long", "Unknown error"};
		for (int code = 1; code <= 5; code++)
		{
			int value = code;
			assertEquals(messages[code - 1], assertThrows(Exception.class, () -> read(32, 0xF2, value, 0, 0)).getMessage());
		}
		// A first byte of 0x15 is refused because a frame must start with 0x02, and a frame cut
		// off before 0x03 runs out of data; a lone 0x06 reads without error.
		assertEquals("Message error, expected 0x02", assertThrows(Exception.class, () -> new DGT_InputStream().read(new ByteArrayInputStream(new byte[] {0x15}))).getMessage());
		assertEquals("No more data", assertThrows(Exception.class, () -> new DGT_InputStream().read(new ByteArrayInputStream(new byte[] {0x02, 32, 11}))).getMessage());
		new DGT_InputStream().read(new ByteArrayInputStream(new byte[] {0x06}));
	}
}
