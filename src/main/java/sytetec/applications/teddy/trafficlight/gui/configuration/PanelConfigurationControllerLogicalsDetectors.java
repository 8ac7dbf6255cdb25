/*
 * Lets the user edit a controller configuration's logical detectors, with one tab per entry of
 * llogicalDetector, each holding a PanelConfigurationControllerLogicalDetector. Add and remove
 * buttons are pushed into the root FlatWindow's menu when this panel is selected and taken out
 * when it is deselected. Both buttons change the model list, then reload() rebuilds every tab from
 * it. A change listener on the tab pane passes selection and deselection on to the current
 * detector tab, tracked in panelSelected.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_LogicalDetector;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationControllerLogicalsDetectors extends PanelGeneric
{

	private M_ControllerConfiguration m_controllerConfiguration = null;

	private FlatTabbedPane flatTabbedPane = null;
	private FlatButton buttonAdd = null;
	private FlatButton buttonRemove = null;

	/**
	 * Tab last told it is selected, or null when there are no tabs; kept so the tab being left can
	 * be deselected first.
	 */
	private PanelGeneric panelSelected = null;
	/**
	 * Held in a field so reload() can detach and reattach the same listener instance.
	 */
	private ChangeListener myChangeListener = null;

	public PanelConfigurationControllerLogicalsDetectors(M_ControllerConfiguration m_controllerConfiguration)
	{
		this.m_controllerConfiguration = m_controllerConfiguration;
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
			// Fails when the panel is not yet inside a FlatWindow; the exception is swallowed and
			// the nested tab is still notified.
			FlatWindow parent = (FlatWindow) SwingUtilities.getRoot(this);
			parent.addButtonSeparator();
			parent.addButtonMenu(new FlatButton[] { buttonAdd });
			parent.addButtonMenu(new FlatButton[] { buttonRemove });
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
			parent.removeComponentMenu(new Component[] { buttonAdd });
			parent.removeComponentMenu(new Component[] { buttonRemove });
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
			// Caps the list at 21 detectors: Add shows only while fewer than 21 exist, Remove only
			// when at least one exists, and both need edit mode.
			buttonAdd.setVisible(m_controllerConfiguration.llogicalDetector.size() < 21 && this.isEditable());
			buttonRemove.setVisible(m_controllerConfiguration.llogicalDetector.size() > 0 && this.isEditable());

			// Edit mode is passed down to every tab so the detector panels follow this one.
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
			// The listener is detached during the rebuild so that removing and re-adding tabs does
			// not select or deselect panels that are about to be discarded.
			flatTabbedPane.removeChangeListener(myChangeListener);
			flatTabbedPane.removeAll();

			Iterator<M_LogicalDetector> iterator = m_controllerConfiguration.llogicalDetector.iterator();
			while (iterator.hasNext())
			{
				M_LogicalDetector m_detector = iterator.next();
				PanelConfigurationControllerLogicalDetector panelConfigurationLogicalDetector = new PanelConfigurationControllerLogicalDetector(m_controllerConfiguration, m_detector);
				panelConfigurationLogicalDetector.editable(isEditable());
				flatTabbedPane.addTab(" " + m_detector.number + " ", panelConfigurationLogicalDetector);
			}
		}
		catch (Exception e) { }

		grants();

		// Assigned directly while the listener is off, so selection() is not called on this tab
		// here; with no detectors it becomes null.
		panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

		flatTabbedPane.addChangeListener(myChangeListener);

		revalidate();
		repaint();
	}

	private void initialise()
	{
		buttonAdd = new FlatButton(Shared.getMessage("&Add detector"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
		buttonAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addDetector();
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

	private void addDetector()
	{
		try
		{	
			m_controllerConfiguration.addLogicalDetector();
			reload();
			// The new detector is the last tab; selecting it fires the reattached listener, which
			// selects the new panel.
			flatTabbedPane.setSelectedIndex(m_controllerConfiguration.llogicalDetector.size()-1);
		}
		catch (Exception e) { }
	}

	public void removeDetector()
	{
		try
		{	
			// With no tab, panelSelected is null and getDetector throws; the catch leaves the
			// model unchanged.
			m_controllerConfiguration.removeLogicalDetector((((PanelConfigurationControllerLogicalDetector)panelSelected)).getDetector());
			reload();
		}
		catch (Exception e) { }
	}

}
