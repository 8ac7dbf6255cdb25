/*
 * Exercises ControllerDGT against a CounterStandIn opened fresh for each test on local ports. It
 * covers identification, clock, alarms, the last period of each lane (DUP), periods over a range
 * (DOP) and the reset order. The controller is built with a timeout of 10000 and the value 32, and
 * 32 also follows the 0x02 that opens each request frame. One test replaces the counter with a
 * local socket thread so it can control the reply time. Clock checks compare against TIME on the
 * counter rather than the local clock, because the counter clock starts 90 to 100 seconds behind
 * until ORDTIME sets it.
 */
package sytetec.applications.teddy.trafficcounter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Alarms;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Identification;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_OutputStream;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriod;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriodList;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Time;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standins.counter.CounterStandIn;

class ControllerDGTTest
{
	private CounterStandIn counter;
	private ControllerDGT controller;

	@BeforeEach
	void start() throws Exception
	{
		counter = new CounterStandIn(0, 0);
		controller = new ControllerDGT("127.0.0.1", counter.getPortDGT(), 10000, 32);
	}

	@AfterEach
	void stop()
	{
		counter.close();
	}

	/**
	 * Local midnight of the current day in milliseconds, used as a whole-day boundary for DOP
	 * requests.
	 */
	private static long today()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Test
	void currentStateAndSetClock() throws Exception
	{
		DGT_Identification identification = controller.IDENTIFICATION();
		assertEquals(Arrays.asList(CounterStandIn.COMPANY, CounterStandIn.MODEL, CounterStandIn.VERSION), Arrays.asList(identification.company, identification.model, identification.version));

		// Before ORDTIME the counter clock must run 90 to 100 seconds behind the local clock; the
		// message shows the actual difference on failure.
		long difference = System.currentTimeMillis() - controller.TIME().timestamp;
		assertTrue(difference > 90000 && difference < 100000, "" + difference);
		DGT_Alarms alarms = controller.ALARMS();
		// The unset clock is reported as an abnormal state with FR raised, and the four sensor
		// alarm values are zero.
		assertEquals(DGT_Alarms.STATE_ABNORMAL, alarms.state);
		assertTrue(alarms.FR);
		assertEquals(Arrays.asList(0, 0, 0, 0), alarms.sensors);

		// ORDTIME sets the counter clock from the local one. After it, TIME must agree within 1.5
		// s, and the state turns normal with FR cleared.
		controller.ORDTIME();
		difference = System.currentTimeMillis() - controller.TIME().timestamp;
		assertTrue(Math.abs(difference) < 1500, "" + difference);
		alarms = controller.ALARMS();
		assertEquals(DGT_Alarms.STATE_NORMAL, alarms.state);
		assertTrue(!alarms.FR);
	}

	@Test
	void timeAddsHalfTheRoundTrip() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// Plays the device: it reads one request up to the 0x03 end byte, checks that it is
			// 0x02, 32, 10 and two zero bytes, waits 400 ms, then replies 15/03/2019 10:05:06.
			Thread device = new Thread(() -> {
				try (Socket socket = server.accept())
				{
					InputStream input = socket.getInputStream();
					ByteArrayOutputStream request = new ByteArrayOutputStream();
					int b;
					while ((b = input.read()) != 0x03) request.write(b);
					assertEquals(Arrays.toString(new byte[] {0x02, 32, 10, 0, 0}), Arrays.toString(request.toByteArray()));
					// The 400 ms delay makes the round trip at least 400 ms, so half of it is at
					// least 200 ms.
					Thread.sleep(400);
					DGT_OutputStream reply = new DGT_OutputStream();
					reply.writeRawByte(2);
					for (int value : new int[] {32, 10, 15, 3}) reply.writeByte(value);
					// writeShort sends the year as two bytes, low byte first.
					reply.writeShort(2019);
					for (int value : new int[] {10, 5, 6, 0, 0}) reply.writeByte(value);
					reply.writeRawByte(3);
					socket.getOutputStream().write(reply.toByteArray());
				}

				catch (Exception e)
				{}
			});
			device.start();
			DGT_Time time = new ControllerDGT("127.0.0.1", server.getLocalPort(), 5000, 32).TIME();
			Calendar expected = Calendar.getInstance();
			expected.clear();
			expected.set(2019, Calendar.MARCH, 15, 10, 5, 6);
			// TIME adds half the round trip to the device time, so with the 400 ms wait the
			// surplus must be at least 200 ms; the 1000 ms bound leaves room for scheduling.
			long added = time.timestamp - expected.getTimeInMillis();
			assertTrue(added >= 200 && added < 1000, "" + added);
		}
	}

	@Test
	void lastPeriodOfEveryLane() throws Exception
	{
		DGT_SensorDataPeriodList result = controller.DUP();
		long clock = controller.TIME().timestamp;
		assertEquals(4, result.ldata.size());
		for (DGT_SensorDataPeriod data : result.ldata)
		{
			assertEquals(data.sensor == 4 ? DGT_SensorDataPeriod.TYPE_SINGLE : DGT_SensorDataPeriod.TYPE_DOUBLE, data.sensorType);
			assertEquals(60, data.period);
			// Each DUP period starts on a whole minute and is the last completed one, so it starts
			// 60 to 125 s before the counter clock.
			assertEquals(0, data.timestamp % 60000);
			assertTrue(clock - data.timestamp >= 60000 && clock - data.timestamp < 125000);
		}
		DGT_SensorDataPeriod lane = result.getSensor(1).get(0);
		assertTrue(lane.intensity > 0 && lane.speed > 0 && lane.length > 3);
		assertEquals(4, lane.lengths.length);
		// The speed classes split all vehicles of the lane between them, so they sum to the
		// intensity.
		assertEquals(lane.intensity, Arrays.stream(lane.speeds).sum());
		assertTrue(lane.getUnknown() >= 0);
	}

	@Test
	void periodsOverARange() throws Exception
	{
		// Yesterday from midnight to midnight at 3600 s periods gives 24 periods per sensor, each
		// starting one hour after the previous one.
		long start = today() - 86400000L;
		DGT_SensorDataPeriodList result = controller.DOP(start, today(), 3600);
		for (int sensor = 1; sensor <= 4; sensor++)
		{
			List<DGT_SensorDataPeriod> data = result.getSensor(sensor);
			assertEquals(24, data.size());
			for (int i = 0; i < 24; i++) assertEquals(start + i * 3600000L, data.get(i).timestamp);
		}
		assertTrue(result.getSensor(4).get(12).intensity > 0);

		// The period still running comes without data.
		long now = controller.TIME().timestamp;
		// A window of ten minutes either side of now at 60 s periods spans 20 periods, but only
		// completed ones come back: 10 or 11, depending on where now falls within the minute.
		List<DGT_SensorDataPeriod> data = controller.DOP(now - 600000, now + 600000, 60).getSensor(1);
		assertTrue(data.size() == 10 || data.size() == 11, "" + data.size());
		// The last returned period must end no later than the counter clock, plus one second of
		// slack.
		assertTrue(data.get(data.size() - 1).timestamp + 60000 <= controller.TIME().timestamp + 1000);

		// The same day at 60 s periods would be 1440 periods per sensor. The device refuses this
		// with the message that DGT_InputStream gives for error code 4.
		Exception e = assertThrows(Exception.class, () -> controller.DOP(start, today(), 60));
		assertEquals("Result may produce result too long", e.getMessage());
	}

	@Test
	void resetClearsTheCounts() throws Exception
	{
		assertTrue(controller.DUP().getSensor(1).get(0).intensity > 0);
		// After ORDRESET, both the last period and every 60 s period of the last hour read zero
		// vehicles.
		controller.ORDRESET();
		for (DGT_SensorDataPeriod data : controller.DUP().ldata) assertEquals(0, data.intensity);
		long now = controller.TIME().timestamp;
		for (DGT_SensorDataPeriod data : controller.DOP(now - 3600000, now, 60).ldata) assertEquals(0, data.intensity);
	}
}
