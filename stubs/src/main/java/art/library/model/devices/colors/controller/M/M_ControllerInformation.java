// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

/**
 * Where the controller is reached: address (null until a connection is asked for) and its ports.
 */
public class M_ControllerInformation
{
	public String address = null;
	public int portM = 0;
	public int portITC = 0;
	public int portSSH = 0;
	public int portLogger = 0;
}
