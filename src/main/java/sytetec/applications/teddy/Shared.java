/*
 * Process-wide static state: the loaded configuration, the application name and code, two
 * controller version constants, and message lookups that go through the configuration.
 */
package sytetec.applications.teddy;

import sytetec.applications.teddy.configuration.Configuration;

public class Shared
{
    public static final int ITC2 = 0x02;
    public static final int ITC3 = 0x03;

    public static String applicationCode = "YOUR_APPLICATION_CODE";
    public static String applicationName = "sytetec.applications.teddy";

    public static Configuration configuration = null;

    /**
     * Falls back to the identifier itself while no configuration is loaded, so early errors still
     * show readable text.
     */
    public static String getMessage(String identifier)
    {
        if (configuration==null)
            return identifier;
        return configuration.getMessage(identifier);
    }

    public static String getMessage(String language, String identifier)
    {
        if (configuration==null)
            return identifier;
        return configuration.getMessage(language, identifier);
    }
}
