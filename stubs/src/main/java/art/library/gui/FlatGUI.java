// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui;

/**
 * Global set-up of the flat components: the language and the look design they share.
 */
public class FlatGUI
{
	public static LookDesign lookDesign = new LookDesign();

	private static String language = null;

	/**
	 * Called once at start with the configured language. The components keep the platform's plain
	 * Swing look; only the language is kept.
	 */
	public static void initialise(String language)
	{
		FlatGUI.language = language;
	}
}
