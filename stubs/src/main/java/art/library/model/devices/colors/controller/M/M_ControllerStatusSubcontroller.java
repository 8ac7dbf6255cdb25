// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M;

/**
 * State of one subcontroller as the controller reports it; the flags hold 0 or 1.
 */
public class M_ControllerStatusSubcontroller
{
	public int number = 0;
	public int colorsMode = 0;
	public int planSelection = 0;
	public int planSelectionComputer = 0;
	public int adaptativeDetectors = 0;
	public int coordinationMode = 0;
	public int centralizedMode = 0;
	public int localControl = 0;
	public int controlComputerDirectGroups = 0;
	public int operationMode = 0;
	public int emergency = 0;
}
