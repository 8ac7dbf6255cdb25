// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

/**
 * A phase with its times in seconds: a stable phase, a phase of a structure or plan (maximumTime
 * is its duration), or one step of an intergreen (number is its position, maximumTime its length).
 */
public class ALUVISA_Phase extends M_Phase
{
	public int maximumTime = 0;
	public int minimumTime = 0;
	public int extensionTime = 0;
}
