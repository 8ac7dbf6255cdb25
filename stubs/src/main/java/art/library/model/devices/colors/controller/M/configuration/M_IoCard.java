// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

public class M_IoCard
{
	public int number = 0;
	public int type = 0;
	public int address = 0;
	public int startInputPosition = 0;
	public int startOutputPosition = 0;
	public int faultMode = 0;
}
