/*
 * Feeds hand-built frames, wrapped in M_Message, to the static M_ProtocolAnalyser methods and
 * checks what they write into a new M_Controller or status object and what they return. The tests
 * cover how state bits are read, and that presence and alarm times change only when a bit changes.
 * They also check that group damage and incompatibility replies replace earlier values instead of
 * adding to them, and that counting values and readShort/readInt read bytes above 0x7F as
 * unsigned. Finally they check that a reply with a different address or command byte is ignored
 * while a truncated one throws, and that the end-of-recording reply lists every failed table in
 * its message.
 */
package sytetec.applications.teddy.trafficlight.controllers.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.teddy.trafficlight.controllers.M_Message;

import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerStatusSubcontroller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimePresenceDetector;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;

import org.junit.jupiter.api.Test;

/**
 * The rules the real-time and recording replies are read by.
 */
public class M_ProtocolAnalyserTest
{
	/**
	 * Wraps an int frame with setData(int...). Only the last test builds raw byte data itself,
	 * through setData(byte[]).
	 */
	private static M_Message message(int... bytes)
	{
		M_Message message = new M_Message();
		message.setData(bytes);
		return message;
	}

	@Test
	public void stateBitsTakeTheHighestSetBit() throws Exception
	{
		M_ControllerStatusSubcontroller state = new M_ControllerStatusSubcontroller();
		M_ProtocolAnalyser.analyseCurrentStateResponse(state, message(0x02, 0x82, 0x94, 0x80, 0x95, 0x9F, 0x87, 0x03), 2);
		assertEquals(3, state.planSelection);
		assertEquals(2, state.planSelectionComputer);
		assertEquals(1, state.adaptativeDetectors);
		assertEquals(2, state.coordinationMode);
		assertEquals(1, state.centralizedMode);
		assertEquals(1, state.localControl);
		assertEquals(1, state.controlComputerDirectGroups);
		assertEquals(2, state.operationMode);
		assertEquals(1, state.emergency);
	}

	@Test
	public void presenceKeepsTheTimeOfTheLastChange() throws Exception
	{
		M_Controller controller = new M_Controller("");
		// Index 20 of lpresence is detector 21. This frame sets its presence to 1.
		M_ProtocolAnalyser.analyseCurrentPresenceDetectorsResponse(controller, message(0x02, 0x80, 0xB0, 0x80, 0x80, 0xC0, 0x03), 0);
		M_ControllerRealtimePresenceDetector detector21 = controller.getDeviceRealtime().lpresence.get(20);
		assertEquals(1, detector21.presence);
		// Marking the timestamp lets the next call show whether it was rewritten. The identical
		// frame must leave it at 1, and the frame that clears presence must replace it.
		detector21.timestamp = 1;
		M_ProtocolAnalyser.analyseCurrentPresenceDetectorsResponse(controller, message(0x02, 0x80, 0xB0, 0x80, 0x80, 0xC0, 0x03), 0);
		assertEquals(1, detector21.timestamp);
		M_ProtocolAnalyser.analyseCurrentPresenceDetectorsResponse(controller, message(0x02, 0x80, 0xB0, 0x80, 0x80, 0x80, 0x03), 0);
		assertEquals(0, detector21.presence);
		assertTrue(detector21.timestamp > 1);
	}

	@Test
	public void alarmsKeepTheirRaisingTimeAndClearWhenTheBitGoes() throws Exception
	{
		M_Controller controller = new M_Controller("");
		// The result asks for the incompatibility list (4) only while its bit is set
		assertEquals(4, M_ProtocolAnalyser.analyseAlarmsResponse(controller, message(0x02, 0x80, 0xB4, 0xC1, 0x80, 0x80, 0x80, 0x03), 0));
		// The first raising time is kept, so the assertion after the second frame can show it was
		// not moved.
		long raised = controller.getDeviceAlarms().alarm_open_door;
		assertTrue(raised > 0);
		assertTrue(controller.getDeviceAlarms().alarm_incompatibility > 0);
		// The pause gives a rewritten raising time a chance to differ from the stored one. The
		// second frame differs only in its first data byte: the open-door time must stay the same
		// while incompatibility drops to 0.
		Thread.sleep(5);
		assertEquals(0, M_ProtocolAnalyser.analyseAlarmsResponse(controller, message(0x02, 0x80, 0xB4, 0xC0, 0x80, 0x80, 0x80, 0x03), 0));
		assertEquals(raised, controller.getDeviceAlarms().alarm_open_door);
		assertEquals(0, controller.getDeviceAlarms().alarm_incompatibility);
	}

	@Test
	public void countingWithoutTimeAndBytesAbove0x7FReadRight() throws Exception
	{
		M_Controller controller = new M_Controller("");
		M_ProtocolAnalyser.analyseCurrentCountingDetectorsResponse(controller, message(0x02, 0x80, 0xB2, 0x81, 0x82, 0x83, 0x84, 0x80, 0x80, 0x81, 0x80, 0x03), 0);
		assertEquals(0x1234, controller.getDeviceRealtime().lcounting.get(0).counting);
		assertEquals(0x0010, controller.getDeviceRealtime().lcounting.get(0).occupancy);

		M_Message message = new M_Message();
		message.setData(new byte[] { 0x34, (byte) 0x92, (byte) 0xFF, (byte) 0x80, 0x00, 0x00 });
		// The expected values show the low byte comes first and that 0x92 and 0xFF are not
		// sign-extended. readInt continues from where readShort stopped, reading 0xFF, 0x80, 0x00,
		// 0x00 as 0x80FF.
		assertEquals(0x9234, message.readShort());
		assertEquals(0x80FF, message.readInt());
	}

	@Test
	public void groupAlarmRepliesAreSnapshots() throws Exception
	{
		M_Controller controller = new M_Controller("");
		M_ProtocolAnalyser.analyseDamagedGroupAlarmsResponse(controller, message(0x02, 0x80, 0xB6, 0x81, 0x87, 0x83, 0x82, 0x03), 0);
		M_ControllerStatusGroup group1 = controller.getDeviceStatus().lgroup.get(0);
		assertEquals(1, group1.greenOutputDamaged);
		assertEquals(1, controller.getDeviceStatus().lgroup.get(1).yellowOutputDamaged);
		// The second reply names fewer outputs. Flags missing from it are cleared, including every
		// flag on group 1, so each reply is a full snapshot.
		M_ProtocolAnalyser.analyseDamagedGroupAlarmsResponse(controller, message(0x02, 0x80, 0xB6, 0x83, 0x81, 0x03), 0);
		assertEquals(0, group1.redOutputDamaged + group1.yellowOutputDamaged + group1.greenOutputDamaged);
		assertEquals(0, controller.getDeviceStatus().lgroup.get(1).yellowOutputDamaged);
		assertEquals(1, controller.getDeviceStatus().lgroup.get(1).redOutputDamaged);

		M_ProtocolAnalyser.analyseIncompatibilityAlarmsResponse(controller, message(0x02, 0x80, 0xB7, 0x81, 0x82, 0x81, 0x83, 0x03), 0);
		// Likewise, the second incompatibility reply replaces group 1's list rather than adding to
		// it, leaving only 4.
		M_ProtocolAnalyser.analyseIncompatibilityAlarmsResponse(controller, message(0x02, 0x80, 0xB7, 0x81, 0x84, 0x03), 0);
		assertEquals(java.util.Arrays.asList(4), group1.lincompatibility);
	}

	@Test
	public void foreignRepliesAreIgnoredAndBrokenOnesThrow() throws Exception
	{
		M_Controller controller = new M_Controller("");
		// This frame differs only in byte 1 and must change no alarm. The next frame carries the
		// alarms command code in byte 2 and must leave the time at 0. A one-byte frame throws
		// instead of being ignored.
		M_ProtocolAnalyser.analyseAlarmsResponse(controller, message(0x02, 0x81, 0xB4, 0xFF, 0xFF, 0xFF, 0xFF, 0x03), 0);
		M_ProtocolAnalyser.analyseCurrentTimeResponse(controller, message(0x02, 0x80, 0xB4, 0x81, 0x81, 0x81, 0x81, 0x81, 0x81, 0x81, 0x03), 0);
		assertEquals(0, controller.getDeviceAlarms().alarm_incompatibility);
		assertEquals(0, controller.getDeviceRealtime().controllerDateTime);
		assertThrows(Exception.class, () -> M_ProtocolAnalyser.analyseCurrentStatusGroupsResponse(controller, message(0x15), 0));
	}

	@Test
	public void endOfRecordingReportsEveryFailedTable() throws Exception
	{
		// A reply whose data bytes are all 0x80 must return without throwing. The second reply
		// must throw one message of four CRLF-separated lines: a heading, then one line per failed
		// table.
		M_ProtocolAnalyser.analyseEndRecordingResponse(message(0x02, 0x80, 0x9A, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x03));
		Exception error = assertThrows(Exception.class, () -> M_ProtocolAnalyser.analyseEndRecordingResponse(message(0x02, 0x80, 0x9A, 0x93, 0x81, 0xC0, 0x80, 0x80, 0x80, 0x80, 0x80, 0x81, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x03)));
		String[] lines = error.getMessage().split("\r\n");
		assertEquals(4, lines.length);
		assertTrue(lines[0].contains("Failure recording data"));
		assertTrue(lines[1].contains("Table A Groups"));
		assertTrue(lines[2].contains("Table Dynamic Alarms Configuration"));
		assertTrue(lines[3].startsWith("Error recording subcontroller 2, table") && lines[3].contains("Table H Minimum Extension Times"));
	}
}
