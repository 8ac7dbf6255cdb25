/*
 * Displays the controller's conflict data in one diagram that receives the whole configuration
 * object, handed to it again on each selection so the view tracks the shared working copy.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramConflicts;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;

import java.awt.BorderLayout;

public class PanelConfigurationConflicts extends PanelGeneric {

  private M_ControllerConfiguration m_controllerConfiguration = null;
  private DiagramConflicts diagram = null;

  public PanelConfigurationConflicts(M_ControllerConfiguration m_controllerConfiguration) {
    this.m_controllerConfiguration = m_controllerConfiguration;
    initialise();
    reload();
  }

  public void editable(boolean value) {
    super.editable(value);
    grants();
  }

  @Override
  public void selection() {
    reload();
  }

  @Override
  public void deselection() {
  }

  /**
   * The diagram's edit state follows only this panel's editable flag; if the call throws, the
   * state is left as it was.
   */
  public void grants() {
    try {
      diagram.editable(isEditable());
    } catch (Exception ex) {
    }
  }

  public void reload() {
    diagram.setConfiguration(m_controllerConfiguration);
    grants();
  }

  /**
   * Runs before reload in the constructor, since reload and grants need the diagram to exist.
   */
  private void initialise() {
    diagram = new DiagramConflicts(m_controllerConfiguration);
    setLayout(new BorderLayout());
    add(diagram, BorderLayout.CENTER);
  }
}
