/*
 * Describes one traffic lane's loop detector setup, read from an ETD-LANE block through the shared
 * reader and written back in the same "name = value" layout. ConfigurationTrafficCounter.load
 * creates one of these per block, and check validates the input numbers, loop lengths and
 * distance.
 */
package sytetec.applications.teddy.trafficcounter.types;

import art.library.utils.ArticReflection;

import javafx.util.Pair;

public class ConfigurationTrafficCounterLane 
{
    public int number = 0;
    public int active = 1;
    /**
     * Both inputs start at 0, so a lane block must set loop_detector_input1 to a positive value
     * and input2 to a different one, or check throws.
     */
    public int loop_detector_input1 = 0;
    public int loop_detector_input2 = 0;
    public int loop_detector_length_input1 = 20;
    public int loop_detector_length_input2 = 20;
    public int loop_distance = 40;
    public int minutes_on_error = 60;
    public int minutes_off_error = 720;
    
    /**
     * Output mirrors the keys load expects, with the header spaced into three tokens and a
     * trailing blank line before the next block.
     */
    @Override
    public String toString()
    {
        String result = new String();
        result += "[ ETD-LANE ]" + "\r\n";
        result += "number" + " = " + this.number + "\r\n";
        result += "active" + " = " + this.active + "\r\n";
        result += "loop_detector_input1" + " = " + this.loop_detector_input1 + "\r\n";
        result += "loop_detector_input2" + " = " + this.loop_detector_input2 + "\r\n";
        result += "loop_detector_length_input1" + " = " + this.loop_detector_length_input1 + "\r\n";
        result += "loop_detector_length_input2" + " = " + this.loop_detector_length_input2 + "\r\n";
        result += "loop_distance" + " = " + this.loop_distance + "\r\n";
        result += "minutes_on_error" + " = " + this.minutes_on_error + "\r\n";
        result += "minutes_off_error" + " = " + this.minutes_off_error + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    /**
     * Returns an empty string, so no default lane text is produced.
     */
    public String toStringDefault()
    {
        String result = "";
        return result;
    }
    
    /**
     * Consumes pairs up to the next header; a following ETD-LANE header stops this loop so the
     * caller starts the next lane.
     */
    public static ConfigurationTrafficCounterLane load(ConfigurationReader reader) throws Exception
    {
        ConfigurationTrafficCounterLane configuration = new ConfigurationTrafficCounterLane();
        
        // Percorre todos os elementos...
        while((!reader.hasNewBlock())&&(reader.hasNext()))
        {
            // Proximo...
            Pair pair = reader.next();
            
            // Determina o valor do pair
            ArticReflection.setValue((String)pair.getKey(), pair.getValue(), configuration);
        }
        
        // Retorna a configuracao
        return configuration;
    }
}
