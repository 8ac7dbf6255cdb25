/*
 * Builds a tabbed editor for a traffic-light controller configuration in which every tab panel
 * receives the same working copy and edits it in place, while a separate snapshot held in original
 * stays untouched. hasChanges compares the working copy against that snapshot, and save replaces
 * the snapshot with a fresh clone of the working copy. Tab switches run deselection on the
 * previously tracked panel and then selection on the newly shown one, and editable is pushed down
 * to every tab. A version value of 3 adds safety, lamp profile and IO card tabs.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;

import java.awt.BorderLayout;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfiguration extends PanelGeneric {

  /**
   * Defaults to 2 but is overwritten by the constructor; only the value 3 changes which tabs are
   * built, and the value is also passed to several tab panels.
   */
  private int version = 2;
  /**
   * Snapshot used as the baseline for hasChanges; it starts as the caller's object and is replaced
   * by a clone on each save.
   */
  private M_ControllerConfiguration original = null;
  /**
   * Working copy shared by reference with the tab panels, so their edits land here.
   */
  private M_ControllerConfiguration configuration = null;
  private FlatTabbedPane flatTabbedPane = null;
  private FlatPanel panelContent = null;
  protected PanelConfigurationControllerTrafficGroups panelConfigurationTrafficGroups = null;
  protected PanelConfigurationControllerDirectGroups panelConfigurationDirectGroups = null;
  protected PanelConfigurationControllerPhysicalDetectors panelConfigurationDetectors = null;
  protected PanelConfigurationControllerLogicalsDetectors panelConfigurationLogicals = null;
  protected PanelConfigurationControllerDemands panelConfigurationDemands = null;
  protected PanelConfigurationConflicts panelConfigurationConflicts = null;
  protected PanelConfigurationControllerGeneral1 panelConfigurationGeneral1 = null;
  protected PanelConfigurationControllerGeneral2 panelConfigurationGeneral2 = null;
  protected PanelConfigurationControllerSpecialDays panelConfigurationSpecialDays = null;
  protected PanelConfigurationAlarms panelConfigurationAlarms = null;
  protected PanelConfigurationSubcontrollers panelConfigurationSubcontrollers = null;
  protected PanelConfigurationControllerLampProfiles panelConfigurationLampProfiles = null;
  protected PanelConfigurationControllerIoCards panelConfigurationIoCards = null;
  protected PanelConfigurationControllerSafetyGeneral panelConfigurationSafetyGeneral = null;
  /**
   * Tab that last received selection, so deselection can reach it after the pane has already
   * switched; starts as General1, the first tab added.
   */
  private PanelGeneric selectedPanel = null;

  public PanelConfiguration(int version, M_ControllerConfiguration configuration) {
    this.version = version;
    try {
      this.original = configuration;
      // Tabs edit this clone, so the caller's object is left alone. toSytetec() runs only on the
      // copy. If cloning fails, initialise() is skipped and no tabs are built.
      this.configuration = (M_ControllerConfiguration) Serialization.clone(configuration);
      this.configuration.toSytetec();
      initialise();
    } catch (Exception ex) {
    }
  }

  public M_ControllerConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Replaces only this field, which hasChanges and save read; the tab panels were built with the
   * earlier object.
   */
  public void setConfiguration(M_ControllerConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Loops over the tabs actually in the pane, so the safety, lamp profile and IO card panels are
   * reached only when they were added for version 3.
   */
  public void editable(boolean value) {
    super.editable(value);
    for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
      ((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(value);
    }
  }

  /**
   * Reads the tab shown at call time, records it for the next deselection and forwards the call to
   * it.
   */
  public void selection() {
    selectedPanel = (PanelGeneric) flatTabbedPane.getSelectedComponent();
    selectedPanel.selection();
  }

  public void deselection() {
    if (selectedPanel != null) {
      selectedPanel.deselection();
    }
  }

  /**
   * Returns true when the working copy no longer equals the snapshot under the serialization
   * comparison; if cloning or comparing throws, it reports no changes.
   */
  public boolean hasChanges() {
    try {
      return !Serialization.equals(original, (M_ControllerConfiguration) Serialization.clone(configuration));
    } catch (Exception ex) {
    }
    return false;
  }

  /**
   * Storing a clone rather than the working copy itself keeps later tab edits from altering the
   * baseline, so hasChanges can detect them.
   */
  public void save() {
    try {
      original = (M_ControllerConfiguration) Serialization.clone(configuration);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Panels are created first and then added in display order, which differs from creation order:
   * General and Inputs come first, then the version 3 tabs, then the rest.
   */
  private void initialise() {

    panelConfigurationTrafficGroups = new PanelConfigurationControllerTrafficGroups(version, configuration);
    panelConfigurationDirectGroups = new PanelConfigurationControllerDirectGroups(version, configuration);
    panelConfigurationDetectors = new PanelConfigurationControllerPhysicalDetectors(version, configuration);
    panelConfigurationLogicals = new PanelConfigurationControllerLogicalsDetectors(configuration);
    panelConfigurationDemands = new PanelConfigurationControllerDemands(configuration);
    panelConfigurationConflicts = new PanelConfigurationConflicts(configuration);
    panelConfigurationGeneral1 = new PanelConfigurationControllerGeneral1(version, configuration);
    panelConfigurationGeneral2 = new PanelConfigurationControllerGeneral2(version, configuration);
    panelConfigurationSpecialDays = new PanelConfigurationControllerSpecialDays(configuration);
    panelConfigurationAlarms = new PanelConfigurationAlarms(configuration);
    panelConfigurationSubcontrollers = new PanelConfigurationSubcontrollers(configuration);
    if (version == 3) {
      panelConfigurationSafetyGeneral = new PanelConfigurationControllerSafetyGeneral(configuration);
      panelConfigurationLampProfiles = new PanelConfigurationControllerLampProfiles(configuration);
      panelConfigurationIoCards = new PanelConfigurationControllerIoCards(configuration);
    }

    flatTabbedPane = new FlatTabbedPane();
    flatTabbedPane.addTab(Shared.getMessage("General"), panelConfigurationGeneral1);// external
    flatTabbedPane.addTab(Shared.getMessage("Inputs"), panelConfigurationGeneral2);// external
    if (version == 3) {
      flatTabbedPane.addTab(Shared.getMessage("Safety general"), panelConfigurationSafetyGeneral);// external
      flatTabbedPane.addTab(Shared.getMessage("Lamp profiles"), panelConfigurationLampProfiles);// external
      flatTabbedPane.addTab(Shared.getMessage("IO cards"), panelConfigurationIoCards);// external
    }
    flatTabbedPane.addTab(Shared.getMessage("Traffic groups"), panelConfigurationTrafficGroups);// external
    flatTabbedPane.addTab(Shared.getMessage("Direct groups"), panelConfigurationDirectGroups);// external
    flatTabbedPane.addTab(Shared.getMessage("Conflicts"), panelConfigurationConflicts);// external
    flatTabbedPane.addTab(Shared.getMessage("Physical detectors"), panelConfigurationDetectors);// external
    flatTabbedPane.addTab(Shared.getMessage("Logical detectors"), panelConfigurationLogicals);// external
    flatTabbedPane.addTab(Shared.getMessage("Demands"), panelConfigurationDemands);// external
    flatTabbedPane.addTab(Shared.getMessage("Special days"), panelConfigurationSpecialDays);// external
    flatTabbedPane.addTab(Shared.getMessage("Alarms"), panelConfigurationAlarms);// external
    flatTabbedPane.addTab(Shared.getMessage("Subcontrollers"), panelConfigurationSubcontrollers);// external
    flatTabbedPane.allowTitleChange(false);
    flatTabbedPane.addChangeListener(new ChangeListener() {

      // Order matters: deselection must run while selectedPanel still points to the old tab,
      // because selection then overwrites it with the new one.
      public void stateChanged(ChangeEvent e) {
        deselection();
        selection();
      }
    });

    panelContent = new FlatPanel();
    panelContent.setLayout(new BorderLayout());
    panelContent.add(flatTabbedPane, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    add(flatTabbedPane, BorderLayout.CENTER);
    // The change listener is attached only after all tabs are added, so it never saw the initial
    // selection; the tracked panel is set by hand to General1, the first tab.
    selectedPanel = panelConfigurationGeneral1;
  }
}
