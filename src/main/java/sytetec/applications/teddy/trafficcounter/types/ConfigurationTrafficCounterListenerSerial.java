/*
 * Holds serial listener settings for the LISTENER-SERIAL-DGT section, filled by reflection from
 * reader pairs and written back as the matching text block. ConfigurationTrafficCounter.check
 * applies no defaults to these fields, so values read from the file are kept as given.
 */
package sytetec.applications.teddy.trafficcounter.types;

import art.library.utils.ArticReflection;

import javafx.util.Pair;

public class ConfigurationTrafficCounterListenerSerial 
{
    public int port = 0;
    public int speed = 9600;
    public int databits = 8;
    public int stopbits = 0;
    public int parity = 0;
    public int timeout = 2000;
    
    /**
     * Writes the header and six "name = value" lines using the field names, so load can read them
     * back; the values are the current field contents.
     */
    @Override
    public String toString()
    {
        String result = new String();        
        result += "[ LISTENER-SERIAL-DGT ]" + "\r\n";
        result += "port" + " = " + this.port + "\r\n";
        result += "speed" + " = " + this.speed + "\r\n";
        result += "databits" + " = " + this.databits + "\r\n";
        result += "stopbits" + " = " + this.stopbits + "\r\n";
        result += "parity" + " = " + this.parity + "\r\n";
        result += "timeout" + " = " + this.timeout + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    /**
     * Writes a fixed literal block regardless of the current fields.
     */
    public String toStringDefault()
    {
        String result = new String();        
        result += "[ LISTENER-SERIAL-DGT ]" + "\r\n";
        result += "port" + " = " + "0" + "\r\n";
        result += "speed" + " = " + "9600" + "\r\n";
        result += "databits" + " = " + "8" + "\r\n";
        result += "stopbits" + " = " + "1" + "\r\n";
        result += "parity" + " = " + "0" + "\r\n";
        result += "timeout" + " = " + "2000" + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    /**
     * Fields not named before the next header keep their initializers; e.g. an empty section
     * leaves speed 9600 and databits 8.
     */
    public static ConfigurationTrafficCounterListenerSerial load(ConfigurationReader reader) throws Exception
    {
        ConfigurationTrafficCounterListenerSerial configuration = new ConfigurationTrafficCounterListenerSerial();
        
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
