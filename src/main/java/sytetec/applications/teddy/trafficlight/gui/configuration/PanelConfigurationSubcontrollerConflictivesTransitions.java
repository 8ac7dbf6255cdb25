/*
 * A Swing panel listing a subcontroller's conflictive transitions as tabs titled "source >
 * destination", each holding a PanelConfigurationSubcontrollerConflictiveTransition. While the
 * panel is selected it puts Add and Remove buttons into the enclosing FlatWindow's menu bar.
 * Adding and removing change the model's listConflictiveTransition list, and reload() then
 * rebuilds every tab from that list. Child pages call changeConflictiveName back when their plans
 * change, so the tab titles are kept up to date without a full rebuild. Selection and deselection
 * are passed on to the current tab through panelSelected.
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
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationSubcontrollerConflictivesTransitions extends PanelGeneric {

	private M_ControllerConfiguration m_controllerConfiguration = null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;

	private FlatTabbedPane flatTabbedPane = null;
	private FlatButton buttonAdd = null;
	private FlatButton buttonRemove = null;

	private PanelGeneric panelSelected = null;
	private ChangeListener myChangeListener = null;

	public PanelConfigurationSubcontrollerConflictivesTransitions(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration) {
		this.m_controllerConfiguration = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;

		initialise();
		reload();
	}

	@Override
	public void editable(boolean value) {
		super.editable(value);
		grants();
		
		// Each child gets the same flag directly; the cast assumes every tab was created by
		// reload().
		for (int i=0 ; i<flatTabbedPane.getTabCount() ; i++)
			((PanelConfigurationSubcontrollerConflictiveTransition) flatTabbedPane.getComponentAt(i)).editable(value);
	}

	@Override
	public void selection() {
		try {
			// A root that is not a FlatWindow makes the cast throw, and then the buttons are just
			// not installed.
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(buttonAdd);
			window.addButtonMenu(buttonRemove);
		} catch (Exception e) {

		}
		
		// Titles are worked out again on every selection because plans may have been removed while
		// this panel was hidden; a plan the model no longer reports appears as "?", so a
		// transition from plan 2 to a deleted plan 5 reads "2 > ?".
		for (int i=0 ; i<flatTabbedPane.getTabCount() ; i++) {
			PanelConfigurationSubcontrollerConflictiveTransition panelConfigurationSubcontrollerConflictiveTransition = (PanelConfigurationSubcontrollerConflictiveTransition) flatTabbedPane.getComponentAt(i);
			ALUVISA_ConflictiveTransition conflictive = panelConfigurationSubcontrollerConflictiveTransition.getConflictiveTransition();
			String sourcePlan = (m_subcontrollerConfiguration.existsSytetecPlan(conflictive.sourcePlan)) ? conflictive.sourcePlan + "" : "?";
			String destinationPlan = (m_subcontrollerConfiguration.existsSytetecPlan(conflictive.destinationPlan)) ? conflictive.destinationPlan + "" : "?";
			flatTabbedPane.setTitleAt(i, sourcePlan + " > " + destinationPlan);
		}
		
		grants();
		if (panelSelected != null) {
			panelSelected.selection();
		}
	}

	@Override
	public void deselection() {
		try {
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(buttonAdd);
			window.removeComponentMenu(buttonRemove);
		} catch (Exception e) {

		}
		if (panelSelected != null) {
			panelSelected.deselection();
		}
	}

	@Override
	public void grants() {
		try {
			// The buttons depend only on the model's list size and the editable flag: Add is
			// hidden at 127 transitions or more, and Remove is hidden when the list is empty.
			buttonAdd.setVisible(m_subcontrollerConfiguration.listConflictiveTransition.size() < 127 && isEditable());
			buttonRemove.setVisible(m_subcontrollerConfiguration.listConflictiveTransition.size() > 0 && isEditable());

		} catch (Exception e) {
		}
	}
	
	/**
	 * Finds the caller's tab by reference identity and puts the raw plan numbers into its title;
	 * the loop stops at the first match.
	 */
	protected void changeConflictiveName(PanelConfigurationSubcontrollerConflictiveTransition panelConfigurationSubcontrollerConflictiveTransition) {
		for (int i=0 ; i<flatTabbedPane.getTabCount() ; i++) {
			PanelConfigurationSubcontrollerConflictiveTransition aux = (PanelConfigurationSubcontrollerConflictiveTransition) flatTabbedPane.getComponentAt(i);
			if (aux == panelConfigurationSubcontrollerConflictiveTransition) {
				ALUVISA_ConflictiveTransition conflictive = panelConfigurationSubcontrollerConflictiveTransition.getConflictiveTransition();
				flatTabbedPane.setTitleAt(i, conflictive.sourcePlan + " > " + conflictive.destinationPlan);
				flatTabbedPane.repaint();
				break;
			}
		}
	}

	private void reload() {
		flatTabbedPane.removeAll();
		// Detached so that adding the new tabs does not run the selection callbacks on pages that
		// are still being built.
		flatTabbedPane.removeChangeListener(myChangeListener);
		try {
			// This can run before the tabs exist because the button visibility reads the model
			// list, not the tab count.
			grants();
			for (ALUVISA_ConflictiveTransition conflictive : m_subcontrollerConfiguration.listConflictiveTransition) {
				PanelConfigurationSubcontrollerConflictiveTransition panelConfigurationSubcontrollerConflictiveTransition = new PanelConfigurationSubcontrollerConflictiveTransition(m_controllerConfiguration, m_subcontrollerConfiguration, conflictive, this);
				panelConfigurationSubcontrollerConflictiveTransition.editable(isEditable());
				// This is the same "?" rule that selection() uses, so titles look the same after a
				// rebuild.
				String sourcePlan = (m_subcontrollerConfiguration.existsSytetecPlan(conflictive.sourcePlan)) ? conflictive.sourcePlan + "" : "?";
				String destinationPlan = (m_subcontrollerConfiguration.existsSytetecPlan(conflictive.destinationPlan)) ? conflictive.destinationPlan + "" : "?";
				flatTabbedPane.addTab(sourcePlan + " > " + destinationPlan, panelConfigurationSubcontrollerConflictiveTransition);
			}
		} catch (Exception e) {

		}

		// After the rebuild this is the first tab, or null when there are no transitions.
		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
		flatTabbedPane.addChangeListener(myChangeListener);

		revalidate();
		repaint();
	}

	private void initialise() {

		buttonAdd = new FlatButton(Shared.getMessage("&Add conflictive"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addConflictive();
			}
		});

		buttonRemove = new FlatButton(Shared.getMessage("&Remove conflictive"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
		buttonRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeConflictive();
			}
		});

		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (panelSelected != null)
					panelSelected.deselection();
				panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
				if (panelSelected != null)
					panelSelected.selection();
			}
		});

		setLayout(new BorderLayout());
		add(flatTabbedPane, BorderLayout.CENTER);
	}

	private void addConflictive() {
		// Copy the selected transition with its plans reset; without a selection add an empty one
		try {
			// With no selected tab the index is -1, so this lookup fails and the catch below runs.
			PanelConfigurationSubcontrollerConflictiveTransition panelConfigurationSubcontrollerConflictiveTransition = (PanelConfigurationSubcontrollerConflictiveTransition) flatTabbedPane.getComponentAt(flatTabbedPane.getSelectedIndex());
			ALUVISA_ConflictiveTransition conflictive = panelConfigurationSubcontrollerConflictiveTransition.getConflictiveTransition();
			ALUVISA_ConflictiveTransition clone = (ALUVISA_ConflictiveTransition) Serialization.clone(conflictive);
			clone.sourcePlan = 0;
			clone.destinationPlan = 0;
			m_subcontrollerConfiguration.addConflictiveTransition(clone);
		} catch (Exception e) {
			// A failure at any step, whether the lookup, the copy or adding the copy, ends here,
			// so each press still tries to add one transition.
			m_subcontrollerConfiguration.addConflictiveTransition();
		}
		
		reload();
	}

	private void removeConflictive() {
		try {
			// With no selection the cast gives null and the next call throws, so nothing is
			// removed, but the tabs are still rebuilt.
			PanelConfigurationSubcontrollerConflictiveTransition panelConfigurationSubcontrollerConflictiveTransition = (PanelConfigurationSubcontrollerConflictiveTransition) flatTabbedPane.getSelectedComponent();
			m_subcontrollerConfiguration.removeConflictiveTransition(panelConfigurationSubcontrollerConflictiveTransition.getConflictiveTransition());
		} catch (Exception e) {

		}
		reload();
	}
}
