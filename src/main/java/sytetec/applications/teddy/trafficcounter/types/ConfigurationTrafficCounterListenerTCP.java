/*
 * Holds the LISTENER-TCP-DGT settings, loaded by reflection from reader pairs and written back in
 * the same layout. ConfigurationTrafficCounter.check later replaces a non-positive port or timeout
 * with 5000 or 2500, and a negative connections count with 50.
 */
package sytetec.applications.teddy.trafficcounter.types;

import art.library.utils.ArticReflection;

import javafx.util.Pair;

public class ConfigurationTrafficCounterListenerTCP 
{
    public int port = 5000;
    public int timeout = 2500;
    public int connections = 5;
    
    /**
     * Emits the header and three "name = value" lines whose keys match the fields load sets.
     */
    @Override
    public String toString()
    {
        String result = new String();        
        result += "[ LISTENER-TCP-DGT ]" + "\r\n";
        result += "port" + " = " + this.port + "\r\n";
        result += "timeout" + " = " + this.timeout + "\r\n";
        result += "connections" + " = " + this.connections + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    /**
     * Fixed literal block, independent of the object's values.
     */
    public String toStringDefault()
    {
        String result = new String();        
        result += "[ LISTENER-TCP-DGT ]" + "\r\n";
        result += "port" + " = " + "5000" + "\r\n";
        result += "timeout" + " = " + "2500" + "\r\n";
        result += "connections" + " = " + "50" + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    /**
     * Reads pairs until the next header or the end of input; a missing key leaves that field's
     * initializer.
     */
    public static ConfigurationTrafficCounterListenerTCP load(ConfigurationReader reader) throws Exception
    {
        ConfigurationTrafficCounterListenerTCP configuration = new ConfigurationTrafficCounterListenerTCP();
        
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
