// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Theme colours by key. An unknown key gives null, which the components ignore.
 */
public class LookDesign
{
	private Map<String, Color> colors = new HashMap<String, Color>();

	public LookDesign()
	{
		colors.put("textarea.color.background", Color.white);
	}

	public Color getColor(String key)
	{
		return colors.get(key);
	}
}
