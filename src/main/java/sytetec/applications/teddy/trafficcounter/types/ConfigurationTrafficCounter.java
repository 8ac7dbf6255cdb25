/*
 * Holds a complete traffic counter configuration and builds it from text. load feeds a
 * ConfigurationReader to a dispatch loop that hands each recognised section header to that
 * section's loader, which consumes pairs until the next header. Speeds and lengths are collected
 * inline as integer lists, and each lane section appends a new lane. The public fields are shared
 * with ConfigurationWriter for the reverse direction, and check is meant to run after loading to
 * fill unset values and reject invalid lanes.
 */
package sytetec.applications.teddy.trafficcounter.types;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public class ConfigurationTrafficCounter 
{
    public ConfigurationTrafficCounterWatchdog watchdog = new ConfigurationTrafficCounterWatchdog();
    public ConfigurationTrafficCounterListenerTCP tcp = new ConfigurationTrafficCounterListenerTCP();
    public ConfigurationTrafficCounterListenerSerial serial = new ConfigurationTrafficCounterListenerSerial();
    public ConfigurationTrafficCounterGeneral general = new ConfigurationTrafficCounterGeneral();
    public List<Integer> speeds = new ArrayList<Integer>();
    public List<Integer> lengths = new ArrayList<Integer>();
    public List<ConfigurationTrafficCounterLane> lanes = new ArrayList<ConfigurationTrafficCounterLane>();
        
    /**
     * Replaces missing or non-positive values with defaults in place, then validates every lane,
     * throwing on the first rule broken. The tests differ per field: watchdog period is replaced
     * only when exactly 0, and connections only when negative, so a connections value of 0 is
     * kept.
     */
    public void check() throws Exception
    {
        // Verifica os valores mínimos
        if(this.watchdog.period==0) this.watchdog.period = 900;        
        if(this.tcp.port<=0) this.tcp.port = 5000;
        if(this.tcp.timeout<=0) this.tcp.timeout = 2500;
        if(this.tcp.connections<0) this.tcp.connections = 50;
        if(this.general.number<=0) this.general.number = 32;
        if(this.general.historical_days<=0) this.general.historical_days = 15;
        if(this.general.vehicles_buffer_length<=0) this.general.vehicles_buffer_length = 512;
        // An empty list becomes a single limit of 255, so getSpeeds then returns "255".
        if(this.speeds.size()==0)this.speeds.add(new Integer(255));
        if(this.lengths.size()==0)this.lengths.add(new Integer(255));
        
        if(this.lanes.size()==0)
            throw new Exception("You must have at least one lane");
        
        // Lane rules: input 1 positive and distinct from input 2, both loop lengths positive, and
        // loop distance positive; for example input1 = 3 with input2 = 3 throws.
        for(ConfigurationTrafficCounterLane lane : this.lanes)
        {
            if(lane.loop_detector_input1<=0)
                throw new Exception("Loop detector input 1 must be greater than 0");
            if(lane.loop_detector_input1 == lane.loop_detector_input2)
                throw new Exception("Loop detector input 1 and 2 must different");
            if(lane.loop_detector_length_input1<=0)
                throw new Exception("Loop detector length must be greater than 0");
            if(lane.loop_detector_length_input2<=0)
                throw new Exception("Loop detector length must be greater than 0");
            if(lane.loop_distance<=0)
                throw new Exception("Loop distance must be greater than 0");
        }       
    }
    
    /**
     * Joins the speeds with commas and no spaces, e.g. 30, 50, 80 gives "30,50,80"; an empty list
     * gives an empty string.
     */
    public String getSpeeds()
    {
        String result = "";
        
        for(int i=0;i<speeds.size();i++)
        {
            if(i>0)
            {
                result += ","+ (speeds.get(i));
            }else
            {
                result = ""+(speeds.get(i));
            }
        }
        
        return result;
    }
    
    /**
     * Same comma-joined format as getSpeeds, applied to the lengths list.
     */
    public String getLengths()
    {
        String result = "";
        
        for(int i=0;i<lengths.size();i++)
        {
            if(i>0)
            {
                result += "," + (lengths.get(i));
            }else
            {
                result = ""+(lengths.get(i));
            }
        }
        
        return result;
    }
    
    /**
     * Decodes the bytes with the platform default charset before parsing.
     */
    public static ConfigurationTrafficCounter load(byte[] data) throws Exception
    {
        return ConfigurationTrafficCounter.load(new String(data));
    }
    
    /**
     * Section names are matched case-insensitively. A repeated WATCHDOG, LISTENER-TCP-DGT,
     * LISTENER-SERIAL-DGT or ETD section replaces the earlier object, while each ETD-LANE adds
     * another lane. Pairs under an unrecognised header are consumed here one at a time without
     * effect unless a key equals a section name. Fields not mentioned in the text keep their
     * initial values.
     */
    public static ConfigurationTrafficCounter load(String data) throws Exception
    {
        ConfigurationTrafficCounter configuration = new ConfigurationTrafficCounter();
        ConfigurationReader reader = new ConfigurationReader(data);
        
        // Percorre todos os elementos...
        Pair pair = null;
        while((pair = reader.next())!=null)
        {
            if(((String)pair.getKey()).equalsIgnoreCase("WATCHDOG"))
            {
                configuration.watchdog = ConfigurationTrafficCounterWatchdog.load(reader);
            }else
            if(((String)pair.getKey()).equalsIgnoreCase("LISTENER-TCP-DGT"))
            {
                configuration.tcp = ConfigurationTrafficCounterListenerTCP.load(reader);
            }else
            if(((String)pair.getKey()).equalsIgnoreCase("LISTENER-SERIAL-DGT"))
            {
                configuration.serial = ConfigurationTrafficCounterListenerSerial.load(reader);
            }else
            if(((String)pair.getKey()).equalsIgnoreCase("ETD"))
            {
                configuration.general = ConfigurationTrafficCounterGeneral.load(reader);
            }else
            if(((String)pair.getKey()).equalsIgnoreCase("ETD-SPEEDS"))
            {
                // Only the value of each pair is used, so the key (the writer emits "limit") can
                // be anything; a non-numeric value makes the Integer constructor throw
                // NumberFormatException.
                while((!reader.hasNewBlock())&&(reader.hasNext()))
                {
                    pair = reader.next();
                    configuration.speeds.add(new Integer((String)pair.getValue()));
                }
            }else
            if(((String)pair.getKey()).equalsIgnoreCase("ETD-LENGTHS"))
            {
                while((!reader.hasNewBlock())&&(reader.hasNext()))
                {
                    pair = reader.next();
                    configuration.lengths.add(new Integer((String)pair.getValue()));
                }
            }else
            if(((String)pair.getKey()).equalsIgnoreCase("ETD-LANE"))
            {
                // The lane loader stops at the next header, so consecutive ETD-LANE blocks become
                // separate list entries in file order.
                configuration.lanes.add(ConfigurationTrafficCounterLane.load(reader));                
            }            
        }
        
        // Retorna a configuraçao
        return configuration;
    }
    
    /**
     * Reads the whole file into memory and delegates to the byte-array overload.
     */
    public static ConfigurationTrafficCounter load(File file) throws Exception
    {
        return ConfigurationTrafficCounter.load(Files.readAllBytes(file.toPath()));
    }    
}
