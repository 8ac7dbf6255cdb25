/*
 * Shows the special phases of one special demand as tab pages and lets the user add or remove
 * them. reload rebuilds the tabs from the demand's lphase list, making one
 * PanelConfigurationSubcontrollerSpecialPhase per entry with the current editable state. A change
 * listener keeps panelSelected on the page shown and passes selection and deselection on to it.
 * selection puts the add and remove buttons into the root FlatWindow's menu, deselection takes
 * them out, and grants sets their visibility from the list size and the editable flag. Each add or
 * remove rebuilds the tabs and then reloads the owning demand panel.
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
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_SpecialPhase;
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
 * Panel shows all special phases used by special demands.
 *
 */
public class PanelConfigurationSubcontrollerSpecialPhases extends PanelGeneric
       {

    /**
     * The owning demand panel; reload calls its reload after every rebuild so it reflects the
     * changed phase list.
     */
    private PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand = null;
    private M_ControllerConfiguration m_controllerConfiguration = null;
    private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;
    /**
     * Its lphase list is both the source of the tab pages and the list that add and remove change.
     */
    private ALUVISA_SpecialDemand demand = null;
    private FlatTabbedPane flatTabbedPane = null;
    private FlatButton buttonAdd = null;
    private FlatButton buttonRemove = null;

    /**
     * The page currently shown; the change listener deselects the old value before selecting the
     * new one.
     */
    private PanelGeneric panelSelected = null;

    /**
     * Kept in a field so reload can detach it while tabs are rebuilt and attach it again
     * afterwards.
     */
    private ChangeListener myChangeListener = null;


    /**
     * Constructor.
     *
     * @param m_controllerConfiguration
     *             the configuration of the traffic light controller
     * @param m_subcontrollerConfiguration
     *             the configuration of the traffic light subcontroller
     * @param demand
     *             the special demand used to show all phases for
     * @param panelConfigurationSubcontrollerSpecialDemand
     *             the panel for the special demand that owns this object
     */
    public PanelConfigurationSubcontrollerSpecialPhases(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration, ALUVISA_SpecialDemand demand, PanelConfigurationSubcontrollerSpecialDemand panelConfigurationSubcontrollerSpecialDemand) {
        super();

        this.m_controllerConfiguration = m_controllerConfiguration;
        this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
        this.demand = demand;
        this.panelConfigurationSubcontrollerSpecialDemand = panelConfigurationSubcontrollerSpecialDemand;

        // initialise must run first, because reload uses the tabbed pane, buttons and listener it
        // creates.
        initialise();
        reload();
    }

    @Override

    public void editable(boolean value) {
        // Runs before grants, whose button visibility depends on isEditable.
        super.editable(value);
        grants();
        // Every tab holds a special phase page, so the cast holds for each index, and all pages
        // follow the same editable state.
        for ( int i = 0; i < flatTabbedPane.getTabCount(); i++) {
            ((PanelConfigurationSubcontrollerSpecialPhase)flatTabbedPane.getComponentAt(i)).editable(value);
        }
    }


    @Override
    public void selection() {

        try {
            // If the root is not a FlatWindow, or the panel is not yet in a window, the exception
            // is swallowed and titles are still refreshed.
            FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
            window.addButtonSeparator();
            window.addButtonMenu(buttonAdd);
            window.addButtonMenu(buttonRemove);
        } catch(Exception e) {}

        // Titles are rebuilt from the current phase values, e.g. source 3 and destination 5 give "
        // 3 > 5 ".
        for ( int i = 0; i < flatTabbedPane.getTabCount(); i++) {
            PanelConfigurationSubcontrollerSpecialPhase panelConfigurationSubcontrollerSpecialPhase = (PanelConfigurationSubcontrollerSpecialPhase)flatTabbedPane.getComponentAt(i);
            ALUVISA_SpecialPhase special = panelConfigurationSubcontrollerSpecialPhase.getSpecialPhase();
            flatTabbedPane.setTitleAt(i, " " + special.sourcePhase + " > " + special.destinationPhase + " ");
        }

        grants();

        // Passes selection on to the page shown so it is selected together with this panel.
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
            // Add is visible only below 127 phases and when editable, e.g. 126 shows it and 127
            // hides it; remove needs at least one phase. A null demand or list leaves visibility
            // unchanged.
            buttonAdd.setVisible(demand.lphase.size() < 127 && isEditable());
            buttonRemove.setVisible(demand.lphase.size() > 0 && isEditable());
        } catch (Exception e) { }
    }


    /**
     * Updates the caption of the tab page for the given special phase.
     *
     * @param panelConfigurationSubcontrollerSpecialPhase the panel for the requested special phase
     */
    protected void changePhaseSpecialName(PanelConfigurationSubcontrollerSpecialPhase panelConfigurationSubcontrollerSpecialPhase) {

        // Called by a page whose phases changed; the tab is found by identity, and only the first
        // match is retitled.
        for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
            if ( (PanelConfigurationSubcontrollerSpecialPhase)flatTabbedPane.getComponentAt(i) == panelConfigurationSubcontrollerSpecialPhase ) {
                ALUVISA_SpecialPhase special = panelConfigurationSubcontrollerSpecialPhase.getSpecialPhase();
                flatTabbedPane.setTitleAt(i, " " + special.sourcePhase + " > " + special.destinationPhase + " ");
                flatTabbedPane.repaint();
                break;
            }
        }
    }


    /**
     * Reloads all components of the user interface.
     */
    private void reload() {

        // All pages are discarded and recreated from the list, so each page matches a current
        // entry.
        flatTabbedPane.removeAll();
        // Detached so that adding tabs does not run selection on the new pages.
        flatTabbedPane.removeChangeListener(myChangeListener);

        try {
            // Refreshes button visibility for the current list size before the pages are built.
            grants();

            for (ALUVISA_SpecialPhase special : demand.lphase) {

                PanelConfigurationSubcontrollerSpecialPhase panelConfigurationSubcontrollerSpecialPhase;
                panelConfigurationSubcontrollerSpecialPhase = new PanelConfigurationSubcontrollerSpecialPhase(m_controllerConfiguration, m_subcontrollerConfiguration, special, this);

                panelConfigurationSubcontrollerSpecialPhase.editable(isEditable());
                // A new page takes this panel's editable state.
                flatTabbedPane.addTab(" " + special.sourcePhase + " > " + special.destinationPhase + " ", panelConfigurationSubcontrollerSpecialPhase);
            }
        } catch (Exception e) {
            // A failure stops building further tabs, but the listener is still attached again
            // below.
            e.printStackTrace();
        }

        flatTabbedPane.addChangeListener(myChangeListener);

        flatTabbedPane.revalidate();
        flatTabbedPane.repaint();
        // Set by hand because the first tab was selected while the listener was detached; it is
        // null when the list is empty.
        panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

        // Lets the owning demand panel refresh after the phase list changed.
        panelConfigurationSubcontrollerSpecialDemand.reload();
    }


    /**
     * Initialise all components of the user interface.
     */
    private void initialise() {

        buttonAdd = new FlatButton(Shared.getMessage("&Add special phase"));
        buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
        buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
        buttonAdd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addSpecialPhase();
            }
        });

        buttonRemove = new FlatButton(Shared.getMessage("&Remove special phase"));
        buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
        buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
        buttonRemove.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                removeSpecialPhase();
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
     * Adds a new special phase to the special demand.
     */
    private void addSpecialPhase() {
        try {
            // The new phase is a serialized deep copy of the selected one with source and
            // destination set to 0. With no tab selected the index is -1, getComponentAt throws,
            // and the catch adds a default phase instead.
            PanelConfigurationSubcontrollerSpecialPhase panelConfigurationSubcontrollerSpecialPhase = (PanelConfigurationSubcontrollerSpecialPhase)flatTabbedPane.getComponentAt(flatTabbedPane.getSelectedIndex());
            ALUVISA_SpecialPhase special = panelConfigurationSubcontrollerSpecialPhase.getSpecialPhase();
            ALUVISA_SpecialPhase clone = (ALUVISA_SpecialPhase)Serialization.clone(special);
            clone.sourcePhase = 0;
            clone.destinationPhase = 0;
            demand.addSpecialPhase(clone);
        } catch (Exception e) {
            demand.addSpecialPhase();
        }

        // After the rebuild the listener is attached again, so selecting the last tab below also
        // fires selection on that page.
        reload();

        try {
            flatTabbedPane.setVisible(true);
            flatTabbedPane.setSelectedIndex(flatTabbedPane.getTabCount()-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a special phase from the special demand.
     */
    private void removeSpecialPhase() {

        // Saved before the rebuild and restored clamped to the new count, e.g. removing tab 2 of 3
        // leaves 2 tabs and min(2, 1) selects tab 1.
        int index = flatTabbedPane.getSelectedIndex();

        try {
            PanelConfigurationSubcontrollerSpecialPhase panelConfigurationSubcontrollerSpecialPhase = (PanelConfigurationSubcontrollerSpecialPhase)flatTabbedPane.getSelectedComponent();
            // With no tab selected the cast gives null, the exception is swallowed, nothing is
            // removed, and the view is still rebuilt.
            demand.removeSpecialPhase(panelConfigurationSubcontrollerSpecialPhase.getSpecialPhase());
        } catch (Exception e) {}

        reload();

        try {
            flatTabbedPane.setSelectedIndex(Math.min(index, flatTabbedPane.getTabCount()-1));
        } catch (Exception e) {}
    }
}
