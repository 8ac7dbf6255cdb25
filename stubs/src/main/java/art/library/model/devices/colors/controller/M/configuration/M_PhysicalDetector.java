// Stand-in for the maker's art.library (not served anywhere): written from its callers in Teddy.
package art.library.model.devices.colors.controller.M.configuration;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A physical detector, strategical or tactical, with its error supervision times.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "detector")
@JsonSubTypes({@JsonSubTypes.Type(value = M_PhysicalDetectorStrategical.class, name = "strategical"), @JsonSubTypes.Type(value = M_PhysicalDetectorTactical.class, name = "tactical")})
public class M_PhysicalDetector
{
	public int number = 0;
	public int minutes_on_error = 0;
	public int minutes_off_error = 0;
}
