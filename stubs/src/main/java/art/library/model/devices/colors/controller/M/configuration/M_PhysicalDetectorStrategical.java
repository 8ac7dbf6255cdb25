// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * Strategical detector: type 0 normal or 1 speed (two loops: lengths and distance in cm).
 */
public class M_PhysicalDetectorStrategical extends M_PhysicalDetector
{
	public int type = 0;
	public int input1 = 0;
	public int input2 = 0;
	public int loop_1_length = 0;
	public int loop_2_length = 0;
	public int loops_distance = 0;
}
