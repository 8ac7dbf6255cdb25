/*
 * Shows each direct group of a controller configuration as a tab holding a
 * PanelConfigurationControllerDirectGroup, and adds or removes groups through two buttons. reload
 * discards and rebuilds all tabs from the configuration's list, so addGroup and removeGroup follow
 * every list change with a reload. The buttons are placed in the enclosing FlatWindow's menu on
 * selection and taken out again on deselection. Selection events are passed on to the tab
 * currently shown.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_DirectGroup;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationControllerDirectGroups extends PanelGeneric {

	private int								version				= 2;


	private M_ControllerConfiguration		m_controllerConfiguration	= null;

	private FlatTabbedPane					flatTabbedPane				= null;
	private FlatButton 						buttonAdd					= null;
	private FlatButton 						buttonRemove				= null;

	/**
	 * Tab that last received selection. The change listener deselects it before selecting the new
	 * one.
	 */
	private PanelGeneric					panelSelected				= null;
	/**
	 * Kept in a field so reload can detach and reattach this same listener around the rebuild.
	 */
	private ChangeListener					myChangeListener			= null;


	public PanelConfigurationControllerDirectGroups(int version, M_ControllerConfiguration m_controllerConfiguration) {
		this.version = version;

		this.m_controllerConfiguration = m_controllerConfiguration;

		initialise();
		reload();
	}

	public void editable(boolean value) {
		super.editable(value);
		// The tabs are also rebuilt here, after grants has already passed the flag to the existing
		// ones.
		grants();
		reload();
	}

	public void selection() {
		try {
			// If the root is not a FlatWindow, the cast throws and the buttons are simply not
			// added. The selected tab is still notified.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[]{ buttonAdd });
			window.addButtonMenu(new FlatButton[]{ buttonRemove });
		} catch (Exception e) {
		}
		if (this.panelSelected!=null)
			this.panelSelected.selection();
	}

	public void deselection() {
		try {
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[]{ buttonAdd });
			window.removeComponentMenu(new Component[]{ buttonRemove });
		} catch (Exception e) {
		}
		if (this.panelSelected!=null)
			this.panelSelected.deselection();
	}

	public void grants() {
		try {
			// Add is offered only below 48 groups and remove only when at least one exists;
			// neither button shows while the panel is not editable.
			buttonAdd.setVisible(m_controllerConfiguration.ldirectGroup.size()<48 && isEditable());
			buttonRemove.setVisible(m_controllerConfiguration.ldirectGroup.size()>0 && isEditable());

			for (int i=0; i<flatTabbedPane.getTabCount(); i++) {
				((PanelGeneric)flatTabbedPane.getComponentAt(i)).editable(isEditable());
			}
		} catch (Exception e) {
		}
	}

	private void reload() {
		try {
			// Detached so that removeAll and addTab do not fire deselection and selection on tabs
			// being discarded. It is re-added outside the try, so even a failed rebuild leaves it
			// attached.
			flatTabbedPane.removeChangeListener(myChangeListener);
			flatTabbedPane.removeAll();
			for (M_DirectGroup m_group: m_controllerConfiguration.ldirectGroup) {
				PanelConfigurationControllerDirectGroup panelConfigurationDirectGroup = new PanelConfigurationControllerDirectGroup(version, m_controllerConfiguration, m_group);
				panelConfigurationDirectGroup.editable(isEditable());
				flatTabbedPane.addTab(" "+m_group.number+" ", panelConfigurationDirectGroup);
			}
		} catch (Exception e) {
		}
		grants();
		// Set directly because the listener was off during the rebuild. It is null when the list
		// is empty.
		panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();
		flatTabbedPane.addChangeListener(myChangeListener);
		this.revalidate();
		this.repaint();
	}

	private void initialise() {
		buttonAdd = new FlatButton(Shared.getMessage("&Add group"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addGroup();
			}
		});

		buttonRemove = new FlatButton(Shared.getMessage("&Remove group"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
		buttonRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				removeGroup();
			}
		});

		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (panelSelected!=null) panelSelected.deselection();
				panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();
				if (panelSelected!=null) panelSelected.selection();
			}
		});


		this.setLayout(new BorderLayout());
		this.add(flatTabbedPane, BorderLayout.CENTER);
	}



	private void addGroup() {
		m_controllerConfiguration.addDirectGroup();
		reload();
	}

	public void removeGroup() {
		try {
			// Removes the group of the currently selected tab. With no tab selected, getGroup on
			// null throws, the catch swallows it and nothing changes.
			m_controllerConfiguration.removeDirectGroup(((PanelConfigurationControllerDirectGroup)panelSelected).getGroup());
			reload();
		} catch (Exception e) {
		}
	}
}
