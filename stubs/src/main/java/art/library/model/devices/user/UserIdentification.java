// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.user;

public class UserIdentification
{
    public String username = null;
    public String password = null;
}
