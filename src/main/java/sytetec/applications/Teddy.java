/*
 * Starts the desktop tool and opens its windows. main loads the configuration into
 * Shared.configuration, initialises the GUI unless -nogui is given, copies configured system
 * properties, checks the configured executable with ArticProcesses.exists and then shows the login
 * window centred on the default screen. The static show methods build the status, configurator,
 * updater and traffic counter windows, title them with the string built by version(), and record
 * them in lwindow. codeGeneration puts a licence request code on the clipboard and then ends the
 * process. Message lookups return their identifier untranslated until main has loaded
 * Shared.configuration.
 */
package sytetec.applications;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;
import sytetec.applications.teddy.gui.TeddyLoginWindow;
import sytetec.applications.teddy.trafficcounter.gui.TeddyTrafficCounterWindow;
import sytetec.applications.teddy.trafficlight.gui.TeddyConfigurationWindow;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;
import sytetec.applications.teddy.trafficlight.gui.TeddyUpdateWindow;

import art.library.gui.FlatGUI;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatWindow;
import art.library.interop.serialization.Serialization;
import art.library.utils.ArticProcesses;
import art.library.utils.licence.Licence;
import art.library.utils.resources.Resources;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

public class Teddy {
    /**
     * Windows opened by the show methods; entries are appended and nothing in this class removes
     * them.
     */
    public static List<FlatWindow> lwindow = new ArrayList<FlatWindow>();
    public static boolean root = false;
    public static boolean rootSpecial = false;
    /**
     * Set in main from the case-insensitive presence of -crc among the arguments.
     */
    public static boolean useCRC = false;

    public static void main(String[] args)
    {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            useCRC = existParameter(args, "-crc") ? true : false;

            // The configuration source is chosen in this order: the file named after -config, then
            // the application-name .json file in the working directory, then the copy bundled
            // under data/. A -config flag given last, with no value after it, yields null and
            // falls through to the other two sources.
            String configurationFile = getParameter(args, "-config");

            if (configurationFile!=null) {
                Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, new File(configurationFile));
            }
            else if (new File(Shared.applicationName + ".json").exists()) {
                Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, new File(Shared.applicationName + ".json"));
            } else {
                Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/" + Shared.applicationName + ".json"));
            }

            //If the application runs with gui
            if (!existParameter(args, "-nogui"))
                FlatGUI.initialise(Shared.configuration.language);

            //Apply configured system properties
            if (Shared.configuration.mproperties != null)
            {
                // Each configured key overwrites any existing system property of the same name.
                Properties properties = System.getProperties();
                for (String key : Shared.configuration.mproperties.keySet()) {
                    String value = Shared.configuration.mproperties.get(key);
                    properties.setProperty(key, value);
                }
                System.setProperties(properties);
            }

            // The executable name is lowercased before ArticProcesses.exists is asked; when it
            // answers true, a dialog is shown and the process ends with status 0 before any window
            // opens.
            if (ArticProcesses.exists(Shared.configuration.executableName.toLowerCase())) {
                String message = Shared.getMessage("Process %1 already opened").replace("%1", Shared.configuration.executableName);
                FlatDialog.showDialog(null, Shared.getMessage("Error"), message, true, (byte) 3);
                System.exit(0);
            }

            try {
                TeddyLoginWindow loginWindow = new TeddyLoginWindow();
                GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
                loginWindow.setLocationByPlatform(false);
                loginWindow.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/teddy-bear.png"));
                // Centres using the preferred size before pack and the display mode of the default
                // screen; with a 1920-pixel-wide mode and a 400-pixel preferred width, x is (1920
                // - 400) / 2 = 760.
                int x = (int) (gd.getDisplayMode().getWidth() - loginWindow.getPreferredSize().getWidth()) / 2;
                int y = (int) (gd.getDisplayMode().getHeight() - loginWindow.getPreferredSize().getHeight()) / 2;
                loginWindow.pack();
                loginWindow.setLocation(x, y);

                loginWindow.setVisible(true);
            } catch (Exception e) {
                // A failure while building or showing the login window shows the full stack trace
                // in a dialog and exits, whereas the outer handler lets main return.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                FlatDialog.showDialog(null, Shared.getMessage("Error"), sw.toString(), true, (byte) 3);
                System.exit(0);
            }
        } catch (Exception e) {
            // Failures before the login window, such as an unreadable configuration, are printed
            // to standard error and shown in a dialog, and main then returns without exiting.
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            FlatDialog.showDialog(null, Shared.getMessage("Error"), sw.toString(), true, (byte) 3);
        }
    }


    /**
     * Returns the argument after the first case-insensitive match of parameter, or null when
     * nothing matches; when the match is the last argument, the out-of-range index is caught and
     * null is returned. Example: {"-CONFIG", "a.json"} with "-config" gives "a.json".
     */
    private static String getParameter(String[] arguments, String parameter)
    {
        try {
            for (int i=0; i<arguments.length; i++) {
                if (arguments[i].equalsIgnoreCase(parameter))
                    return arguments[i+1];
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Case-insensitive test for a flag anywhere in the arguments; a null array raises an exception
     * that is caught, so the flag counts as absent.
     */
    private static boolean existParameter(String[] arguments, String parameter)
    {
        try {
            for (int i=0; i<arguments.length; i++) {
                if (arguments[i].equalsIgnoreCase(parameter))
                    return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a licence code from Shared.applicationCode, copies it to the system clipboard and
     * shows it in a dialog with a request to send it for activation. Whether generation succeeds
     * or fails, the process exits afterwards.
     */
    public static void codeGeneration()
    {
        try {
            String code = Licence.codeGeneration(Shared.applicationCode);
            StringSelection stringSelection = new StringSelection(code);
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            clpbrd.setContents(stringSelection, null);
            String message = Shared.getMessage("Copy below code and send to SYTETEC to activate product");
            message += "\n\n";
            message += code;
            message += "\n\n";
            FlatDialog.showDialog(null, Shared.getMessage("License code"), message, true, (byte) 0);
        } catch (Exception e) {
            String message = Shared.getMessage("Error in licence generation");
            message += "\n";
            message += Shared.getMessage("Contact SYTETEC to solve the problem");
            FlatDialog.showDialog(null, Shared.getMessage("Error"), message, true, (byte) 3);
        }
        System.exit(0);
    }

    /**
     * Opens the status window for the given controller version; only Shared.ITC2 selects the ITC2
     * title, and every other value gets the ITC3 one. The window is made visible before pack,
     * which then sizes it from the 1024x768 preferred size.
     */
    public static void showTrafficLight(int version) {
        TeddyStatusWindow window = new TeddyStatusWindow(version);
        window.setLocationByPlatform(true);
        window.setPreferredSize(new Dimension(1024, 768));
        window.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/teddy-bear.png"));
        if (version==Shared.ITC2)
            window.setTitle(Shared.getMessage("TErminal Del DYnamic - Dynamic (ITC2)") + " - " + version());
        else
            window.setTitle(Shared.getMessage("TErminal Del DYnamic - Dynamic II (ITC3)") + " - " + version());
        window.setResizable(true);
        window.setVisible(true);
        window.pack();

        lwindow.add(window);
    }

    /**
     * Same setup as showTrafficLight for the configurator window, except that the window is added
     * to lwindow before it is shown.
     */
    public static void showTrafficLightConfiguration(int version) {
        TeddyConfigurationWindow window = new TeddyConfigurationWindow(version);
        lwindow.add(window);

        window.setLocationByPlatform(true);
        window.setPreferredSize(new Dimension(1024, 768));
        window.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/teddy-bear.png"));
        if (version==Shared.ITC2)
            window.setTitle(Shared.getMessage("TErminal Del DYnamic - Dynamic (ITC2) - Configurator") + " - " + version());
        else
            window.setTitle(Shared.getMessage("TErminal Del DYnamic - Dynamic II (ITC3) - Configurator") + " - " + version());
        window.setResizable(true);
        window.setVisible(true);
        window.pack();
    }

    /**
     * Same setup for the updater window, which is likewise recorded in lwindow before being shown.
     */
    public static void showTrafficLightUpdate(int version) {
        TeddyUpdateWindow window = new TeddyUpdateWindow(version);
        lwindow.add(window);
        window.setLocationByPlatform(true);
        window.setPreferredSize(new Dimension(1024, 768));
        window.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/teddy-bear.png"));
        if (version==Shared.ITC2)
            window.setTitle(Shared.getMessage("TErminal Del DYnamic - Dynamic (ITC2) - Updater") + " - " + version());
        else
            window.setTitle(Shared.getMessage("TErminal Del DYnamic II - Dynamic (ITC3) - Updater") + " - " + version());
        window.setResizable(true);
        window.setVisible(true);
        window.pack();
    }

    /**
     * The traffic counter window takes no version, and its title embeds version() in parentheses.
     */
    public static void showTrafficCounter() {
        TeddyTrafficCounterWindow window = new TeddyTrafficCounterWindow();

        window.setLocationByPlatform(true);
        window.setPreferredSize(new Dimension(1024, 768));
        window.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/teddy-bear.png"));
        window.setTitle("TErminal Del DYnamic - Traffic counter ( " + Teddy.version() + " )");
        window.setResizable(true);
        window.setVisible(true);
        window.pack();

        lwindow.add(window);
    }

    public static String version()
    {
        try {
            String data = new String(Resources.getResourceData("version.properties"));
            // The first alternative removes whitespace-only lines and the second removes the line
            // break before the last line's trailing whitespace, so the indexes below count only
            // non-blank lines.
            data = data.replaceAll("(?m)^\\s*\\r?\\n|\\r?\\n\\s*(?!.*\\r?\\n)", "");
            String[] lines = data.split("\\r?\\n");
            return lines[2].replace("major=", "") + "." + lines[3].replace("minor=", "")
                    + "." + lines[4].replace("revision=", "")
                    + " " + lines[5].replace("=", " ") + ", " + lines[1].replace("date=", "");
        } catch (Exception e) {
            // A missing resource, or a file with fewer than six non-blank lines, yields an empty
            // string.
            return "";
        }
    }
}
