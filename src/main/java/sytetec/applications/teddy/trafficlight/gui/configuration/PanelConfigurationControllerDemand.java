/*
 * Edits one demand of a controller configuration: a one-row table on top picks how many masks it
 * has, and a diagram below shows the demand. Changing the count resizes the demand's C and M lists
 * in place and hands the demand back to the diagram to redraw. The count row is shown only while
 * the panel is editable.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramDemand;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

public class PanelConfigurationControllerDemand extends PanelGeneric {

  private M_ControllerConfiguration m_controllerConfiguration = null;
  private M_Demand m_demand = null;
  private DiagramDemand diagram = null;
  private FlatTableInput table1 = null;
  private FlatPanel panel1 = null;

  public PanelConfigurationControllerDemand(M_ControllerConfiguration m_controllerConfiguration, M_Demand m_demand) {
    this.m_controllerConfiguration = m_controllerConfiguration;
    this.m_demand = m_demand;
    initialise();
    reload();
  }

  public M_Demand getDemand() {
    return m_demand;
  }

  public void editable(boolean value) {
    super.editable(value);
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
      table1.setEditable(isEditable());
      // Hides the whole mask-count row when not editable, rather than only disabling it.
      panel1.setVisible(isEditable());
    } catch (Exception ex) {
    }
  }

  private void reload() {
  }

  private void initialise() {
    try {

      diagram = new DiagramDemand(m_demand);

      panel1 = new FlatPanel();
      table1 = new FlatTableInput(250);
      // Mask counts 0 to 64
      String[] values = new String[65];
      for (int i = 0; i < values.length; i++) {
        values[i] = "" + (i);
      }
      table1.addComboBox(Shared.getMessage("Number of masks"), values, 22);
      table1.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      table1.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      table1.setEditable(isEditable());
      panel1.setLayout(new BorderLayout());
      panel1.add(table1.getScrollPane(), BorderLayout.NORTH);
      panel1.setSize(new Dimension(0, table1.getDimensionHeight() + 1));
      panel1.setRaisedBorder(0, 0, 1, 0);
      // Selects the entry matching the demand's current number of C entries, e.g. index 3 showing
      // "3" for three masks.
      table1.setValueIndex(Shared.getMessage("Number of masks"), m_demand.C.size());
      FlatComboBox flatCombobox = (FlatComboBox) table1.getComponentValue(Shared.getMessage("Number of masks"));
      flatCombobox.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent event) {
          // Parses the chosen text back to a count, then trims or pads both lists together; for
          // example with 3 entries, choosing 5 appends two zeros to C and to M, and choosing 1
          // removes the last two of each.
          int value = (Integer.parseInt((String) table1.getValue(Shared.getMessage("Number of masks"))));
          // Only C's size is tested, so M stays the same length as C only if both started equal.
          while (value < m_demand.C.size()) {
            m_demand.C.remove(m_demand.C.size() - 1);
            m_demand.M.remove(m_demand.M.size() - 1);
          }

          while (value > m_demand.C.size()) {
            m_demand.C.add(new Integer(0));
            m_demand.M.add(new Integer(0));
          }
          diagram.setDemand(m_demand);
        }
      });

      setLayout(new BorderLayout());
      add(panel1, BorderLayout.NORTH);
      add(diagram, BorderLayout.CENTER);
    } catch (Exception ex) {
    }
    grants();
    revalidate();
    repaint();
  }
}
