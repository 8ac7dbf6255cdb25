/*
 * Hosts the real-time views of a controller behind a toggle button, which the panel places in the
 * window's button menu while it is selected. Turning the toggle on starts a new
 * M_ControllerRealtime for the controller and builds a tab pane with general, groups, detectors
 * and subcontrollers panels. Turning it off closes the real-time object and the groups panel and
 * empties the panel. The timer refreshes all four panels through reload. The tab pane's change
 * listener moves selection from the old tab to the new one.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.controllers.M_ControllerRealtime;

import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class PanelRealtimeController extends PanelGeneric {
	private FlatTabbedPane flatTabbedPane = null;
	private FlatToggleButton buttonRealTime = null;
	private PanelGeneric panelSelected = null;
	private PanelRealtimeControllerGeneral panelRealtimeGeneral = null;
	private PanelRealtimeControllerGroups panelRealtimeGroups = null;
	private PanelRealtimeControllerDetectors panelRealtimeDetectors = null;
	private PanelRealtimeControllerSubcontrollers panelRealtimeSubcontrollers = null;

	private M_ControllerRealtime m_controllerRealtime = null;
	private M_Controller m_controller = null;

	public PanelRealtimeController(M_Controller m_controller) {
		this.m_controller = m_controller;
		initialise();
		reload();
	}

	@Override
	public void selection() {
		try {
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatToggleButton[] { buttonRealTime });
		} catch (Exception e) {
		}
	}

	@Override
	public void deselection() {
		try {
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[] { buttonRealTime });
		} catch (Exception e) {
		}

		// Deselection also passes to the current tab, so the tab can take back anything it added
		// while selected.
		if (panelSelected != null)
			panelSelected.deselection();
	}

	@Override
	public void timer() {
		// Each timer tick refreshes every real-time tab.
		reload();
	}

	/**
	 * Called when the toggle is released. removeAll drops the tab pane, so the next activation
	 * adds a new one.
	 */
	public void close() {
		if (m_controllerRealtime != null)
			m_controllerRealtime.close();
		if (panelRealtimeGroups != null)
			panelRealtimeGroups.close();

		removeAll();
		revalidate();
		repaint();
	}

	protected void reload() {
		// Before the first activation the four panels are null, so the first call throws and the
		// empty catch turns the refresh into a no-op. A failure in one panel also skips the panels
		// after it.
		try {
			panelRealtimeGeneral.reload();
			panelRealtimeGroups.reload();
			panelRealtimeDetectors.reload();
			panelRealtimeSubcontrollers.reload();
		} catch (Exception e) {
		}
	}

	private void initialise() {
		buttonRealTime = new FlatToggleButton(Shared.getMessage("&Real time activation"));
		buttonRealTime.setIcon(
				Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/cloud-reload-symbol.png"));
		buttonRealTime.revalidate();
		buttonRealTime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				realtime();
			}
		});

		setLayout(new BorderLayout());
	}

	// Private Method

	private void realtime() {
		// A released toggle ends real time instead of starting it.
		if (!buttonRealTime.isSelected()) {
			close();
			return;
		}

		// Real time

		if (m_controllerRealtime != null)
			m_controllerRealtime.close();
		m_controllerRealtime = new M_ControllerRealtime(m_controller);
		m_controllerRealtime.start();

		// Tabbed

		flatTabbedPane = new FlatTabbedPane();

		panelRealtimeGeneral = new PanelRealtimeControllerGeneral(m_controller);
		panelRealtimeGroups = new PanelRealtimeControllerGroups(m_controller);
		panelRealtimeDetectors = new PanelRealtimeControllerDetectors(m_controller);
		panelRealtimeSubcontrollers = new PanelRealtimeControllerSubcontrollers(m_controller);

		flatTabbedPane.addTab(Shared.getMessage("General"), panelRealtimeGeneral);
		flatTabbedPane.addTab(Shared.getMessage("Groups"), panelRealtimeGroups);
		flatTabbedPane.addTab(Shared.getMessage("Detectors"), panelRealtimeDetectors);
		flatTabbedPane.addTab(Shared.getMessage("Subcontrollers"), panelRealtimeSubcontrollers);
		flatTabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The old tab is deselected before the newly selected tab is selected.
				if (panelSelected != null)
					panelSelected.deselection();
				panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
				panelSelected.selection();
			}
		});

		add(flatTabbedPane, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
