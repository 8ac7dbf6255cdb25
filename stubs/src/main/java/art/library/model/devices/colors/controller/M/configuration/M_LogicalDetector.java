// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * A logical detector: type (0 normal, 1 queue, 2 push button, 3 speed, 4 phase), the physical
 * detector it reads, and the values of its type.
 */
public class M_LogicalDetector
{
	public int number = 0;
	public int type = 0;
	public int physicalDetector = 0;
	public boolean complement = false;
	public int timing = 0;
	public int delay = 0;
	public int queueOccupancy = 0;
	public int queuePercentage = 0;
	public int speedLoopDistance = 0;
	public int speedLoopLenght = 0;
	public int speedThresold = 0;
	public int phaseSubcontroller = 0;
	public int phaseNumber = 0;
}
