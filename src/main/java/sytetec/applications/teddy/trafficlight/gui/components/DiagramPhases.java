package sytetec.applications.teddy.trafficlight.gui.components;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

/**
 * The stable phases of a subcontroller: number, duration, minimum and extension above the colour
 * of each group.
 */
@SuppressWarnings("serial")
public class DiagramPhases extends DiagramSYTETECPhases
{
	public DiagramPhases(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		super(m_controllerConfiguration,m_subcontrollerConfiguration,m_subcontrollerConfiguration.lphaseStable);
		showFields(new boolean[]{true,true,true,true,false});
	}
}
