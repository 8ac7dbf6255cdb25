/*
 * Turns a ConfigurationTrafficCounter back into the bracketed section text that its load method
 * parses, either from current values or from fixed defaults.
 */
package sytetec.applications.teddy.trafficcounter.types;

public class ConfigurationWriter 
{
    /**
     * Holds the caller's object by reference, so getString reflects changes made to the
     * configuration after construction.
     */
    private ConfigurationTrafficCounter configuration = null;
    
    public ConfigurationWriter(ConfigurationTrafficCounter configuration)
    {
        this.configuration = configuration;
    }
    
    /**
     * Sections appear in the order watchdog, TCP, serial, ETD, speeds, lengths, then one block per
     * lane.
     */
    public String getString()
    {
        String result = new String();
        
        result += "" + this.configuration.watchdog.toString();
        result += "" + this.configuration.tcp.toString();
        result += "" + this.configuration.serial.toString();
        result += "" + this.configuration.general.toString();        
        result += "[ ETD-SPEEDS ]" + "\r\n";
        
        for(Integer limit : this.configuration.speeds)
        {
            // Each entry gets the key "limit"; load ignores the key and keeps only the number, so
            // speeds 30 and 50 become two lines that read back as 30, 50.
            result += "limit" + " = " + limit + "\r\n";
        }
        
        result += "\r\n";
        result += "[ ETD-LENGTHS ]" + "\r\n";
        
        for(Integer limit : this.configuration.lengths)
        {
            result += "limit" + " = " + limit + "\r\n";
        }
        
        result += "\r\n";
                
        for(ConfigurationTrafficCounterLane lane : this.configuration.lanes)
        {
            result += "" + lane.toString();
        }
        
        // Retorna o resultado
        return result;
    }
    
    /**
     * Covers only the four fixed sections, with no speeds, lengths or lanes; loading this text and
     * calling check would throw because there is no lane.
     */
    public String getStringDefault()
    {
        String result = new String();
        
        result += "" + this.configuration.watchdog.toStringDefault();
        result += "" + this.configuration.tcp.toStringDefault();
        result += "" + this.configuration.serial.toStringDefault();
        result += "" + this.configuration.general.toStringDefault();
        
        // Retorna o resultado
        return result;        
    }
}
