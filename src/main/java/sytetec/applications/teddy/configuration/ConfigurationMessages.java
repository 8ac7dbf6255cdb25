/*
 * Holds one language's message table as read by Jackson, with locale fields and an icon, and maps
 * identifiers to text, falling back to the identifier when it has no entry.
 */
package sytetec.applications.teddy.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@JsonRootName("Messages") public class ConfigurationMessages {

    @JsonProperty("Name") public String name = null ;

    @JsonProperty("Locale language") public String localeLanguage = null ;

    @JsonProperty("Locale country") public String localeContry = null ;

    @JsonProperty("Icon") public String icon = null ;

    @JsonProperty("Messages") public Map<String, String> messages = new HashMap<String, String>() ;

    //-------------- Auxiliary

    public String getMessage(String identifier) {

        String result = messages.get(identifier) ;
        
        if(result == null) return identifier ;

        return result ;

    }
    
    public String getIdentifier() {
    
        // For example, "es" and "ES" give "es-ES", and a missing field appears as "null".
        return localeLanguage + "-" + localeContry ;
    
    }

    public void sort() {

        // The TreeMap copy orders keys in natural string order, and because the field now holds
        // it, later additions also stay sorted.
        Map<String, String> sortedMessages = new TreeMap<String, String>(messages) ;
        
    	messages = sortedMessages ;

    }
    
}
