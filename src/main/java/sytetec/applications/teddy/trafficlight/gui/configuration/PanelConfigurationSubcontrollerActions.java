/*
 * A Swing panel for editing a subcontroller's on-demand actions, with one tab per entry of the
 * model's laction list, each tab holding a PanelConfigurationSubcontrollerAction. While the panel
 * is selected it puts Add and Remove buttons into the enclosing FlatWindow's menu bar and takes
 * them out again on deselection. Every change to the list goes through the model first and is
 * followed by reload(), which rebuilds all tabs from the list. Selection and deselection are
 * passed on to whichever tab is current, tracked in panelSelected.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_ActionOnDemand;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationSubcontrollerActions extends PanelGeneric {

	private M_ControllerConfiguration m_controllerConfiguration = null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;

	private FlatTabbedPane flatTabbedPane = null;
	private FlatButton buttonAdd = null;
	private FlatButton buttonRemove = null;

	/**
	 * The child tab that last received selection(), so it can be sent deselection() when the user
	 * switches tabs or this panel is hidden.
	 */
	private PanelGeneric panelSelected = null;
	/**
	 * Kept as a field so reload() can detach and reattach this exact listener instance.
	 */
	private ChangeListener myChangeListener = null;

	public PanelConfigurationSubcontrollerActions(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration) {
		this.m_controllerConfiguration = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;

		initialise();
		reload();
	}

	@Override
	public void editable(boolean value) {
		super.editable(value);
		grants();
	}

	@Override
	public void selection() {
		try {
			// If the root is not a FlatWindow, the cast throws and the buttons are simply not
			// installed; the tab handling below still runs.
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(buttonAdd);
			window.addButtonMenu(buttonRemove);
		} catch (Exception e) {

		}
		// A count mismatch means actions were added or removed while this panel was hidden, so the
		// tabs are rebuilt instead of reusing stale children.
		if (flatTabbedPane.getTabCount() != m_subcontrollerConfiguration.laction.size())
			reload();
		else if (panelSelected != null) {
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
			// For example, with no actions and editing on, Add is shown and Remove is hidden; at
			// 127 actions Add is hidden.
			buttonAdd.setVisible(m_subcontrollerConfiguration.laction.size() < 127 && isEditable());
			buttonRemove.setVisible(m_subcontrollerConfiguration.laction.size() > 0 && isEditable());

			for (int i = 0; i < flatTabbedPane.getTabCount(); i++)
				((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(isEditable());
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds every tab from the model; any exception during the rebuild is ignored, and grants
	 * and the listener reattachment still run.
	 */
	protected void reload() {
		try {
			// The listener is detached so that clearing and re-adding tabs does not call selection
			// or deselection on panels that are being discarded.
			flatTabbedPane.removeChangeListener(myChangeListener);
			flatTabbedPane.removeAll();
			for (M_ActionOnDemand m_action : m_subcontrollerConfiguration.laction) {
				PanelConfigurationSubcontrollerAction panelConfigurationSubcontrollerAction = new PanelConfigurationSubcontrollerAction(m_controllerConfiguration, m_subcontrollerConfiguration, this, m_action);
				panelConfigurationSubcontrollerAction.editable(isEditable());
				flatTabbedPane.addTab(" " + m_action.number + " ", panelConfigurationSubcontrollerAction);
			}
		} catch (Exception e) {

		}

		grants();

		// This is the first tab after a rebuild, or null when the list is empty.
		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
		flatTabbedPane.addChangeListener(myChangeListener);

		revalidate();
		repaint();
	}

	private void initialise() {

		buttonAdd = new FlatButton(Shared.getMessage("&Add action"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addAction();
			}
		});

		buttonRemove = new FlatButton(Shared.getMessage("&Remove action"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
		buttonRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeAction();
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

	private void addAction() {
		m_subcontrollerConfiguration.addAction();
		reload();
	}

	public void removeAction() {
		try {
			// With no tab selected the cast gives null and getAction() throws, so nothing is
			// removed, but the tabs are still rebuilt.
			PanelConfigurationSubcontrollerAction panelConfigurationSubcontrollerAction = (PanelConfigurationSubcontrollerAction) flatTabbedPane.getSelectedComponent();
			m_subcontrollerConfiguration.removeAction(panelConfigurationSubcontrollerAction.getAction());
		} catch (Exception e) {

		}
		reload();
	}
}
