package sytetec.applications.teddy.trafficlight.controllers.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import sytetec.applications.Teddy;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The requests Teddy sends: framing, the CRC when asked for, the recording password and the table
 * units.
 */
public class M_ProtocolConstructorTest
{
	private static byte[] bytes(int... values)
	{
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
		return result;
	}

	@AfterEach
	public void noCRC()
	{
		Teddy.useCRC = false;
	}

	@Test
	public void requestsCarryTheCRCOnlyWhenAsked()
	{
		assertArrayEquals(bytes(0x02, 0x82, 0x91, 0x03), M_ProtocolConstructor.getCurrentPlan(2));
		assertArrayEquals(bytes(0x02, 0x80, 0xA0, 0x8F, 0x03), M_ProtocolConstructor.readTableMessage(0, 15));
		Teddy.useCRC = true;
		// XOR of 0x02 and 0x11
		assertArrayEquals(bytes(0x02, 0x82, 0x91, 0x93, 0x03), M_ProtocolConstructor.getCurrentPlan(2));
		// XOR of 0x01, 0x20 and 0x0F
		assertArrayEquals(bytes(0x02, 0x81, 0xA0, 0x8F, 0xAE, 0x03), M_ProtocolConstructor.readTableMessage(1, 15));
		assertArrayEquals(bytes(0x02, 0x80, 0xDA, 0xDA, 0x03), M_ProtocolConstructor.endRecordingTablesMessage(0));
	}

	@Test
	public void recordingPasswordAndNumberArePadded()
	{
		byte[] message = M_ProtocolConstructor.startRecordingTablesMessage(0, "1234", "7");
		assertArrayEquals(bytes(0x02, 0x80, 0xD9), Arrays.copyOfRange(message, 0, 3));
		assertArrayEquals(bytes(0xB0, 0xB0, 0xB0, 0xB0, 0xB0, 0xB0, 0xB0, 0xB0, 0xB1, 0xB2, 0xB3, 0xB4), Arrays.copyOfRange(message, 3, 15));
		assertArrayEquals(bytes(0xB0, 0xB0, 0xB0, 0xB0, 0xB0, 0xB7, 0x03), Arrays.copyOfRange(message, 15, message.length));

		// Longer values go whole
		message = M_ProtocolConstructor.startRecordingTablesMessage(0, "ABCDEFGHIJKLM", "1234567");
		assertArrayEquals(bytes(0x02, 0x80, 0xD9, 0xC1), Arrays.copyOfRange(message, 0, 4));
		assertEquals(3 + 13 + 7 + 1, message.length);
	}

	@Test
	public void tableUnitsGoToTheirOwnAddress()
	{
		// Unit of table 15 of subcontroller 2: STX, address, code, body with a separator, ETX
		Teddy.useCRC = true;
		byte[] message = M_ProtocolConstructor.writeTableMessage(0, Arrays.asList((byte) 0x02, (byte) 0x82, (byte) 0x8F, (byte) 0x85, (byte) 0x0A, (byte) 0x03));
		// The separator stays raw; CRC: 0x02 ^ 0x60 ^ 0x0F ^ 0x05 ^ 0x0A = 0x62
		assertArrayEquals(bytes(0x02, 0x82, 0xE0, 0x8F, 0x85, 0x0A, 0xE2, 0x03), message);
	}
}
