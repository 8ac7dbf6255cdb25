// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices;

/**
 * Supertype of the configurations a device holds; the reports take one and cast it back.
 */
public class DeviceConfiguration
{
}
