/*
 * Shows all special demands of a subcontroller configuration as tab pages titled by demand number,
 * and adds or removes demands. reload rebuilds one PanelConfigurationSubcontrollerSpecialDemand
 * per entry of listSpecialDemands, keeps the selected position, and then runs selection itself. A
 * change listener keeps panelSelected on the page shown and passes selection and deselection on to
 * it. selection and deselection put the add and remove buttons into the root FlatWindow's menu and
 * take them out again. grants sets their visibility from the list size and editable flag and
 * passes grants on to the page shown.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialDemand;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel shows all special demands
 *
 */
public class PanelConfigurationSubcontrollerSpecialsDemands extends PanelGeneric
        {

    private M_ControllerConfiguration m_controllerConfiguration = null;
    private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;
    private FlatTabbedPane flatTabbedPane = null;
    private FlatButton buttonAdd = null;
    private FlatButton buttonRemove = null;

    /**
     * The page currently shown; it receives selection, deselection and grants from this panel.
     */
    private PanelGeneric panelSelected = null;

    /**
     * Kept in a field so reload can detach it during the rebuild.
     */
    private ChangeListener myChangeListener = null;


    /**
     * Constructor.
     *
     * @param m_controllerConfiguration
     *             The configuration of the traffic light controller
     * @param m_subcontrollerConfiguration
     *             The configuration of the traffic light subcontroller
     */
    public PanelConfigurationSubcontrollerSpecialsDemands(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration) {
        super();

        this.m_controllerConfiguration = m_controllerConfiguration;
        this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;

        // initialise must run first, because reload needs the tabbed pane, buttons and listener.
        initialise();
        reload();
    }

    @Override

    public void editable(boolean value) {
        super.editable(value);
        grants();
        // Every tab holds a special demand page, so each takes the same editable state.
        for ( int i = 0; i < flatTabbedPane.getTabCount(); i++) {
            ((PanelConfigurationSubcontrollerSpecialDemand)flatTabbedPane.getComponentAt(i)).editable(value);
        }
    }


    @Override
    public void selection() {

        try {
            // If the root is not a FlatWindow, or the panel has no window yet, the exception is
            // swallowed and titles are still refreshed.
            FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
            window.addButtonSeparator();
            window.addButtonMenu(buttonAdd);
            window.addButtonMenu(buttonRemove);
        } catch(Exception e) {}

        // Titles follow the current demand numbers, e.g. demand 12 gives " 12 ".
        for ( int i = 0; i < flatTabbedPane.getTabCount(); i++) {
            PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand = (PanelConfigurationSubcontrollerSpecialDemand)flatTabbedPane.getComponentAt(i);
            ALUVISA_SpecialDemand demand = panelConfigurationSubcontrollerSpecialDemand.getSpecialDemand();
            flatTabbedPane.setTitleAt(i, " " + demand.number + " ");


        }

        grants();

        if ( panelSelected != null ) {
            panelSelected.selection();
        }
    }


    @Override
    public void deselection() {

        try {
            FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
            window.removeComponentMenu(buttonAdd);
            window.removeComponentMenu(buttonRemove);
        } catch(Exception e) {}

        if ( panelSelected != null ) {
            panelSelected.deselection();
        }
    }


    @Override
    public void grants() {

        try {
            // Add is visible only below 127 demands and when editable; remove needs at least one
            // demand. A null list leaves visibility unchanged.
            buttonAdd.setVisible(     m_subcontrollerConfiguration.listSpecialDemands.size() < 127
                                      && isEditable());

            buttonRemove.setVisible(     m_subcontrollerConfiguration.listSpecialDemands.size() > 0
                                         && isEditable());
        } catch (Exception e) { }

        // Passes grants on so the page shown follows the same state.
        if ( panelSelected != null ) {
            panelSelected.grants();
        }
    }


    /**
     * Updates the caption of the tab page for the given special demand panel.
     *
     * @param panelConfigurationSubcontrollerSpecialDemand the panel of the requested special demand
     */
    protected void changeSpecialDemandName(PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand) {

        // Called by a page after its number changed; the tab is found by identity, and only the
        // first match is retitled.
        for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
            if ( (PanelConfigurationSubcontrollerSpecialDemand)flatTabbedPane.getComponentAt(i) == panelConfigurationSubcontrollerSpecialDemand ) {
                ALUVISA_SpecialDemand demand = panelConfigurationSubcontrollerSpecialDemand.getSpecialDemand();
                flatTabbedPane.setTitleAt(i, " " + demand.number + " ");
                flatTabbedPane.repaint();
                return;
            }
        }
    }


    /**
     * Reloads all components of the user interface.
     */
    private void reload() {

        // Position before the rebuild; no selection (-1) becomes 0. For example, with tab 4 of 5
        // selected and 4 tabs left, min(4, 3) selects tab 3.
        int index = Math.max(0, flatTabbedPane.getSelectedIndex());

        flatTabbedPane.removeAll();

        // Detached so building tabs does not run selection on the new pages.
        flatTabbedPane.removeChangeListener(myChangeListener);

        try {
            // Refreshes button visibility for the list size before the pages are built.
            grants();

            for (ALUVISA_SpecialDemand demand : m_subcontrollerConfiguration.listSpecialDemands) {
                PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand;
                panelConfigurationSubcontrollerSpecialDemand = new PanelConfigurationSubcontrollerSpecialDemand(m_controllerConfiguration, m_subcontrollerConfiguration, demand, this);
                // A new page takes this panel's editable state.
                panelConfigurationSubcontrollerSpecialDemand.editable(isEditable());
                flatTabbedPane.addTab(" " + demand.number + " ", panelConfigurationSubcontrollerSpecialDemand);
            }
        } catch (Exception e) {
            // A failure stops building further tabs, but selection is still restored below.
            e.printStackTrace();
        }

        // With no tabs this is min(0, -1) = -1, which leaves nothing selected.
        flatTabbedPane.setSelectedIndex(Math.min(index, flatTabbedPane.getTabCount()-1));

        // This is taken while the listener is detached, after the saved position is restored
        // above, so it is the page shown.
        panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

        flatTabbedPane.addChangeListener(myChangeListener);

        // Called directly because the listener was detached when the tabs were built. It refreshes
        // titles and buttons and selects the page shown.
        selection();

        revalidate();
        repaint();
    }


    /**
     * Initialise all components of the user interface.
     */
    private void initialise() {

        buttonAdd = new FlatButton(Shared.getMessage("&Add special demand"));
        buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
        buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
        buttonAdd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addSpecialDemand();
            }
        });

        buttonRemove = new FlatButton(Shared.getMessage("&Remove special demand"));
        buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
        buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
        buttonRemove.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                removeSpecialDemand();
            }
        });

        flatTabbedPane = new FlatTabbedPane();
        flatTabbedPane.allowTitleChange(false);
        flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {

                if ( panelSelected != null ) {
                    panelSelected.deselection();
                }

                panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

                if ( panelSelected != null ) {
                    panelSelected.selection();
                }
            }
        });

        setLayout(new BorderLayout());
        add(flatTabbedPane, BorderLayout.CENTER);
    }


    /**
     * Adds a new special demand to the configuration.
     */
    private void addSpecialDemand() {
        try {
            // The new demand is a serialized copy of the selected one with the next free number.
            // It is added only if that number is at most 127; otherwise nothing is added, but the
            // view is still rebuilt. With no tab selected getComponentAt throws, and a default
            // demand is added instead.
            PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand = (PanelConfigurationSubcontrollerSpecialDemand)flatTabbedPane.getComponentAt(flatTabbedPane.getSelectedIndex());
            ALUVISA_SpecialDemand demand = panelConfigurationSubcontrollerSpecialDemand.getSpecialDemand();
            ALUVISA_SpecialDemand clone = (ALUVISA_SpecialDemand)Serialization.clone(demand);
            clone.number = m_subcontrollerConfiguration.nextSpecialDemandNumber();
            if (clone.number <= 127) {
                m_subcontrollerConfiguration.addSpecialDemand(clone);
            }
        } catch (Exception e) {
            m_subcontrollerConfiguration.addSpecialDemand();
        }

        reload();

        try {
            // Selecting the last tab fires the attached listener, so that page gets selection.
            flatTabbedPane.setSelectedIndex(flatTabbedPane.getTabCount()-1);
        } catch (Exception e) {}
    }


    /**
     * Removes the selected special demand from the configuration.
     */
    private void removeSpecialDemand() {

        // Saved before the rebuild and restored clamped to the new tab count.
        int index = flatTabbedPane.getSelectedIndex();

        try {
            PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand = (PanelConfigurationSubcontrollerSpecialDemand)flatTabbedPane.getSelectedComponent();
            // With no tab selected the cast gives null, the exception is swallowed, nothing is
            // removed, and the view is still rebuilt.
            m_subcontrollerConfiguration.removeSpecialDemand(panelConfigurationSubcontrollerSpecialDemand.getSpecialDemand());
        } catch (Exception e) {}

        reload();

        try {
            flatTabbedPane.setSelectedIndex(Math.min(index, flatTabbedPane.getTabCount()-1));
        } catch (Exception e) {}
    }
}
