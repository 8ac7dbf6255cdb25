// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

public class M_OperationMode
{
	public int mode = 0;
	public int plans = 0;
}
