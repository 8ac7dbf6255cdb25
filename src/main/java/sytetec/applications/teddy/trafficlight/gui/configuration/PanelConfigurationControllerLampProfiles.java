/*
 * Lists every lamp profile of a controller configuration as one tab each, holding a
 * PanelConfigurationControllerLampProfile. While this panel is selected, it also offers add and
 * remove buttons in the surrounding window's button menu. Any change to the list goes to the
 * configuration model first; reload then throws away all tabs and rebuilds them from the model's
 * llampProfiles. panelSelected tracks the tab in front so selection and deselection can be passed
 * down to it, and grants decides which buttons are visible.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_LampProfile;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigurationControllerLampProfiles extends PanelGeneric
{
	private M_ControllerConfiguration	m_controllerConfiguration	= null;

	private FlatTabbedPane flatTabbedPane		= null;
	private FlatButton buttonAdd				= null;
	private FlatButton buttonRemove				= null;

	private PanelGeneric panelSelected			= null;

	/**
	 * Kept so reload can detach and later reattach this very same listener instance around the
	 * rebuild.
	 */
	private ChangeListener myChangeListener		= null;

	public PanelConfigurationControllerLampProfiles(M_ControllerConfiguration m_controllerConfiguration)
	{
		this.m_controllerConfiguration = m_controllerConfiguration;

		this.initialise();
		this.reload();
	}

	public void editable(boolean value)
	{
		super.editable(value);
		grants();
		// Rebuilds the tabs after the state change, so every profile panel is created anew with
		// the new editable flag.
		reload();
	}
	
	public void selection()
	{
		try
		{
			// The root is cast to FlatWindow. Outside such a window the cast throws, the exception
			// is swallowed and no buttons are added, but the selected profile panel is still
			// notified below.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[]{buttonAdd});
			window.addButtonMenu(new FlatButton[]{buttonRemove});
		}
		catch(Exception e){}
		
		if(panelSelected!=null)
			panelSelected.selection();
	}
	
	public void deselection()
	{
		try
		{
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
			// Removes the same button instances that selection added, so the window menu is left
			// as it was before this panel was selected.
			window.removeComponentMenu(new Component[]{buttonAdd});
			window.removeComponentMenu(new Component[]{buttonRemove});
		}
		catch(Exception e){}
		
		if(panelSelected!=null)
			panelSelected.deselection();
	}

	public void grants()
	{
		try
		{
			// At most 16 lamp profiles can be added
			buttonAdd.setVisible((m_controllerConfiguration.llampProfiles.size()<16) && isEditable());
			// Remove is offered only when there is at least one profile, and both buttons stay
			// hidden while the panel is read-only. For example, with 16 profiles in edit mode only
			// Remove shows.
			buttonRemove.setVisible((m_controllerConfiguration.llampProfiles.size()>0) && isEditable());
			for(int i=0;i<flatTabbedPane.getTabCount();i++)
				((PanelGeneric)flatTabbedPane.getComponentAt(i)).editable(isEditable());
		}
		catch(Exception e){}
	}

	private void reload()
	{
		try
		{
			// Detaching the listener first keeps removeAll and the addTab calls from firing
			// stateChanged. Otherwise selection and deselection would be called on panels that are
			// about to be discarded.
			this.flatTabbedPane.removeChangeListener(this.myChangeListener);
			this.flatTabbedPane.removeAll();

			for(M_LampProfile m_lamp_profile:m_controllerConfiguration.llampProfiles)
			{
				PanelConfigurationControllerLampProfile panelConfigurationLampProfile = new PanelConfigurationControllerLampProfile(m_controllerConfiguration,m_lamp_profile);
				panelConfigurationLampProfile.editable(isEditable());
				this.flatTabbedPane.addTab(" "+m_lamp_profile.number+" ",panelConfigurationLampProfile);
			}
		}
		catch(Exception e){}
		this.grants();
		
		// After the rebuild this is whichever tab the pane has selected, or null when the
		// configuration has no profiles.
		panelSelected = (PanelGeneric)this.flatTabbedPane.getSelectedComponent();
		this.flatTabbedPane.addChangeListener(this.myChangeListener);
		
		this.revalidate();
		this.repaint();
	}
	
	private void initialise()
	{
		buttonAdd = new FlatButton(Shared.getMessage("&Add lamp profile"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(),0));
		buttonAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addLampProfile();
			}
		});
		
		buttonRemove = new FlatButton(Shared.getMessage("&Remove lamp profile"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(),0));
		buttonRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeLampProfile();
			}
		});
		
		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addChangeListener(this.myChangeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if(panelSelected!=null)
					panelSelected.deselection();
				
				panelSelected = (PanelGeneric)flatTabbedPane.getSelectedComponent();

				if(panelSelected!=null)
					panelSelected.selection();
			}
		});

		this.setLayout(new BorderLayout());
		this.add(flatTabbedPane,BorderLayout.CENTER);
		
	}

	private void addLampProfile()
	{
		// The model creates the new profile. reload then shows it as a new tab, and its grants
		// call hides Add once the count reaches 16.
		m_controllerConfiguration.addLampProfile();
		this.reload();
	}
	
	public void removeLampProfile()
	{
		try
		{
			// panelSelected is only ever set to components of the pane, and reload adds only
			// profile panels there, so the cast yields the profile shown in the front tab.
			m_controllerConfiguration.removeLampProfile(((PanelConfigurationControllerLampProfile)panelSelected).getLampProfile());
			this.reload();
		}
		catch(Exception e){}
	}

}
