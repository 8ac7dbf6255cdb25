package sytetec.applications.teddy.trafficlight.gui.components;

import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;

/**
 * Receives the clicks on a DiagramPlan: a phase, a link, or the empty background. plans() tells
 * that the diagram changed the plan list itself.
 */
public abstract class DiagramPlanListener
{
	public abstract void selected(ALUVISA_Phase phase);

	public abstract void selected(ALUVISA_Link link);

	public abstract void selected();

	public abstract void plans();
}
