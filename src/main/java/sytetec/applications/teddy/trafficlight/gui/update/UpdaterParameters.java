/*
 * Holds the four connection settings as public fields, each null until assigned.
 */
package sytetec.applications.teddy.trafficlight.gui.update;

public class UpdaterParameters {
    public String address = null;
    public String backplane = null;
    public String protocol = null;
    public String language = null;
}
