/*
 * Holds the single WATCHDOG setting, a period, read from its section by reflection and written
 * back as a header plus one line.
 */
package sytetec.applications.teddy.trafficcounter.types;

import art.library.utils.ArticReflection;

import javafx.util.Pair;

public class ConfigurationTrafficCounterWatchdog 
{
    /**
     * Defaults to 900; check restores 900 only when a loaded value is exactly 0.
     */
    public int period = 900;
    
    /**
     * The header is spaced into three tokens and the line uses the field name, so load can parse
     * this output.
     */
    @Override
    public String toString()
    {
        String result = new String();        
        result += "[ WATCHDOG ]" + "\r\n";
        result += "period" + " = " + this.period + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    public String toStringDefault()
    {
        String result = new String();        
        result += "[ WATCHDOG ]" + "\r\n";
        result += "period" + " = " + "900" + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }    
    
    /**
     * An empty WATCHDOG section, followed directly by another header, returns an object with
     * period 900.
     */
    public static ConfigurationTrafficCounterWatchdog load(ConfigurationReader reader) throws Exception
    {
        ConfigurationTrafficCounterWatchdog configuration = new ConfigurationTrafficCounterWatchdog();
        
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
