/*
 * Holds the ETD section's settings as public int fields plus one address string, loaded by
 * reflection from reader pairs and written back as text. load stops at the next section header so
 * the enclosing ConfigurationTrafficCounter.load can continue with the following section. toString
 * emits the same header and key names that load expects, so its output can be read back.
 * toStringDefault writes a fixed block of literal values rather than the current fields.
 */
package sytetec.applications.teddy.trafficcounter.types;

import art.library.utils.ArticReflection;

import javafx.util.Pair;

public class ConfigurationTrafficCounterGeneral 
{
    /**
     * Starts at 0, which ConfigurationTrafficCounter.check turns into 32.
     */
    public int number   = 0;
    public int period   = 60;
    public String itc_address   = "127.0.0.1";
    public int itc_port1   = 3001;
    public int itc_port2   = 3002;
    public int itc_timeout1   = 1000;
    public int itc_timeout2   = 1000;
    public int itc_polling1   = 300;
    public int itc_polling2   = 300;
    public int ntp_active   = 0;
    public int algorithm_type   = 0;
    public int algorithm_hiocc_k   = 0;
    public int algorithm_hiocc_time   = 0;
    public int algorithm_hiocc_activation   = 0;
    public int algorithm_hiocc_deactivation   = 0;
    public int algorithm_occupancy_limit   = 0;
    public int algorithm_density_limit   = 0;
    public int dtr   = 0;
    public int vxl   = 0;
    /**
     * check restores 15 if loading sets this to zero or below; likewise 512 for
     * vehicles_buffer_length.
     */
    public int historical_days   = 15;
    public int vehicles_buffer_length   = 512;
    
    
    /**
     * Builds an ETD block: the bracketed header with spaces so the reader sees three tokens, then
     * one "name = value" line per field in declaration order, each ended by CRLF, then a blank
     * line. Key names equal the field names, which is what lets load set them back by reflection.
     */
    @Override
    public String toString()
    {
        String result = new String();
        
        result += "[ ETD ]" + "\r\n";
        result += "number" + " = " + this.number + "\r\n";
        result += "period" + " = " + this.period + "\r\n";
        // The address is written as is; a value containing whitespace would split into extra
        // tokens and misalign the reader's triples.
        result += "itc_address" + " = " + this.itc_address + "\r\n";
        result += "itc_port1" + " = " + this.itc_port1 + "\r\n";
        result += "itc_port2" + " = " + this.itc_port2 + "\r\n";
        result += "itc_timeout1" + " = " + this.itc_timeout1 + "\r\n";
        result += "itc_timeout2" + " = " + this.itc_timeout2 + "\r\n";
        result += "itc_polling1" + " = " + this.itc_polling1 + "\r\n";
        result += "itc_polling2" + " = " + this.itc_polling2 + "\r\n";
        result += "ntp_active" + " = " + this.ntp_active + "\r\n";
        result += "algorithm_type" + " = " + this.algorithm_type + "\r\n";
        result += "algorithm_hiocc_k" + " = " + this.algorithm_hiocc_k + "\r\n";
        result += "algorithm_hiocc_time" + " = " + this.algorithm_hiocc_time + "\r\n";
        result += "algorithm_hiocc_activation" + " = " + this.algorithm_hiocc_activation + "\r\n";
        result += "algorithm_hiocc_deactivation" + " = " + this.algorithm_hiocc_deactivation + "\r\n";
        result += "algorithm_occupancy_limit" + " = " + this.algorithm_occupancy_limit + "\r\n";
        result += "algorithm_density_limit" + " = " + this.algorithm_density_limit + "\r\n";
        result += "dtr" + " = " + this.dtr + "\r\n";
        result += "vxl" + " = " + this.vxl + "\r\n";
        result += "historical_days" + " = " + this.historical_days + "\r\n";
        result += "vehicles_buffer_length" + " = " + this.vehicles_buffer_length + "\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }
    
    /**
     * Emits literal values independent of this object's state; for example number is written as 32
     * whatever the field holds.
     */
    public String toStringDefault()
    {
        String result = new String();
        result += "[ ETD ]" + "\r\n";
        result += "number" + " = 32\r\n";
        result += "period" + " = 60\r\n";
        result += "itc_address" + " = 127.0.0.1\r\n";
        result += "itc_port1" + " = 3001\r\n";
        result += "itc_port2" + " = 3002\r\n";
        result += "itc_timeout1" + " = 1000\r\n";
        result += "itc_timeout2" + " = 1000\r\n";
        result += "itc_polling1" + " = 300\r\n";
        result += "itc_polling2" + " = 300\r\n";
        result += "ntp_active" + " = 1\r\n";
        result += "algorithm_type" + " = 0\r\n";
        result += "algorithm_hiocc_k" + " = 0\r\n";
        result += "algorithm_hiocc_time" + " = 0\r\n";
        result += "algorithm_hiocc_activation" + " = 0\r\n";
        result += "algorithm_hiocc_deactivation" + " = 0\r\n";
        result += "algorithm_occupancy_limit" + " = 0\r\n";
        result += "algorithm_density_limit" + " = 0\r\n";
        result += "dtr" + " = 0\r\n";
        result += "vxl" + " = 0\r\n";
        result += "historical_days" + " = 15\r\n";
        result += "vehicles_buffer_length" + " = 512\r\n";
        result += "" + "\r\n";
        
        // Retorna o resultado
        return result;        
    }    
    
    /**
     * Creates a fresh object so unspecified fields keep their initializers, then passes each key
     * and its raw string value to ArticReflection.setValue with that object as target. The loop
     * ends before a header pair or when fewer than three tokens remain, leaving the reader
     * positioned on the next section.
     */
    public static ConfigurationTrafficCounterGeneral load(ConfigurationReader reader) throws Exception
    {
        ConfigurationTrafficCounterGeneral configuration = new ConfigurationTrafficCounterGeneral();
        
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
