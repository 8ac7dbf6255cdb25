/*
 * Decodes hand-built DUP (command 5) and DOP (command 6) replies with DGT_SensorDataPeriodList. It
 * checks the fields of each sensor's period, which periods are kept, and the messages for
 * unsupported sensor and classification types. Each reply is framed by the reply helper and read
 * by DGT_InputStream first, so readDUP and readDOP consume only unescaped data bytes.
 */
package sytetec.applications.teddy.trafficcounter.controllers.types;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class DGT_SensorDataPeriodListTest
{
	/** A reply frame holding these data bytes, escaped as the device sends them. */
	private static DGT_InputStream reply(int command, int... bytes) throws Exception
	{
		// The frame is 0x02, 32, the command, the data, two zero bytes and 0x03. Data values such
		// as 2 and 3 match the frame markers, so writeByte must escape them.
		DGT_OutputStream output = new DGT_OutputStream();
		output.writeRawByte(2);
		output.writeByte(32);
		output.writeByte(command);
		for (int value : bytes) output.writeByte(value);
		output.writeByte(0);
		output.writeByte(0);
		output.writeRawByte(3);
		DGT_InputStream input = new DGT_InputStream();
		input.read(new ByteArrayInputStream(output.toByteArray()));
		return input;
	}

	/**
	 * The month is 1-based here and shifted for Calendar, and clear() leaves milliseconds at zero,
	 * so results match decoded timestamps exactly.
	 */
	private static long timestamp(int year, int month, int day, int hour, int minute, int second)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	@Test
	void lastPeriodOfBothSensorTypes() throws Exception
	{
		DGT_SensorDataPeriodList list = new DGT_SensorDataPeriodList();
		list.readDUP(reply(5,
			5, 6, 0xE3, 0x07, 16, 3, 2, 60, 0,			// 05/06/2019 16:03:02, period 60
			3, 2,										// relative error, two sensor types
			1, 1, 1, 0x2C, 0x01, 12, 0, 1, 0, 85, 45, 30,	// double loop: lane 1, 300 vehicles, ...
			3, 1, 2, 200, 0, 90, 0, 2, 1, 0x2C, 0x01, 4, 1, 5, 0,	// lengths, speeds, speed x length
			2, 1, 2, 16, 0, 40, 1));					// single loop: lane 2, 16 vehicles, 40 %, congestion

		assertEquals(2, list.ldata.size());
		DGT_SensorDataPeriod lane = list.getSensor(1).get(0);
		assertEquals(timestamp(2019, 6, 5, 16, 3, 2), lane.timestamp);
		// The length byte 45 is read in tenths, as 4.5.
		assertEquals("1 60 3 300 12 85 30", lane.sensorType + " " + lane.period + " " + lane.relativeError + " " + lane.intensity + " " + lane.occupancy + " " + lane.speed + " " + lane.distance);
		assertEquals(4.5f, lane.length);
		assertTrue(!lane.congestion && lane.reverseDetection && !lane.reverseDirection);
		assertArrayEquals(new int[] {200, 90}, lane.lengths);
		assertArrayEquals(new int[] {300}, lane.speeds);
		assertArrayEquals(new int[] {5}, lane.speedsxlengths);
		// getUnknown is the intensity minus the sum of the length classes: 300 − (200 + 90) = 10.
		assertEquals(10, lane.getUnknown());

		lane = list.getSensor(2).get(0);
		assertEquals(timestamp(2019, 6, 5, 16, 3, 2), lane.timestamp);
		// A single loop has no length classes, so lengths is empty.
		assertEquals("2 16 40 0", lane.sensorType + " " + lane.intensity + " " + lane.occupancy + " " + lane.lengths.length);
		assertTrue(lane.congestion);
	}

	@Test
	void onlyAvailablePeriodsCarryData() throws Exception
	{
		DGT_SensorDataPeriodList list = new DGT_SensorDataPeriodList();
		list.readDOP(reply(6,
			2,
			31, 12, 0xE2, 0x07, 23, 0, 60, 0, 4,		// 31/12/2018 23:00, lost
			1, 1, 0xE3, 0x07, 0, 0, 60, 0, 1,			// 01/01/2019 00:00, available
			0, 1, 2, 1, 7, 3, 0, 0, 1));

		// The period with availability 4 is dropped, so only the available period of 01/01/2019
		// yields an entry.
		assertEquals(1, list.ldata.size());
		DGT_SensorDataPeriod lane = list.ldata.get(0);
		assertEquals(timestamp(2019, 1, 1, 0, 0, 0), lane.timestamp);
		assertEquals("7 1 3", lane.sensor + " " + lane.availability + " " + lane.intensity);
	}

	@Test
	void unknownTypesAreRefused() throws Exception
	{
		// The header is 01/01/2019 00:00:00 with period 60 and relative error 0, followed by one
		// sensor type with value 3, which readDUP refuses.
		Exception e = assertThrows(Exception.class, () -> new DGT_SensorDataPeriodList().readDUP(reply(5, 1, 1, 0xE3, 0x07, 0, 0, 0, 60, 0, 0, 1, 3, 1)));
		assertEquals("Unknow sensor type 3", e.getMessage());
		// A double loop whose fields read normally still fails on a classification type of 3.
		e = assertThrows(Exception.class, () -> new DGT_SensorDataPeriodList().readDUP(reply(5, 1, 1, 0xE3, 0x07, 0, 0, 0, 60, 0, 0, 1,
			1, 1, 1, 1, 0, 0, 0, 0, 0, 50, 45, 20, 1, 3, 0)));
		assertEquals("Classification type not supported 3", e.getMessage());
	}
}
