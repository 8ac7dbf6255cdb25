/*
 * Abstract callback that receives one action name from its caller.
 */
package sytetec.applications.teddy.trafficlight.gui.listeners;

public abstract class ActionListener {
	public abstract void action(String action);
}
