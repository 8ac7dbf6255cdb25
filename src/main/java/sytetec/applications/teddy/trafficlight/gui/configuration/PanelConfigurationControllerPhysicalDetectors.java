/*
 * Manages the controller's physical detectors as a tabbed pane, with one editing panel per
 * detector built from the strategical and tactical lists of the shared configuration. reload()
 * rebuilds every tab from those lists. The add and remove buttons change the lists and then call
 * reload(), so the tabs follow the model. panelSelected tracks the tab in front: the change
 * listener deselects the old panel and selects the new one, while selection() and deselection()
 * add or remove the buttons in the window menu and pass the call on to that tab.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetector;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorStrategical;
import art.library.model.devices.colors.controller.M.configuration.M_PhysicalDetectorTactical;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows one tab per physical detector, strategical ones ("S" + number) first and tactical ones
 * ("T" + number) after, with add and remove buttons in the window menu.
 */
public class PanelConfigurationControllerPhysicalDetectors extends PanelGeneric
{
	/**
	 * Detectors of each kind, as many as loops can be chosen as their input.
	 */
	private static final int MAXIMUM_DETECTORS = 64;

	private int version = 2;
	private M_ControllerConfiguration m_controllerConfiguration = null;

	private FlatTabbedPane flatTabbedPane = null;
	private FlatButton buttonAddStrategical = null;
	private FlatButton buttonAddTactical = null;
	private FlatButton buttonRemove = null;

	private PanelGeneric panelSelected = null;
	private ChangeListener myChangeListener = null;

	public PanelConfigurationControllerPhysicalDetectors(int version, M_ControllerConfiguration m_controllerConfiguration)
	{
		this.version = version;
		this.m_controllerConfiguration = m_controllerConfiguration;
		// This must run before reload, which uses flatTabbedPane and myChangeListener.
		initialise();
		reload();
	}

	@Override
	public void editable(boolean set)
	{
		super.editable(set);
		grants();
	}

	@Override
	public void selection()
	{
		try
		{
			// If the root is not a FlatWindow, the cast fails and the buttons are not added, but
			// the selected tab is still notified below.
			FlatWindow parent = (FlatWindow) SwingUtilities.getRoot(this);
			parent.addButtonSeparator();
			parent.addButtonMenu(new FlatButton[] { buttonAddStrategical, buttonAddTactical, buttonRemove });
		}
		catch (Exception e) { }

		if (panelSelected != null)
		{
			panelSelected.selection();
		}
	}

	@Override
	public void deselection()
	{
		try
		{
			FlatWindow parent = (FlatWindow) SwingUtilities.getRoot(this);
			parent.removeComponentMenu(new Component[] { buttonAddStrategical, buttonAddTactical, buttonRemove });
		}
		catch (Exception e) { }

		if (panelSelected != null)
		{
			panelSelected.deselection();
		}
	}

	@Override
	public void grants()
	{
		try
		{
			// A kind's add button shows only while its list holds fewer than 64 detectors and the
			// panel is editable, so it disappears at the 64th.
			buttonAddStrategical.setVisible(m_controllerConfiguration.lstrategicalDetector.size() < MAXIMUM_DETECTORS && this.isEditable());
			buttonAddTactical.setVisible(m_controllerConfiguration.ltacticalDetector.size() < MAXIMUM_DETECTORS && this.isEditable());
			// The remove button is hidden when there are no tabs to remove.
			buttonRemove.setVisible(flatTabbedPane.getTabCount() > 0 && this.isEditable());

			// Each tab holds a PanelGeneric, so the editable state reaches every detector panel
			// too.
			for (int i = 0; i < flatTabbedPane.getTabCount(); i++)
			{
				((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(this.isEditable());
			}
		}
		catch (Exception e) { }
	}

	private void reload()
	{
		try
		{
			// The listener is detached while tabs are rebuilt, as in the logical detectors panel.
			flatTabbedPane.removeChangeListener(myChangeListener);
			// Removing all tabs discards the old detector panels. New ones are built from the
			// lists, strategical first, which gives the tab order addDetector() relies on.
			flatTabbedPane.removeAll();

			for (M_PhysicalDetectorStrategical m_detector : m_controllerConfiguration.lstrategicalDetector)
			{
				addTab("S" + m_detector.number, m_detector);
			}
			for (M_PhysicalDetectorTactical m_detector : m_controllerConfiguration.ltacticalDetector)
			{
				addTab("T" + m_detector.number, m_detector);
			}
		}
		catch (Exception e) { }

		grants();

		// panelSelected is set directly because the listener is detached, so selection() is not
		// called on the panel now in front.
		panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

		// The listener is reattached even if the rebuild threw, so later tab switches keep
		// notifying the panels.
		flatTabbedPane.addChangeListener(myChangeListener);

		revalidate();
		repaint();
	}

	private void addTab(String title, M_PhysicalDetector m_detector)
	{
		PanelConfigurationControllerPhysicalDetector panelDetector = new PanelConfigurationControllerPhysicalDetector(version, m_controllerConfiguration, m_detector);
		// The new panel starts with this panel's current editable state, and grants() in reload()
		// sets it again afterwards.
		panelDetector.editable(isEditable());
		flatTabbedPane.addTab(" " + title + " ", panelDetector);
	}

	private void initialise()
	{
		buttonAddStrategical = new FlatButton(Shared.getMessage("&Add strategical"));
		buttonAddStrategical.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAddStrategical.setPreferredSize(new Dimension(buttonAddStrategical.getStringWidth(), 0));
		buttonAddStrategical.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addDetector(new M_PhysicalDetectorStrategical(), m_controllerConfiguration.lstrategicalDetector);
			}
		});

		buttonAddTactical = new FlatButton(Shared.getMessage("Add &tactical"));
		buttonAddTactical.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAddTactical.setPreferredSize(new Dimension(buttonAddTactical.getStringWidth(), 0));
		buttonAddTactical.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addDetector(new M_PhysicalDetectorTactical(), m_controllerConfiguration.ltacticalDetector);
			}
		});

		buttonRemove = new FlatButton(Shared.getMessage("&Remove detector"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
		buttonRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeDetector();
			}
		});

		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if (panelSelected != null)
				{
					panelSelected.deselection();
				}

				panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

				if (panelSelected != null)
				{
					panelSelected.selection();
				}
			}
		});

		setLayout(new BorderLayout());

		add(flatTabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Gives the new detector the lowest number its kind does not use yet, keeps the list ordered by
	 * number and selects its tab.
	 */
	private <T extends M_PhysicalDetector> void addDetector(T m_detector, List<T> ldetector)
	{
		try
		{
			int index = 0;
			m_detector.number = 1;
			// The loop finds the first gap, assuming the list is sorted by number. Example: with
			// numbers 1, 2 and 4 it stops at position 2 with number 3, giving 1, 2, 3, 4; with 2
			// and 3 it stops at once with number 1.
			while (index < ldetector.size() && ldetector.get(index).number == m_detector.number)
			{
				index++;
				m_detector.number++;
			}
			// reload() also reruns grants(), so adding the 64th detector of a kind hides that
			// kind's add button.
			ldetector.add(index, m_detector);
			reload();
			// Strategical tabs come first, so a tactical detector's tab is after all of them.
			int tab = (m_detector instanceof M_PhysicalDetectorTactical) ? m_controllerConfiguration.lstrategicalDetector.size() + index : index;
			flatTabbedPane.setSelectedIndex(tab);
		}
		catch (Exception e) { }
	}

	public void removeDetector()
	{
		try
		{
			// This removes the detector behind the selected tab. If no tab is selected, the call
			// fails and the exception is swallowed, so nothing is removed.
			M_PhysicalDetector m_detector = ((PanelConfigurationControllerPhysicalDetector)panelSelected).getDetector();
			// The kind is not checked. The detector is removed from whichever list holds it, and
			// List.remove() on the other list finds nothing and changes nothing.
			m_controllerConfiguration.lstrategicalDetector.remove(m_detector);
			m_controllerConfiguration.ltacticalDetector.remove(m_detector);
			// reload() rebuilds the tabs and reruns grants(), which hides the remove button once
			// no tab is left.
			reload();
		}
		catch (Exception e) { }
	}

}
