/*
 * Lists each demand of a controller configuration in its own tab, each tab a
 * PanelConfigurationControllerDemand working on that demand object. While this panel is selected
 * it places add and remove buttons in the enclosing window's menu and takes them out on
 * deselection. Adding or removing goes through the configuration, after which reload rebuilds
 * every tab from the demand list and grants decides which buttons show.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationControllerDemands extends PanelGeneric {

  private M_ControllerConfiguration m_controllerConfiguration = null;
  private FlatTabbedPane flatTabbedPane = null;
  private FlatButton buttonAdd = null;
  private FlatButton buttonRemove = null;
  private PanelGeneric panelSelected = null;
  /**
   * Kept as a field so reload can detach and reattach the same listener instance.
   */
  private ChangeListener myChangeListener = null;

  public PanelConfigurationControllerDemands(M_ControllerConfiguration m_controllerConfiguration) {
    this.m_controllerConfiguration = m_controllerConfiguration;
    initialise();
    // Must follow initialise, which creates the tabbed pane and the listener that reload removes
    // and re-adds.
    reload();
  }

  public void editable(boolean value) {
    super.editable(value);
    grants();
  }

  public void selection() {
    try {
      // If the root is not a FlatWindow the exception is caught and no menu buttons appear, but
      // the selected demand tab is still notified below.
      FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
      window.addButtonSeparator();
      window.addButtonMenu(new FlatButton[]{buttonAdd});
      window.addButtonMenu(new FlatButton[]{buttonRemove});
    } catch (Exception ex) {
    }
    if (panelSelected != null) {
      panelSelected.selection();
    }
  }

  public void deselection() {
    try {
      FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
      window.removeComponentMenu(new Component[]{buttonAdd});
      window.removeComponentMenu(new Component[]{buttonRemove});
    } catch (Exception ex) {
    }
    if (panelSelected != null) {
      panelSelected.deselection();
    }
  }

  public void grants() {
    try {
      // Add shows only below 127 demands and remove only with at least one, both only when
      // editable; with 127 demands, for instance, only remove is offered.
      buttonAdd.setVisible(m_controllerConfiguration.ldemand.size() < 127 && isEditable());
      buttonRemove.setVisible(m_controllerConfiguration.ldemand.size() > 0 && isEditable());
      for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
        ((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(isEditable());
      }
    } catch (Exception ex) {
    }
  }

  /**
   * removeAll and addTab can change the selection, so without detaching, the listener would fire
   * selection and deselection on stale or half-built tabs.
   */
  private void reload() {
    try {
      // Detach the listener while rebuilding the tabs
      flatTabbedPane.removeChangeListener(myChangeListener);
      flatTabbedPane.removeAll();
      for (M_Demand m_demand : m_controllerConfiguration.ldemand) {
        PanelConfigurationControllerDemand panelConfigurationDemand = new PanelConfigurationControllerDemand(m_controllerConfiguration, m_demand);
        panelConfigurationDemand.editable(isEditable());
        // Tab titles are the demand number with a space on each side.
        flatTabbedPane.addTab(" " + m_demand.number + " ", panelConfigurationDemand);
      }
    } catch (Exception ex) {
    }
    grants();
    // Tracks whichever tab the pane selects after the rebuild, or null when the demand list is
    // empty.
    panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
    flatTabbedPane.addChangeListener(myChangeListener);
    revalidate();
    repaint();
  }

  private void initialise() {

    buttonAdd = new FlatButton(Shared.getMessage("&Add demand"));// external
    buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
    buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
    buttonAdd.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        addDemand();
      }
    });

    buttonRemove = new FlatButton(Shared.getMessage("&Remove demand"));// external
    buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
    buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
    buttonRemove.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        removeDemand();
      }
    });

    flatTabbedPane = new FlatTabbedPane();
    flatTabbedPane.allowTitleChange(false);
    flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener() {

      // Deselects the previous demand tab before selecting the new one, so each tab gets a
      // matching pair of calls.
      public void stateChanged(ChangeEvent e) {
        if (panelSelected != null) {
          panelSelected.deselection();
        }
        panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
        if (panelSelected != null) {
          panelSelected.selection();
        }
      }
    });
    setLayout(new BorderLayout());
    add(flatTabbedPane, BorderLayout.CENTER);
  }

  private void addDemand() {
    try {
      m_controllerConfiguration.addDemand();
      reload();
    } catch (Exception ex) {
    }
  }

  public void removeDemand() {
    try {
      // Removes the demand shown in the selected tab; the cast relies on every tab being a demand
      // panel, which reload ensures.
      m_controllerConfiguration.removeDemand(((PanelConfigurationControllerDemand) panelSelected).getDemand());
      reload();
    } catch (Exception ex) {
    }
  }
}
