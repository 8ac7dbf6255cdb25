/*
 * Shows one tab per subcontroller of a controller configuration, each tab holding a
 * PanelConfigurationSubcontroller, and passes editability, grants, selection and deselection on to
 * those tabs. The constructor builds the tab pane and then calls reload. Reload adds tabs when the
 * configuration has more subcontrollers than there are tabs, and drops tabs from the end when it
 * has fewer. The selected tab is kept in panelSelected, so a tab change can deselect the old panel
 * before it selects the new one. While reload edits the tabs it detaches the change listener, so
 * adding or removing tabs fires no selection calls.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatTabbedPane;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class PanelConfigurationSubcontrollers extends PanelGeneric {
	private M_ControllerConfiguration m_controllerConfiguration = null;
	private FlatTabbedPane flatTabbedPane = null;
	private List<PanelConfigurationSubcontroller> lPanelConfigurationSubcontroller = new ArrayList<PanelConfigurationSubcontroller>();
	private PanelGeneric panelSelected = null;
	private ChangeListener myChangeListener = null;

	public PanelConfigurationSubcontrollers(M_ControllerConfiguration m_controllerConfiguration) {
		this.m_controllerConfiguration = m_controllerConfiguration;
		initialise();
		reload();
	}

	@Override
	public void editable(boolean value) {
		super.editable(value);

		// Every tab is cast to PanelGeneric, so any component added to the pane must extend it.
		for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
			((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(value);
		}

	}

	@Override
	public void selection() {
		// Reload runs first, so tabs exist for subcontrollers added since the panel was last shown
		// before the selected tab is picked and selected.
		reload();

		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
		if (panelSelected != null)
			panelSelected.selection();
	}

	@Override
	public void deselection() {
		if (panelSelected != null)
			panelSelected.deselection();
	}

	@Override
	public void grants() {
		for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
			((PanelGeneric) flatTabbedPane.getComponentAt(i)).grants();
		}
	}

	private void reload() {
		flatTabbedPane.removeChangeListener(myChangeListener);

		// Computed before any tab is added, and positive only when there are more tabs than
		// subcontrollers. With 5 tabs and 3 subcontrollers it is 2, the add loop does not run, and
		// two tabs are removed. With 2 tabs and 4 subcontrollers it is -2, the add loop creates
		// tabs for i = 2 and 3, and the removal loop does not run.
		int remove = flatTabbedPane.getTabCount() - m_controllerConfiguration.lsubcontroller.size();
		for (int i = flatTabbedPane.getTabCount(); i < m_controllerConfiguration.lsubcontroller.size(); i++) {
			// The loop index i is zero-based, while the value passed to getSubcontroller is i + 1.
			M_SubcontrollerConfiguration m_subcontrollerConfiguration = m_controllerConfiguration.getSubcontroller(i + 1);

			PanelConfigurationSubcontroller panelConfigurationSubcontroller = new PanelConfigurationSubcontroller(
					m_controllerConfiguration, m_subcontrollerConfiguration);
			// New tabs take the panel's current editability, so they match the tabs already
			// present.
			panelConfigurationSubcontroller.editable(isEditable());
			lPanelConfigurationSubcontroller.add(panelConfigurationSubcontroller);
			flatTabbedPane.addTab(Shared.getMessage("Subcontroller") + " " + m_subcontrollerConfiguration.number,
					panelConfigurationSubcontroller);
		}

		for (int i = 0; i < remove; i++) {
			// Tabs are always removed from the end, so the surplus tabs dropped are the last ones
			// added.
			flatTabbedPane.remove(flatTabbedPane.getTabCount() - 1);
		}

		// Grants run over every tab, including those just added.
		grants();

		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();

		// The same listener instance that was removed at the start is attached again, which is why
		// initialise keeps it in a field.
		flatTabbedPane.addChangeListener(myChangeListener);

		revalidate();
		repaint();
	}

	private void initialise() {
		lPanelConfigurationSubcontroller.clear();

		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(new MyChangeListener());

		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The old panel is deselected before panelSelected is replaced, so it can undo
				// what its selection added.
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

	private class MyChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			deselection();
			selection();
		}
	}
}
