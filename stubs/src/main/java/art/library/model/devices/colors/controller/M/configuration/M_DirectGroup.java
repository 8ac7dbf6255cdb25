// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * A direct group: flashing colour (5 yellow, 18 red), lamp profiles and lamp supervision.
 */
public class M_DirectGroup
{
	public int number = 0;
	public int yellowFlashColor = 5;
	public int redLampProfile = 0;
	public int yellowLampProfile = 0;
	public int greenLampProfile = 0;
	public boolean lampSupervision = false;
	public M_Lamps lamps = new M_Lamps();
}
