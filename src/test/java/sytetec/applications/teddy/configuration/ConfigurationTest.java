package sytetec.applications.teddy.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import sytetec.applications.teddy.Shared;

import art.library.interop.serialization.Serialization;
import art.library.utils.licence.Licence;
import art.library.utils.resources.Resources;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigurationTest
{
    @AfterEach
    public void reset()
    {
        Shared.configuration = null;
    }

    @Test
    public void shippedConfigurationLoadsAsMainLoadsIt() throws Exception
    {
        Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/" + Shared.applicationName + ".json"));
        Configuration configuration = Shared.configuration;

        assertTrue(configuration.portM > 0 && configuration.portITC > 0 && configuration.portSSH > 0 && configuration.portLogger > 0);
        assertTrue(configuration.loggerLines > 0);
        assertNotNull(configuration.executableName);
        // The login window compares the digests of what is typed with these two values.
        assertEquals(Licence.encrypt("root"), configuration.user);
        assertEquals(Licence.encrypt("teddy"), configuration.password);

        // Every language set is found under its own identifier, with its flag on the class path.
        assertEquals(2, configuration.getConfigurationMessages().size());
        for (ConfigurationMessages messages : configuration.getConfigurationMessages()) {
            assertEquals(messages, configuration.lmessage.get(messages.getIdentifier()));
            assertNotNull(Resources.getResourceIcon(messages.icon));
        }

        assertEquals("User", Shared.getMessage("User"));
        configuration.setLanguage("es-ES");
        assertEquals("Usuario", Shared.getMessage("User"));
        assertEquals("Password", Shared.getMessage("en-GB", "Password"));
        // An identifier without a text shows itself.
        assertEquals("No such text", Shared.getMessage("No such text"));
    }

    @Test
    public void unknownLanguageFallsBackToIdentifiers(@TempDir Path folder) throws Exception
    {
        // The bare form (without the root name) given with -config, naming a language that has no set.
        File file = folder.resolve("teddy.json").toFile();
        Files.writeString(file.toPath(), "{ \"Language\" : \"fr-FR\", \"Port M\" : 10010, \"Unknown key\" : 1,"
                + " \"Messages\" : { \"es-ES\" : { \"Locale language\" : \"es\", \"Locale country\" : \"ES\", \"Messages\" : { \"User\" : \"Usuario\" } } } }");
        Configuration configuration = (Configuration) Serialization.deserialize(Configuration.class, file);

        assertEquals(10010, configuration.portM);
        assertEquals(1000, configuration.loggerLines);
        assertEquals("User", configuration.getMessage("User"));
        assertEquals("Usuario", configuration.getMessage("es-ES", "User"));

        // Only a language that has a set is taken, whatever language is set now.
        configuration.setLanguage("es-ES");
        assertEquals("Usuario", configuration.getMessage("User"));
        assertThrows(Exception.class, () -> configuration.setLanguage("fr-FR"));
        assertEquals("Usuario", configuration.getMessage("User"));
    }
}
