/*
 * Shows the controller's alarm management settings in a single diagram, bound to the configuration
 * object passed in and refreshed from it each time the tab is selected.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramAlarmsManagement;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;

import java.awt.BorderLayout;

public class PanelConfigurationAlarms extends PanelGeneric {

  private M_ControllerConfiguration m_controllerConfiguration = null;
  private DiagramAlarmsManagement diagram = null;

  public PanelConfigurationAlarms(M_ControllerConfiguration m_controllerConfiguration) {
    this.m_controllerConfiguration = m_controllerConfiguration;
    initialise();
    reload();
  }

  /**
   * Sets the diagram's edit state directly and again through grants, both from the same flag.
   */
  public void editable(boolean value) {
    super.editable(value);
    if (diagram != null) {
      diagram.editable(value);
    }
    grants();
  }

  public void selection() {
    reload();
  }

  public void deselection() {
  }

  public void grants() {
    try {
      diagram.editable(isEditable());

    } catch (Exception ex) {
    }
  }

  /**
   * Passes the configuration's current alarmsManagement field to the diagram, so selection picks
   * up a replaced value, then reapplies the edit state.
   */
  private void reload() {
    diagram.setAlarms(m_controllerConfiguration.alarmsManagement);
    grants();
  }

  private void initialise() {
    try {
      diagram = new DiagramAlarmsManagement(m_controllerConfiguration.alarmsManagement);
      setLayout(new BorderLayout());
      add(diagram, BorderLayout.CENTER);
    } catch (Exception ex) {
    }
    grants();
  }
}
