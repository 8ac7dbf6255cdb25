/*
 * Holds the application settings that Jackson reads under the root name "Configuration": language,
 * properties, message sets per language, ports, the logger line count, credentials and file lists.
 * Message lookups pick the ConfigurationMessages entry in lmessage whose key equals a language
 * string, then ask it for the text. Any failure on the way, such as a null map or a missing
 * language entry, is swallowed, and the identifier itself is returned. setLanguage only accepts a
 * language that already has an entry in lmessage. sortMessages replaces each set's map with a
 * sorted copy.
 */
package sytetec.applications.teddy.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonRootName("Configuration") public class Configuration {

    @JsonProperty("Language") public String language = null ;

    @JsonProperty("Properties") public Map<String, String> mproperties = null ;

    @JsonProperty("Messages") public Map<String, ConfigurationMessages> lmessage = null ;

    @JsonProperty("Port SSH") public int portSSH = 0 ;

    @JsonProperty("Port M") public int portM = 0 ;

    @JsonProperty("Port ITC") public int portITC = 0 ;

    @JsonProperty("Port logger") public int portLogger = 0 ;

    /**
     * Stays at 1000 unless the configuration file sets "Logger lines".
     */
    @JsonProperty("Logger lines") public int loggerLines = 1000 ;

    @JsonProperty("Executable name") public String executableName = null ;

    @JsonProperty("User") public String user = null ;

    @JsonProperty("Password") public String password = null ;

    /**
     * Both file lists start empty rather than null, so they can be iterated even when the file
     * omits them.
     */
    @JsonProperty("Function files") public List<String> lfile = new ArrayList<String>() ;

    @JsonProperty("Table files") public List<String> ltable = new ArrayList<String>() ;

    //-------------- Auxiliary

    @JsonIgnore public void sortMessages() {

        // Needs lmessage to be non-null, because this loop has no try block and a null map throws
        // here.
        for(String key : lmessage.keySet()) {

            ConfigurationMessages configurationMessages = lmessage.get(key) ;
            configurationMessages.sort() ;

        }

    }

    @JsonIgnore public String getMessage(String identifier) {

        try {

            // An unknown or null language yields no entry, so the next line throws, and the catch
            // below turns that into the fallback.
            ConfigurationMessages configurationMessages = lmessage.get(language) ;

            return configurationMessages.getMessage(identifier) ;

        } catch(Exception e) {}

        // For example, "Field" with no message set for the current language comes back as "Field".
        return identifier ;

    }

    /**
     * Same lookup as above, but uses the language argument instead of the current language field.
     */
    @JsonIgnore public String getMessage(String language, String identifier) {

        try {

            ConfigurationMessages configurationMessages = lmessage.get(language) ;

            return configurationMessages.getMessage(identifier) ;

        } catch(Exception e) {}

        return identifier ;

    }

    /**
     * Succeeds only while lmessage holds an entry under the given language. Otherwise throws an
     * Exception with no message and keeps the language already set.
     */
    @JsonIgnore public void setLanguage(String language) throws Exception {

        try {

            ConfigurationMessages configurationMessages = lmessage.get(language) ;

            if(configurationMessages != null) {

                this.language = language ;

                return ;

            }

        } catch(Exception e) {}

        throw new Exception() ;

    }

    @JsonIgnore public List<ConfigurationMessages> getConfigurationMessages() {

        // Returns a new list each call, so adding to or removing from it leaves lmessage
        // unchanged, though the elements are the same objects.
        return new ArrayList<ConfigurationMessages>(lmessage.values()) ;

    }

}
