/*
 * Abstract callback that reports an action name with a float progress value.
 */
package sytetec.applications.teddy.trafficlight.gui.listeners;

public abstract class ProgressListener {
	public abstract void progress(String action, float progress);
}
