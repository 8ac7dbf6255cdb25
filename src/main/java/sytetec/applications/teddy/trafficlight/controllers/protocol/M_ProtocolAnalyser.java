/*
 * Decodes reply frames from traffic-light controllers and writes the decoded values into the
 * controller model objects the caller passes in. Each public method resets the message, expects
 * STX as the first byte, then reads a controller number and a function code masked to seven bits.
 * The analysers return without changes when the controller or function differs from the one
 * expected, and throw on a missing STX; the is* checks and analyseReadTable return false or an
 * empty list instead. Groups and detectors that a reply names but the model lacks are appended to
 * its lists. analyseEndRecordingResponse collects table errors through the two message helpers and
 * throws them as one exception, while analyseReadTable reaches readTable through private helpers.
 */
package sytetec.applications.teddy.trafficlight.controllers.protocol;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.trafficlight.controllers.M_Message;

import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerStatusSubcontroller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeCountingDetector;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeGroup;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimePresenceDetector;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeSubcontroller;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no state of its own: every member is a static constant or a static method, so callers pass
 * in both the message and the model object to update.
 */
public class M_ProtocolAnalyser
{

  /**
   * Framing bytes as in ASCII: STX (start of text) must open every data frame parsed here, ETX
   * (end of text) is written by readTable as the last table byte when CRC is in use, and ACK and
   * NACK are single-byte replies tested by isACKMessage and isNACKMessage.
   */
  public static final int STX = 0x02;
  public static final int ETX = 0x03;
  public static final int ACK = 0x06;
  public static final int NACK = 0x15;
  public static final int EOB12 = 10;
  public static final int EOB14 = 12;
  public static final int EOB15 = 13;
  
  /**
   * Tells whether the frame is a full-table read reply from the given controller for the given
   * table, by checking STX, controller number, function code and table code in that order; the
   * first mismatch returns false without throwing.
   */
  public static boolean isReadTableMessage( M_Message message, int controller, int tableCode ) throws Exception
  {
    // reset() is called first so that the STX test reads the frame's first byte, even if another
    // check has already read from this message.
    message.reset();
    
    if (message.readByte() != STX)
    {
      return false;
    }

    // Controller, function and table bytes are masked to their low seven bits before comparison,
    // so a byte of 0x85 compares as 5.
    int controllerReaded = message.readByte() & 0x7f;
    int function = message.readByte() & 0x7f;

    // The table byte is read only when controller and function both match; otherwise the method
    // stops after three reads.
    if (controller == controllerReaded && function == M_ProtocolWriter.M_READ_TABLE_FULL)
    {
      int tableCodeRead = message.readByte() & 0x7f;
      if (tableCode == tableCodeRead)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares the first byte whole, without the seven-bit mask used elsewhere, so only a byte equal
   * to 0x06 counts.
   */
  public static boolean isACKMessage( M_Message message ) throws Exception
  {
    message.reset();
    return message.readByte() == ACK;
  }

  /**
   * Same test as isACKMessage but against 0x15; a frame can satisfy at most one of the two.
   */
  public static boolean isNACKMessage( M_Message message ) throws Exception
  {
    message.reset();
    return message.readByte() == NACK;
  }

  /**
   * Unlike the analysers, a wrong first byte returns false rather than throwing, and the
   * controller byte is read only to move past it, so a reply from any controller is accepted.
   */
  public static boolean isStartRecordingResponse( M_Message message ) throws Exception
  {
    message.reset();

    int function;

    if (message.readByte() != STX)
    {
      return false;
    }

    message.readByte();
    function = message.readByte() & 0x7f;
    if (function == M_ProtocolWriter.M_START_RECORDING_RESPONSE)
    {
      return true;
    }

    return false;
  }

  /**
   * Same shape as isStartRecordingResponse with the end-recording function code; the controller
   * number is skipped, not checked.
   */
  public static boolean isEndRecordingResponse( M_Message message ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      return false;
    }

    message.readByte();
    int function = message.readByte() & 0x7f;

    if (function == M_ProtocolWriter.M_END_RECORDING_RESPONSE)
    {
      return true;
    }
    return false;
  }

  /**
   * Fills plan, phase, cycle, adjust and start time of a subcontroller's realtime record from a
   * current-plan reply. After the function byte the layout is plan, hour, minute, second, phase,
   * two cycle bytes and adjust, read in that fixed order; a reply for another subcontroller or
   * function leaves the record unchanged.
   */
  public static void analyseCurrentPlanResponse( M_ControllerRealtimeSubcontroller m_controllerRealtimeSubcontroller, M_Message message, int subcontroller ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != subcontroller)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_CURRENT_PLAN_QUERY)
    {
      return;
    }
    m_controllerRealtimeSubcontroller.plan = message.readByte() & 0x7f;

    int hour = message.readByte() & 0x7f;
    int minute = message.readByte() & 0x7f;
    int second = message.readByte() & 0x7f;
    m_controllerRealtimeSubcontroller.phase = message.readByte() & 0x7f;
    // The cycle spans two seven-bit bytes, high first: bytes 1 and 10 give 1*128 + 10 = 138, and
    // the largest value is 127*128 + 127 = 16383. Java evaluates the left operand first, so the
    // high byte is read before the low byte.
    m_controllerRealtimeSubcontroller.cycle = ((message.readByte() & 0x7f) << 7) + (message.readByte() & 0x7f);
    // The mask leaves 0 to 127, so the cast to byte never yields a negative adjust.
    m_controllerRealtimeSubcontroller.adjust = (byte) (message.readByte() & 0x7f);

    // The three time bytes are rebuilt as an HH:mm:ss string so that SimpleDateFormat can turn
    // them into milliseconds.
    String time = String.format("%02d:%02d:%02d", hour, minute, second);

    SimpleDateFormat sdh = new SimpleDateFormat("HH:mm:ss");
    // The pattern has no date part, so the result is that time of day on SimpleDateFormat's
    // default date in the default time zone, not on today's date; lenient parsing rolls an
    // out-of-range value such as a minute of 75 into the next hour instead of failing.
    m_controllerRealtimeSubcontroller.startTimestamp = sdh.parse(time).getTime();

  }

  /**
   * Updates 24 named alarms from four alarm bytes and returns a small summary code; it returns 0
   * without touching the alarms when the controller or function byte does not match, and throws
   * when the first byte is not STX.
   */
  public static int analyseAlarmsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return 0;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_ALARMS_QUERY)
    {
      return 0;
    }

    int alarms1 = message.readByte() & 0x7f;
    int alarms2 = message.readByte() & 0x7f;
    int alarms3 = message.readByte() & 0x7f;
    int alarms4 = message.readByte() & 0x7f;

    // Every alarm is written on each call, set or cleared from its bit, so an alarm whose bit has
    // dropped is cleared here; each call takes its own currentTimeMillis, so stamps within one
    // reply can differ slightly.
    m_controller.setAlarm("alarm_incompatibility", (alarms1 & (1 << 0)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_sincronization", (alarms1 & (1 << 1)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_transmission", (alarms1 & (1 << 2)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_damaged_group", (alarms1 & (1 << 3)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_blown_lamp", (alarms1 & (1 << 4)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_damage_detector", (alarms1 & (1 << 5)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_open_door", (alarms1 & (1 << 6)) != 0, System.currentTimeMillis());

    m_controller.setAlarm("alarm_manual_control", (alarms2 & (1 << 0)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_autotest", (alarms2 & (1 << 1)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_reset", (alarms2 & (1 << 2)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_clock", (alarms2 & (1 << 3)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_temperature", (alarms2 & (1 << 4)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_data_checksum", (alarms2 & (1 << 5)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_voltage", (alarms2 & (1 << 6)) != 0, System.currentTimeMillis());

    // Only bits 0 to 2 of the third byte are mapped; its other bits are not read.
    m_controller.setAlarm("alarm_local_recording", (alarms3 & (1 << 0)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_remote_recording", (alarms3 & (1 << 1)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_incorrect_access", (alarms3 & (1 << 2)) != 0, System.currentTimeMillis());

    m_controller.setAlarm("alarm_programmed_1", (alarms4 & (1 << 0)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_programmed_2", (alarms4 & (1 << 1)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_programmed_3", (alarms4 & (1 << 2)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_programmed_4", (alarms4 & (1 << 3)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_programmed_5", (alarms4 & (1 << 4)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_programmed_6", (alarms4 & (1 << 5)) != 0, System.currentTimeMillis());
    m_controller.setAlarm("alarm_programmed_7", (alarms4 & (1 << 6)) != 0, System.currentTimeMillis());

    // The return value packs three alarms from the first byte: incompatibility adds 4, damaged
    // group adds 2 and blown lamp adds 1. For alarms1 = 0x19 (bits 0, 3 and 4) the result is 4 + 2
    // + 1 = 7; with none of them set it is 0, the same value a mismatched frame returns.
    int result = 0;

    if ((alarms1 & (1 << 0)) != 0)
    {
      result += 4;
    }

    if ((alarms1 & (1 << 3)) != 0)
    {
      result += 2;
    }

    if ((alarms1 & (1 << 4)) != 0)
    {
      result += 1;
    }

    return result;
  }

  /**
   * Marks the blown red, yellow and green outputs of each group named in a blown-lamps reply and
   * clears them on every other known group. The payload after the function code is a run of
   * (group, bits) byte pairs read until eof.
   */
  public static void analyseBlownLampsAlarmsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_BLOWN_LAMPS_ALARMS_QUERY)
    {
      return;
    }

    // Used only as a set of the group numbers seen in this reply; key and value hold the same
    // number.
    HashMap<Integer, Integer> hgroupsAlarms = new HashMap<>();

    while (!message.eof())
    {
      // Both bytes of a pair are read in one iteration; bit 0 of the second byte is red, bit 1
      // yellow and bit 2 green, so 0x05 marks red and green blown and yellow not.
      int group = message.readByte() & 0x7f;
      int lampAlarms = message.readByte() & 0x7f;
      boolean found = false;
      // The whole list is scanned without breaking, so if lgroup holds two entries with the same
      // number both are updated.
      for (M_ControllerStatusGroup statusGroup : m_controller.getDeviceStatus().lgroup)
      {
        if (statusGroup.number == group)
        {
          found = true;
          hgroupsAlarms.put(new Integer(group), new Integer(group));
          if ((lampAlarms & (1 << 0)) != 0)
          {
            statusGroup.redOutputBlown = 1;
          }
          else
          {
            statusGroup.redOutputBlown = 0;
          }

          if ((lampAlarms & (1 << 1)) != 0)
          {
            statusGroup.yellowOutputBlown = 1;
          }
          else
          {
            statusGroup.yellowOutputBlown = 0;
          }

          if ((lampAlarms & (1 << 2)) != 0)
          {
            statusGroup.greenOutputBlown = 1;
          }
          else
          {
            statusGroup.greenOutputBlown = 0;
          }
        }
      }
      // A group missing from the status list is created with the decoded flags and appended after
      // the scan has finished, so the for-each above is not disturbed by the add.
      if (! found)
      {
        M_ControllerStatusGroup statusGroup = new M_ControllerStatusGroup();
        statusGroup.number = group;
        hgroupsAlarms.put(new Integer(group), new Integer(group));
        if ((lampAlarms & (1 << 0)) != 0)
        {
          statusGroup.redOutputBlown = 1;
        }
        else
        {
          statusGroup.redOutputBlown = 0;
        }

        if ((lampAlarms & (1 << 1)) != 0)
        {
          statusGroup.yellowOutputBlown = 1;
        }
        else
        {
          statusGroup.yellowOutputBlown = 0;
        }
        if ((lampAlarms & (1 << 2)) != 0)
        {
          statusGroup.greenOutputBlown = 1;
        }
        else
        {
          statusGroup.greenOutputBlown = 0;
        }
        m_controller.getDeviceStatus().lgroup.add(statusGroup);
      }
    }

    // Groups not named in this reply are reset to 0, so afterwards the three flags reflect only
    // this reply; an empty payload therefore clears every group.
    for (M_ControllerStatusGroup statusGroup : m_controller.getDeviceStatus().lgroup)
    {
      if (!hgroupsAlarms.containsKey(new Integer(statusGroup.number)))
      {
        statusGroup.redOutputBlown = 0;
        statusGroup.yellowOutputBlown = 0;
        statusGroup.greenOutputBlown = 0;
      }
    }
  }

  /**
   * Same pair-based layout and update rules as analyseBlownLampsAlarmsResponse, applied to the
   * red, yellow and green damaged-output flags under the damaged-group function code.
   */
  public static void analyseDamagedGroupAlarmsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_DAMAGED_GROUP_ALARMS_QUERY)
    {
      return;
    }

    HashMap<Integer, Integer> hgroupsAlarms = new HashMap<>();

    while (!message.eof())
    {
      // Bit 0 of the second byte is red, bit 1 yellow and bit 2 green, so 0x02 marks only the
      // yellow output damaged.
      int group = message.readByte() & 0x7f;
      int outputAlarms = message.readByte() & 0x7f;
      boolean found = false;
      for (M_ControllerStatusGroup statusGroup : m_controller.getDeviceStatus().lgroup)
      {
        if (statusGroup.number == group)
        {
          found = true;
          hgroupsAlarms.put(new Integer(group), new Integer(group));
          if ((outputAlarms & (1 << 0)) != 0)
          {
            statusGroup.redOutputDamaged = 1;
          }
          else
          {
            statusGroup.redOutputDamaged = 0;
          }

          if ((outputAlarms & (1 << 1)) != 0)
          {
            statusGroup.yellowOutputDamaged = 1;
          }
          else
          {
            statusGroup.yellowOutputDamaged = 0;
          }

          if ((outputAlarms & (1 << 2)) != 0)
          {
            statusGroup.greenOutputDamaged = 1;
          }
          else
          {
            statusGroup.greenOutputDamaged = 0;
          }
        }
      }
      if (!found)
      {
        M_ControllerStatusGroup statusGroup = new M_ControllerStatusGroup();
        statusGroup.number = group;
        hgroupsAlarms.put(new Integer(group), new Integer(group));
        if ((outputAlarms & (1 << 0)) != 0)
        {
          statusGroup.redOutputDamaged = 1;
        }
        else
        {
          statusGroup.redOutputDamaged = 0;
        }

        if ((outputAlarms & (1 << 1)) != 0)
        {
          statusGroup.yellowOutputDamaged = 1;
        }
        else
        {
          statusGroup.yellowOutputDamaged = 0;
        }
        if ((outputAlarms & (1 << 2)) != 0)
        {
          statusGroup.greenOutputDamaged = 1;
        }
        else
        {
          statusGroup.greenOutputDamaged = 0;
        }
        m_controller.getDeviceStatus().lgroup.add(statusGroup);
      }
    }

    // As with blown lamps, the damaged flags of every group not named in this reply are cleared.
    for (M_ControllerStatusGroup statusGroup : m_controller.getDeviceStatus().lgroup)
    {
      if (!hgroupsAlarms.containsKey(new Integer(statusGroup.number)))
      {
        statusGroup.redOutputDamaged = 0;
        statusGroup.yellowOutputDamaged = 0;
        statusGroup.greenOutputDamaged = 0;
      }
    }
  }

  /**
   * Rebuilds each named group's list of incompatible groups from (group, incompatible group)
   * pairs. The first pair for a group in this reply clears its old list; later pairs for the same
   * group go through the map and only append, so pairs (3,5) and (3,7) leave group 3 with [5, 7].
   */
  public static void analyseIncompatibilityAlarmsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_INCOMPATIBILITY_ALARMS_QUERY)
    {
      return;
    }

    // Maps a group number to the status entry already cleared in this reply; a hit skips both the
    // lookup in lgroup and the clearing.
    HashMap<Integer, M_ControllerStatusGroup> hgroupsIncompatibilities = new HashMap<>();

    while (!message.eof())
    {
      int group = message.readByte() & 0x7f;
      int groupIncompatible = message.readByte() & 0x7f;
      M_ControllerStatusGroup groupIncompatibility = hgroupsIncompatibilities.get(new Integer(group));
      if (groupIncompatibility != null)
      {
        groupIncompatibility.lincompatibility.add(new Integer(groupIncompatible));
        continue;
      }
      boolean found = false;
      // If two status entries share a number, both are cleared and filled, but only the last one
      // is stored in the map and receives the later pairs.
      for (M_ControllerStatusGroup statusGroup : m_controller.getDeviceStatus().lgroup)
      {
        if (statusGroup.number == group)
        {
          found = true;
          hgroupsIncompatibilities.put(new Integer(group), statusGroup);
          statusGroup.lincompatibility.clear();
          statusGroup.lincompatibility.add(new Integer(groupIncompatible));
        }
      }
      // clear() before add keeps a new entry on the same first-pair handling as an existing group.
      if (!found)
      {
        M_ControllerStatusGroup statusGroup = new M_ControllerStatusGroup();
        statusGroup.number = group;
        hgroupsIncompatibilities.put(new Integer(group), statusGroup);
        statusGroup.lincompatibility.clear();
        statusGroup.lincompatibility.add(new Integer(groupIncompatible));
        m_controller.getDeviceStatus().lgroup.add(statusGroup);
      }
    }

  }

  /**
   * Sets the controller's clock reading in the realtime record from a current-time reply laid out
   * as weekday, hour, minute, second, day, month and year after the function code.
   */
  public static void analyseCurrentTimeResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_CURRENT_TIME_QUERY)
    {
      return;
    }

    // The weekday byte is read only to advance to the hour; it is not used in the result.
    int weekday = message.readByte() & 0x7f;
    int hour = message.readByte() & 0x7f;
    int minute = message.readByte() & 0x7f;
    int second = message.readByte() & 0x7f;
    int day = message.readByte() & 0x7f;
    int month = message.readByte() & 0x7f;
    // The year byte is an offset from 2000, so after the seven-bit mask the range is 2000 to 2127.
    int year = (message.readByte() & 0x7f) + 2000;

    // Parsing uses the default time zone and lenient SimpleDateFormat rules, so the stored millis
    // depend on the host's zone, and a day of 31 in a 30-day month rolls into the next month.
    SimpleDateFormat sdfh = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    String stime = String.format("%02d/%02d/%04d %02d:%02d:%02d", day, month, year, hour, minute, second);
    m_controller.getDeviceRealtime().controllerDateTime = sdfh.parse(stime).getTime();

  }

  /**
   * Decodes one status byte per group into the realtime group list, numbering groups 1, 2, 3 by
   * their position after the function code, and makes sure a matching status group exists for
   * each.
   */
  public static void analyseCurrentStatusGroupsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_CURRENT_STATUS_GROUPS_QUERY)
    {
      return;
    }

    // Group numbers come only from byte order, so the nth byte always refers to group n; a shorter
    // reply leaves higher-numbered groups untouched.
    int group = 1;
    while (!message.eof())
    {
      // Bits 0-1 are the red output state, bits 2-3 yellow, bits 4-5 green and bit 6 tilt. For
      // 0x49 (binary 1001001): red = 1, yellow = (0x49 >> 2) & 3 = 2, green = (0x49 >> 4) & 3 = 0,
      // tilt = 1.
      int status = message.readByte() & 0x7f;
      boolean found = false;
      for (M_ControllerRealtimeGroup realtimeGroup : m_controller.getDeviceRealtime().lgroup)
      {
        if (realtimeGroup.number == group)
        {
          found = true;
          if ((status & (1 << 6)) != 0)
          {
            realtimeGroup.tilt = 1;
          }
          else
          {
            realtimeGroup.tilt = 0;
          }
          realtimeGroup.redOutputStatus = (byte) (status & 0x03);
          realtimeGroup.yellowOutputStatus = (byte) ((status >> 2) & 0x03);
          realtimeGroup.greenOutputStatus = (byte) ((status >> 4) & 0x03);
        }
      }
      // New realtime entries are appended after the scan, so the list is not modified while the
      // for-each walks it.
      if (!found)
      {
        M_ControllerRealtimeGroup realtimeGroup = new M_ControllerRealtimeGroup();
        realtimeGroup.number = group;
        if ((status & (1 << 6)) != 0)
        {
          realtimeGroup.tilt = 1;
        }
        else
        {
          realtimeGroup.tilt = 0;
        }
        realtimeGroup.redOutputStatus = (byte) (status & 0x03);
        realtimeGroup.yellowOutputStatus = (byte) ((status >> 2) & 0x03);
        realtimeGroup.greenOutputStatus = (byte) ((status >> 4) & 0x03);
        m_controller.getDeviceRealtime().lgroup.add(realtimeGroup);
      }
      
      // Make sure the controller status also has an entry for this group
      found=false;
      for (M_ControllerStatusGroup statusGroup : m_controller.getDeviceStatus().lgroup)
      {
        if (statusGroup.number == group)
        {
          found = true;
        }
      }
      // A new status entry starts with all damaged and blown flags at 0, so the alarm analysers
      // above find an entry for this group on their next reply.
      if (!found)
      {
        M_ControllerStatusGroup statusGroup = new M_ControllerStatusGroup();
        statusGroup.number= group;
        statusGroup.redOutputDamaged = 0;
        statusGroup.yellowOutputDamaged =0;
        statusGroup.greenOutputDamaged =0;
        statusGroup.redOutputBlown = 0;
        statusGroup.yellowOutputBlown = 0;
        statusGroup.greenOutputBlown = 0;
        m_controller.getDeviceStatus().lgroup.add(statusGroup);
      }
      
      
      
      group++;
    }
  }

  /**
   * Decodes a subcontroller state reply into the mode fields of its status record: one colors-mode
   * byte taken as is, then control-mode, coordination and operation bytes read as bit sets.
   */
  public static void analyseCurrentStateResponse( M_ControllerStatusSubcontroller m_controllerStatusSubcontroller, M_Message message, int subcontroller ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != subcontroller)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_CURRENT_SUBCONTROLLER_STATE_QUERY)
    {
      return;
    }

    m_controllerStatusSubcontroller.colorsMode = message.readByte() & 0x7f;
    int controlMode = message.readByte() & 0x7f;
    int coordination = message.readByte() & 0x7f;
    int operation = message.readByte() & 0x7f;

    // planSelection is decided by successive tests where a later set bit overrides an earlier one:
    // no low bit gives 0, bit 0 gives 1, bit 1 gives 2, bit 2 gives 3. For 0x06 bits 1 and 2 are
    // set and the result is 3.
    if ((controlMode & (1 << 0)) == 0)
    {
      m_controllerStatusSubcontroller.planSelection = 0;
    }
    if ((controlMode & (1 << 0)) != 0)
    {
      m_controllerStatusSubcontroller.planSelection = 1;
    }
    if ((controlMode & (1 << 1)) != 0)
    {
      m_controllerStatusSubcontroller.planSelection = 2;
    }
    if ((controlMode & (1 << 2)) != 0)
    {
      m_controllerStatusSubcontroller.planSelection = 3;
    }
    // planSelectionComputer becomes 4 when bit 3 is set and 2 otherwise, so it is never 0 after
    // this call.
    if ((controlMode & (1 << 3)) != 0)
    {
      m_controllerStatusSubcontroller.planSelectionComputer = 4;
    }
    else
    {
      m_controllerStatusSubcontroller.planSelectionComputer = 2;
    }

    if ((controlMode & (1 << 4)) != 0)
    {
      m_controllerStatusSubcontroller.adaptativeDetectors = 1;
    }
    else
    {
      m_controllerStatusSubcontroller.adaptativeDetectors = 0;
    }

    // coordinationMode uses the same override rule on bits 0 and 1: 0x03 yields 2, 0x01 yields 1
    // and 0x00 yields 0.
    if ((coordination & (1 << 0)) == 0)
    {
      m_controllerStatusSubcontroller.coordinationMode = 0;
    }

    if ((coordination & (1 << 0)) != 0)
    {
      m_controllerStatusSubcontroller.coordinationMode = 1;
    }

    if ((coordination & (1 << 1)) != 0)
    {
      m_controllerStatusSubcontroller.coordinationMode = 2;
    }

    if ((coordination & (1 << 2)) != 0)
    {
      m_controllerStatusSubcontroller.centralizedMode = 1;
    }
    else
    {
      m_controllerStatusSubcontroller.centralizedMode = 0;
    }

    if ((coordination & (1 << 3)) != 0)
    {
      m_controllerStatusSubcontroller.localControl = 1;
    }
    else
    {
      m_controllerStatusSubcontroller.localControl = 0;
    }

    if ((coordination & (1 << 4)) != 0)
    {
      m_controllerStatusSubcontroller.controlComputerDirectGroups = 1;
    }
    else
    {
      m_controllerStatusSubcontroller.controlComputerDirectGroups = 0;
    }

    // operationMode follows the same pattern on bits 0 and 1 of the operation byte, and bit 2 sets
    // the emergency flag.
    if ((operation & (1 << 0)) == 0)
    {
      m_controllerStatusSubcontroller.operationMode = 0;
    }

    if ((operation & (1 << 0)) != 0)
    {
      m_controllerStatusSubcontroller.operationMode = 1;
    }

    if ((operation & (1 << 1)) != 0)
    {
      m_controllerStatusSubcontroller.operationMode = 2;
    }

    if ((operation & (1 << 2)) != 0)
    {
      m_controllerStatusSubcontroller.emergency = 1;
    }
    else
    {
      m_controllerStatusSubcontroller.emergency = 0;
    }

  }

  /**
   * Sets the presence state of detectors from three status bytes, stamping the time only when a
   * detector's state changes.
   */
  public static void analyseCurrentPresenceDetectorsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_CURRENT_PRESENCE_DETECTORS)
    {
      return;
    }

    int status1 = message.readByte() & 0x7f;
    int status2 = message.readByte() & 0x7f;
    int status3 = message.readByte() & 0x7f;

    // The list is filled with detectors 1 to 21 only when it is empty; a list that already holds
    // entries is used as it is, whatever their numbers.
    if (m_controller.getDeviceRealtime().lpresence.size()==0)
    {
      for (int i=1; i<=21; i++)
      {
        M_ControllerRealtimePresenceDetector presenceDetector = new M_ControllerRealtimePresenceDetector();
        presenceDetector.number = i;
        m_controller.getDeviceRealtime().lpresence.add(presenceDetector);
      }
    }
    
    // Detectors 1-7 use bits 0-6 of the first byte, 8-14 the second and 15-21 the third; detector
    // 10 reads bit 10 - 8 = 2 of status2.
    for (M_ControllerRealtimePresenceDetector presenceDetector : m_controller.getDeviceRealtime().lpresence)
    {
      int presence = 0;
      int byteStatus =status1;
      int bit=0;
      if (presenceDetector.number>=1 && presenceDetector.number<=7)
      {
        byteStatus = status1;
        bit = presenceDetector.number-1;
      }
      if (presenceDetector.number>=8 && presenceDetector.number<=14)
      {
        byteStatus = status2;
        bit =  presenceDetector.number-8;
      }
      // Numbers above 21 give bit 7 or higher, which the seven-bit mask has already cleared, so
      // those detectors always read 0; numbers below 1 match no branch and fall back to bit 0 of
      // status1.
      if (presenceDetector.number>14)
      {
        byteStatus = status3;
        bit =  presenceDetector.number-15;
      }
      // Math.pow(2, bit) cast to int is the same mask as 1 << bit for bits 0 to 30.
      if ((byteStatus&((int)Math.pow(2,bit)))!=0)
      {
        presence = 1;
      }
      else
      {
        presence = 0;
      }
      
      // timestamp records the last change; comparing before assigning keeps it from being
      // refreshed on every poll.
      if (presenceDetector.presence != presence)
      {
        presenceDetector.timestamp=System.currentTimeMillis();
      }
      presenceDetector.presence = presence;
    }
    
  }

  /**
   * Reads count and occupancy for detectors numbered 1, 2, 3 in reply order, each from an
   * eight-byte block, with an optional hour and minute in front that decide the timestamp.
   */
  public static void analyseCurrentCountingDetectorsResponse( M_Controller m_controller, M_Message message, int controllerCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != controllerCode)
    {
      return;
    }

    int function = message.readByte() & 0x7f;
    if (function != M_ProtocolWriter.M_CURRENT_COUNTING_DETECTORS)
    {
      return;
    }

    // Blocks are eight bytes each, so the remainder of length() - 4 divided by 8 shows whether two
    // extra bytes are present: with 18 the remainder is 2 and hour and minute are read, with 16 it
    // is 0 and they are not. A remainder of exactly 1 is taken as no time.
    int length = message.length()-4;
    int resto= length%8;
    boolean tieneHora=false;
    
    if (resto>1)
    {
      tieneHora=true;
    }
    
    int hour=-1;
    int minute=-1;
    // Hour and minute are read only when present, so the detector blocks start right after them
    // or right after the function code.
    if (tieneHora)
    {
      hour=message.readByte() & 0x7f;
      minute=message.readByte() & 0x7f;
    }
    
    
    int detector =1;
    while (!message.eof())
    {
      // Only the low four bits of each byte are kept, so four bytes form one 16-bit value, high
      // nibble first: nibbles 0, 1, 2, 3 give 0x0123 = 291, and the maximum is 65535.
      int counting1 = message.readByte() & 0x0f;
      int counting2 = message.readByte() & 0x0f;
      int counting3 = message.readByte() & 0x0f;
      int counting4 = message.readByte() & 0x0f;
      int occupancy1 = message.readByte() & 0x0f;
      int occupancy2 = message.readByte() & 0x0f;
      int occupancy3 = message.readByte() & 0x0f;
      int occupancy4 = message.readByte() & 0x0f;

      int counting = (counting1 << 12) + (counting2 << 8) + (counting3 << 4) + counting4;
      int occupancy = (occupancy1 << 12) + (occupancy2 << 8) + (occupancy3 << 4) + occupancy4;
      
      boolean found=false;
      for(M_ControllerRealtimeCountingDetector countingDetector : m_controller.getDeviceRealtime().lcounting)
      {
        if (countingDetector.number==detector)
        {
          found=true;
          countingDetector.counting=counting;
          countingDetector.occupancy=occupancy;
          
          // With a time, the timestamp is the host's current date in the default zone at the
          // reported hour and minute with seconds 00; without one it is the host's current time.
          if (tieneHora)
          {
            SimpleDateFormat sdfh = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String sfecha=sdf.format(new Date());
            String sfechahora=sfecha+" "+String.format("%02d:%02d:00", hour, minute);
            countingDetector.timestamp = sdfh.parse(sfechahora).getTime();            
          }
          else
          {
            countingDetector.timestamp = System.currentTimeMillis();
          }
        
        }
      }
      // An unknown detector number is appended after the scan with the same values and timestamp
      // rule.
      if (!found)
      {
        M_ControllerRealtimeCountingDetector countingDetector= new M_ControllerRealtimeCountingDetector();
        countingDetector.number=detector;
        countingDetector.counting=counting;
        countingDetector.occupancy=occupancy;
        if (tieneHora)
        {
          SimpleDateFormat sdfh = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
          SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
          String sfecha=sdf.format(new Date());
          String sfechahora=sfecha+" "+String.format("%02d:%02d:00", hour, minute);
          countingDetector.timestamp = sdfh.parse(sfechahora).getTime();
        }
        else
        {
          countingDetector.timestamp = System.currentTimeMillis();
        }
        m_controller.getDeviceRealtime().lcounting.add(countingDetector);
      }
      detector++;
    }
  }

  /**
   * Checks an end-recording reply from controller 0 for table recording errors and reports them by
   * throwing one Exception whose text lists each error on its own line; it returns normally when
   * no code or bit is set, or when the controller byte is not 0.
   */
  public static void analyseEndRecordingResponse( M_Message message ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      throw new Exception(Shared.getMessage("Message not start with 0x02"));
    }

    int controller = message.readByte() & 0x7f;
    if (controller != 0)
    {
      return;
    }

    // The function byte is read only to move past it; it is not compared with any code.
    int function = message.readByte() & 0x7f;

    // After the function code come three general bytes and then four blocks of four bytes, one
    // block per subcontroller 1 to 4, read in that order.
    int byteGeneral1 = message.readByte() & 0x7f;
    int byteGeneral2 = message.readByte() & 0x7f;
    int byteGeneral3 = message.readByte() & 0x7f;

    int byte1Subregulador1 = message.readByte() & 0x7f;
    int byte2Subregulador1 = message.readByte() & 0x7f;
    int byte3Subregulador1 = message.readByte() & 0x7f;
    int byte4Subregulador1 = message.readByte() & 0x7f;

    int byte1Subregulador2 = message.readByte() & 0x7f;
    int byte2Subregulador2 = message.readByte() & 0x7f;
    int byte3Subregulador2 = message.readByte() & 0x7f;
    int byte4Subregulador2 = message.readByte() & 0x7f;

    int byte1Subregulador3 = message.readByte() & 0x7f;
    int byte2Subregulador3 = message.readByte() & 0x7f;
    int byte3Subregulador3 = message.readByte() & 0x7f;
    int byte4Subregulador3 = message.readByte() & 0x7f;

    int byte1Subregulador4 = message.readByte() & 0x7f;
    int byte2Subregulador4 = message.readByte() & 0x7f;
    int byte3Subregulador4 = message.readByte() & 0x7f;
    int byte4Subregulador4 = message.readByte() & 0x7f;

    String msg = "";

    // The low four bits of the first general byte select one of five recording error texts; 0 and
    // values above 5 add nothing.
    int errorCode = byteGeneral1 & 0x0f;
    int subcontroller = (byteGeneral1 >> 4) & 0x07;

    if (errorCode == 1)
    {
      msg += Shared.getMessage("Error recording tables") + Shared.getMessage("Too much data received") + "\r\n";
    }
    else if (errorCode == 2)
    {
      msg += Shared.getMessage("Error recording tables") + Shared.getMessage("Cannot record data") + "\r\n";
    }
    else if (errorCode == 3)
    {
      msg += Shared.getMessage("Error recording tables") + Shared.getMessage("Failure recording data") + "\r\n";
    }
    else if (errorCode == 4)
    {
      msg += Shared.getMessage("Error recording tables") + Shared.getMessage("Error deleting a table") + "\r\n";
    }
    else if (errorCode == 5)
    {
      msg += Shared.getMessage("Error recording tables") + Shared.getMessage("Tables reception error") + "\r\n";
    }

    // Bits 0-6 of the second general byte flag controller tables 1 to 7; bits 0-1 of the third
    // flag tables 8 and 9, and its bits 2-6 flag tables 65 to 69. For byteGeneral3 = 0x05 the text
    // gains the lines for tables 8 and 65.
    if ((byteGeneral2 & 0x01) > 0)
    {
      msg += getMessageControllerTableError(1);
    }

    if ((byteGeneral2 & 0x02) > 0)
    {
      msg += getMessageControllerTableError(2);
    }

    if ((byteGeneral2 & 0x04) > 0)
    {
      msg += getMessageControllerTableError(3);
    }

    if ((byteGeneral2 & 0x08) > 0)
    {
      msg += getMessageControllerTableError(4);
    }

    if ((byteGeneral2 & 0x10) > 0)
    {
      msg += getMessageControllerTableError(5);
    }

    if ((byteGeneral2 & 0x20) > 0)
    {
      msg += getMessageControllerTableError(6);
    }

    if ((byteGeneral2 & 0x40) > 0)
    {
      msg += getMessageControllerTableError(7);
    }

    if ((byteGeneral3 & 0x01) > 0)
    {
      msg += getMessageControllerTableError(8);
    }

    if ((byteGeneral3 & 0x02) > 0)
    {
      msg += getMessageControllerTableError(9);
    }

    if ((byteGeneral3 & 0x04) > 0)
    {
      msg += getMessageControllerTableError(65);
    }

    if ((byteGeneral3 & 0x08) > 0)
    {
      msg += getMessageControllerTableError(66);
    }

    if ((byteGeneral3 & 0x10) > 0)
    {
      msg += getMessageControllerTableError(67);
    }

    if ((byteGeneral3 & 0x20) > 0)
    {
      msg += getMessageControllerTableError(68);
    }

    if ((byteGeneral3 & 0x40) > 0)
    {
      msg += getMessageControllerTableError(69);
    }

    // Each subcontroller block adds its own lines, so one reply can report errors from several
    // subcontrollers together.
    msg += analyseSubcontrollerTablesErrors(1, byte1Subregulador1, byte2Subregulador1, byte3Subregulador1, byte4Subregulador1);
    msg += analyseSubcontrollerTablesErrors(2, byte1Subregulador2, byte2Subregulador2, byte3Subregulador2, byte4Subregulador2);
    msg += analyseSubcontrollerTablesErrors(3, byte1Subregulador3, byte2Subregulador3, byte3Subregulador3, byte4Subregulador3);
    msg += analyseSubcontrollerTablesErrors(4, byte1Subregulador4, byte2Subregulador4, byte3Subregulador4, byte4Subregulador4);

    // An empty text means no error was found; any text becomes the message of the thrown
    // exception.
    if (msg.length() > 0)
    {
      throw new Exception(msg);
    }

  }

  /**
   * Returns the bytes of a table read reply via readTable, taking the controller path when the
   * controller byte is 0 and the subcontroller path otherwise; a missing STX or any function other
   * than a full-table read gives an empty list rather than an exception.
   */
  public static List<Byte> analyseReadTable( M_Message message, int tableCode ) throws Exception
  {
    message.reset();

    if (message.readByte() != STX)
    {
      return new ArrayList<Byte>();
    }

    int controller = message.readByte() & 0x7f;
    if (controller == 0)
    {
      return analyseReadTableController(message);
    }
    else
    {
      return analyseReadTableSubcontroller(message);
    }

  }

  /**
   * Reads the function byte after the controller byte; only the full-table read function has data
   * to return.
   */
  private static List<Byte> analyseReadTableController( M_Message message ) throws Exception
  {
    int function = message.readByte() & 0x7f;

    switch (function)
    {
      case M_ProtocolWriter.M_READ_TABLE_FULL:
        return getTableDataController(message);
    }

    return new ArrayList<Byte>();
  }

  /**
   * Same dispatch as analyseReadTableController, used for subcontroller replies.
   */
  private static List<Byte> analyseReadTableSubcontroller( M_Message message ) throws Exception
  {
    int function = message.readByte() & 0x7f;

    switch (function)
    {
      case M_ProtocolWriter.M_READ_TABLE_FULL:
        return getTableDataSubcontroller(message);
    }

    return new ArrayList<Byte>();
  }

  /**
   * Reads the table code byte after the function byte; readTable then works on the whole frame
   * array, not from this read position.
   */
  private static List<Byte> getTableDataController( M_Message message ) throws Exception
  {
    int tableCode = message.readByte() & 0x7f;
    return readTable(message, tableCode);
  }

  private static List<Byte> getTableDataSubcontroller( M_Message message ) throws Exception
  {
    int tableCode = message.readByte() & 0x7f;
    return readTable(message, tableCode);
  }

  /**
   * Copies the frame into a list, leaving out the byte at index 2, which is the function code in
   * the order the other methods read. Without CRC the result is one byte shorter than the frame;
   * with CRC it is two bytes shorter and its last byte is replaced by ETX.
   */
  private static List<Byte> readTable( M_Message message, int tableCode ) throws Exception
  {
    List<Byte> lContent = new ArrayList<Byte>();
    byte[] messageData = message.toByteArray();

    // A 10-byte frame gives 9 bytes without CRC (frame indices 0, 1 and 3 to 9) and 8 bytes with
    // CRC (indices 0, 1 and 3 to 8, the last then set to ETX). A frame of fewer than 3 bytes, or
    // fewer than 4 with CRC, makes the copies below throw.
    int lengthdata = messageData.length - 1;
    if (Teddy.useCRC)
    {
      lengthdata = messageData.length - 2;
    }

    // Copy the first two bytes, then skip the third byte of the message
    byte[] tableData = new byte[lengthdata];
    System.arraycopy(messageData, 0, tableData, 0, 2);
    System.arraycopy(messageData, 3, tableData, 2, tableData.length - 2);

    if (Teddy.useCRC)
    {
      tableData[tableData.length - 1] = ETX;
    }

    // Bytes are boxed one by one into Byte values, so the list keeps the signed values exactly as
    // they are in the array.
    for (int i = 0; i < tableData.length; i++)
    {
      lContent.add(tableData[i]);
    }

    return lContent;

  }

  /**
   * Turns one subcontroller's error bytes into text lines: bits 0-6 of byte1 flag tables 15 to 21
   * and bits 0-6 of byte2 flag tables 22 to 28, so byte2 = 0x01 reports table 22; it returns an
   * empty string when no bit is set.
   */
  public static String analyseSubcontrollerTablesErrors( int subcontroller, int byte1, int byte2, int byte3, int byte4 ) throws Exception
  {
    String msg = "";

    if ((byte1 & 0x01) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 15);
    }

    if ((byte1 & 0x02) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 16);
    }

    if ((byte1 & 0x04) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 17);
    }

    if ((byte1 & 0x08) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 18);
    }

    if ((byte1 & 0x10) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 19);
    }

    if ((byte1 & 0x20) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 20);
    }

    if ((byte1 & 0x40) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 21);
    }

    if ((byte2 & 0x01) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 22);
    }

    if ((byte2 & 0x02) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 23);
    }

    if ((byte2 & 0x04) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 24);
    }

    if ((byte2 & 0x08) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 25);
    }

    if ((byte2 & 0x10) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 26);
    }

    if ((byte2 & 0x20) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 27);
    }

    if ((byte2 & 0x40) > 0)
    {
      msg += getMessageSubcontrollerTableError(subcontroller, 28);
    }

    return msg;
  }

  /**
   * Builds one error line for a controller table code, naming known tables and writing any other
   * code out after an unknown-table text; every line ends with CRLF so callers can concatenate
   * them.
   */
  private static String getMessageControllerTableError( int tableCode ) throws Exception
  {
    switch (tableCode)
    {
      case 1:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table A Groups") + "\r\n";

      case 2:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table B Physical Detectors") + "\r\n";

      case 3:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table C Logical Detectors") + "\r\n";

      case 4:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table D Demands") + "\r\n";

      case 5:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table E Incompatibilities") + "\r\n";

      case 6:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table F Special Days") + "\r\n";

      case 7:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table G Intermitences") + "\r\n";

      case 8:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table H Operation Mode") + "\r\n";

      case 9:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table I Alarms Management") + "\r\n";

      case 65:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Control Lamps") + "\r\n";

      case 66:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Control Detectors") + "\r\n";

      case 67:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic General Parameters") + "\r\n";

      case 68:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Button Guard Configuration") + "\r\n";

      case 69:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Alarms Configuration") + "\r\n";

      case 71:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Lamps profiles") + "\r\n";

      case 72:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic IO cards") + "\r\n";

      case 73:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Safety general") + "\r\n";

      case 74:
        return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Table Dynamic Groups profiles") + "\r\n";

    }

    return Shared.getMessage("Error recording controller table") + " : " + Shared.getMessage("Unknown table") + " : " + tableCode + "\r\n";
  }

  /**
   * Builds the line for a subcontroller table code, with the same unknown-code fallback; the %1
   * placeholder in the translated prefix is replaced by the subcontroller number through
   * replaceAll, whose pattern %1 holds no regex special characters and whose replacement holds
   * only digits.
   */
  private static String getMessageSubcontrollerTableError( int subcontroller, int tableCode ) throws Exception
  {
    switch (tableCode)
    {
      case 15:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table A Phases Stables") + "\r\n";

      case 16:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table B Phases Transitions") + "\r\n";

      case 17:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table C Transitions") + "\r\n";

      case 18:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table D Structures") + "\r\n";

      case 19:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table E Action on Demand") + "\r\n";

      case 20:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table F Transition to Times") + "\r\n";

      case 21:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table G Transitions Times") + "\r\n";

      case 22:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table H Minimum Extension Times") + "\r\n";

      case 23:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table I Plans") + "\r\n";

      case 24:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table J Emergency") + "\r\n";

      case 25:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table K Startup") + "\r\n";

      case 26:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table L Conflictive Transitions") + "\r\n";

      case 27:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table M Timetable") + "\r\n";

      case 28:
        return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Table N Spare Times") + "\r\n";

    }
    return Shared.getMessage("Error recording subcontroller %1, table").replaceAll("%1", "" + subcontroller) + " " + Shared.getMessage("Unknown table") + " : " + tableCode + "\r\n";
  }
}
