/*
 * Checks that a traffic counter configuration survives being written as text by
 * ConfigurationWriter and read back by ConfigurationTrafficCounter.load. It also checks which
 * defaults check() fills in and which lane settings it rejects, using the exact messages it
 * throws.
 */
package sytetec.applications.teddy.trafficcounter.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class ConfigurationTrafficCounterTest
{
    /**
     * minutes_off_error is 100 + number, so each lane carries its own value and lane order can be
     * checked after loading: lane 2 gives 102.
     */
    private static ConfigurationTrafficCounterLane lane(int number, int input1, int input2)
    {
        ConfigurationTrafficCounterLane lane = new ConfigurationTrafficCounterLane();
        lane.number = number;
        lane.loop_detector_input1 = input1;
        lane.loop_detector_input2 = input2;
        lane.minutes_off_error = 100 + number;
        return lane;
    }

    @Test
    public void writtenTextLoadsBack() throws Exception
    {
        ConfigurationTrafficCounter configuration = new ConfigurationTrafficCounter();
        configuration.watchdog.period = 600;
        configuration.tcp.port = 5100;
        configuration.serial.speed = 19200;
        configuration.general.number = 7;
        configuration.general.itc_address = "127.0.0.1";
        configuration.general.vehicles_buffer_length = 256;
        configuration.speeds.addAll(Arrays.asList(50, 80, 255));
        configuration.lengths.addAll(Arrays.asList(6, 12));
        configuration.lanes.add(lane(1, 1, 2));
        configuration.lanes.add(lane(2, 3, 4));

        // check() runs on the loaded copy before the comparisons, so the round trip must also pass
        // validation.
        ConfigurationTrafficCounter loaded = ConfigurationTrafficCounter.load(new ConfigurationWriter(configuration).getString().getBytes());
        loaded.check();

        // Comparing the writer's text of the original and of the loaded copy means every written
        // field must come back.
        assertEquals(new ConfigurationWriter(configuration).getString(), new ConfigurationWriter(loaded).getString());
        assertEquals("50,80,255", loaded.getSpeeds());
        assertEquals(102, loaded.lanes.get(1).minutes_off_error);
    }

    @Test
    public void checkFillsDefaultsAndRejectsLanes() throws Exception
    {
        // The default text is loaded as is. The values then checked are 50 connections and number
        // 32. Having no lanes makes check() throw.
        ConfigurationTrafficCounter defaults = ConfigurationTrafficCounter.load(new ConfigurationWriter(new ConfigurationTrafficCounter()).getStringDefault());
        assertEquals(50, defaults.tcp.connections);
        assertEquals(32, defaults.general.number);
        assertEquals("You must have at least one lane", assertThrows(Exception.class, defaults::check).getMessage());

        // Hand-written text with CRLF line ends and bracketed section headings. The unknown key
        // must not stop the load, and the lane section fills the first lane.
        ConfigurationTrafficCounter configuration = ConfigurationTrafficCounter.load("[ LISTENER-TCP-DGT ]\r\nport = 0\r\nunknown = 1\r\n\r\n[ ETD-LANE ]\r\nloop_detector_input1 = 5\r\n");
        // A second lane whose two inputs are both 3 trips the inputs rule.
        configuration.lanes.add(lane(2, 3, 3));
        assertEquals(5, configuration.lanes.get(0).loop_detector_input1);
        assertEquals("Loop detector input 1 and 2 must different", assertThrows(Exception.class, configuration::check).getMessage());
        // These are read after check() has thrown, so a port of 0 is already replaced by 5000 and
        // the lengths are already filled in before the lane error is raised.
        assertEquals(5000, configuration.tcp.port);
        assertEquals("255", configuration.getLengths());

        // With the duplicate-input lane removed, a loop_distance of 0 on the remaining lane is the
        // next rule check() stops on.
        configuration.lanes.remove(1);
        configuration.lanes.get(0).loop_distance = 0;
        assertEquals("Loop distance must be greater than 0", assertThrows(Exception.class, configuration::check).getMessage());
    }
}
