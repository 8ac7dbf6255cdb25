/*
 * Keeps a tabbed set of traffic light controller configurations, one tab per open configuration,
 * and drives them from an options popup (new, load, save as .teddy or .tbl, close) and an edit
 * toggle. New and load go through reload, which adds and selects a tab, and close removes the
 * current tab; both then call grants, which enables the buttons by whether any tab is open.
 * panelSelected tracks the shown tab: the tab change listener moves selection and deselection
 * between tabs, and this panel's own selection and deselection add or remove its buttons on the
 * host window and pass the call on to that tab. Save and close act on panelSelected.
 */
package sytetec.applications.teddy.trafficlight.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.configuration.PanelConfiguration;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatFileChooser;
import art.library.gui.flat.FlatPopupMenu;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TeddyConfigurationPanel extends PanelGeneric {

	/**
	 * Handed to every PanelConfiguration that reload creates; the constructor replaces this
	 * default.
	 */
	private int version = 2;

	private FlatWindow window = null;
	private List<PanelConfiguration> lPanelConfiguration = new ArrayList<PanelConfiguration>();

	private FlatTabbedPane flatTabbedPane = null;
	/**
	 * Tab currently shown, kept in step by the tab change listener, reload and initialise; save
	 * and close read it.
	 */
	private PanelGeneric panelSelected = null;

	/**
	 * Built anew on each click of the options button; each of the five action buttons hides it
	 * before acting.
	 */
	private FlatPopupMenu popupMenu = null;
	private FlatButton buttonOptions = null;
	private FlatButton buttonNew = null;
	private FlatButton buttonLoad = null;
	private FlatButton buttonSave = null;
	private FlatButton buttonSaveTBL = null;
	private FlatButton buttonRemove = null;
	private FlatToggleButton buttonEdit = null;

	/**
	 * Instantiates a new configuration panel.
	 *
	 * @param version the version
	 * @param window container of this panel
	 */
	public TeddyConfigurationPanel(int version, FlatWindow window) {
		this.version = version;
		this.window = window;
		// Builds the buttons and the tabbed pane, which grants, hasChanges and every action use,
		// so it must run before any of them.
		initialise();

	}

	/**
	 * Checks for changes.
	 *
	 * @return true, if successful
	 */
	public boolean hasChanges() {
		boolean result = false;
		// ORs the flag over every tab, so zero tabs gives false; once a tab reports true, the
		// short-circuit skips hasChanges on the tabs after it.
		for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
			// The cast holds because reload is the only place that adds tabs, and it always adds a
			// PanelConfiguration.
			PanelConfiguration panelConfiguration = (PanelConfiguration) flatTabbedPane.getComponentAt(i);
			result = result || panelConfiguration.hasChanges();
		}
		return result;
	}

	@Override
	public void editable(boolean value) {
		super.editable(value);
	}

	@Override
	public void selection() {
		try {
			// Errors from the host window are ignored so that the selected tab still receives its
			// selection call below.
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] { buttonOptions });
			window.addButtonSeparator();
			window.addButtonMenu(new FlatToggleButton[] { buttonEdit });
		} catch (Exception err) {
		}
		if (panelSelected != null) {
			panelSelected.selection();
		}
	}

	@Override
	public void deselection() {
		try {
			// Undoes what selection added, so switching away leaves no stray buttons on the window
			// menu.
			window.removeComponentMenu(new Component[] { buttonOptions });
			window.removeComponentMenu(new Component[] { buttonEdit });
		} catch (Exception err) {
		}
		if (panelSelected != null) {
			panelSelected.deselection();
		}
	}

	@Override
	public void grants() {
		buttonNew.setEnabled(true);
		buttonLoad.setEnabled(true);
		// Save, TBL, Close and Edit need an open tab; after the last tab is closed these four are
		// disabled while New and Load stay enabled.
		buttonSave.setEnabled(flatTabbedPane.getTabCount() > 0);
		buttonSaveTBL.setEnabled(flatTabbedPane.getTabCount() > 0);
		buttonRemove.setEnabled(flatTabbedPane.getTabCount() > 0);
		buttonEdit.setEnabled(flatTabbedPane.getTabCount() > 0);
	}

	/**
	 * Reload.
	 *
	 * @param name title of the new tab
	 * @param m_controllerConfiguration configuration of the controller
	 */
	private void reload(String name, M_ControllerConfiguration m_controllerConfiguration) {
		try {
			// If building the panel fails, no tab is added, yet the code after the catch still
			// refreshes the buttons and panelSelected.
			PanelConfiguration panelConfiguration = new PanelConfiguration(version, m_controllerConfiguration);
			lPanelConfiguration.add(panelConfiguration);
			flatTabbedPane.addTab(name, panelConfiguration);
			// Selecting the new tab fires the change listener, which deselects the previous tab
			// and selects this one.
			flatTabbedPane.setSelectedIndex(flatTabbedPane.getTabCount() - 1);
			// A new tab takes this panel's current edit state.
			panelConfiguration.editable(isEditable());
		} catch (Exception err) {
		}
		grants();
		// Read again from the pane so panelSelected matches it even when the tab could not be
		// added.
		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
		revalidate();
		repaint();
	}

	/**
	 * Initialise.
	 */
	private void initialise() {
		try {
			buttonOptions = new FlatButton(Shared.getMessage("File &options"));
			// : Buttons
			buttonNew = new FlatButton(Shared.getMessage("&New"));
			buttonNew.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/new-page-document.png"));
			// Preferred width is the text width; the options handler uses these widths to size the
			// popup.
			buttonNew.setPreferredSize(new Dimension(buttonNew.getStringWidth(), 0));
			buttonNew.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					popupMenu.setVisible(false);
					clear();
				}
			});
			buttonLoad = new FlatButton(Shared.getMessage("&Load"));
			buttonLoad.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/import-archive.png"));
			buttonLoad.setPreferredSize(new Dimension(buttonLoad.getStringWidth(), 0));
			buttonLoad.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					popupMenu.setVisible(false);
					load();
				}
			});
			buttonSave = new FlatButton(Shared.getMessage("&Save"));
			buttonSave.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/export-archive.png"));
			buttonSave.setPreferredSize(new Dimension(buttonSave.getStringWidth(), 0));
			buttonSave.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					popupMenu.setVisible(false);
					save(false);
				}
			});
			buttonSaveTBL = new FlatButton(Shared.getMessage("&TBL"));
			buttonSaveTBL.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/export-archive.png"));
			buttonSaveTBL.setPreferredSize(new Dimension(buttonSaveTBL.getStringWidth(), 0));
			buttonSaveTBL.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					popupMenu.setVisible(false);
					save(true);
				}
			});
			buttonRemove = new FlatButton(Shared.getMessage("&Close"));
			buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/forbidden-mark.png"));
			buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
			buttonRemove.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					popupMenu.setVisible(false);
					close();
				}
			});
			buttonOptions.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/menu.png"));
			buttonOptions.setPreferredSize(new Dimension(buttonOptions.getStringWidth(), 0));
			buttonOptions.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					// The popup is rebuilt on every click, holding the five action buttons in a
					// one-column grid.
					popupMenu = new FlatPopupMenu();
					popupMenu.setLayout(new GridLayout(5, 1));
					popupMenu.add(buttonNew);
					popupMenu.add(buttonLoad);
					popupMenu.add(buttonSave);
					popupMenu.add(buttonSaveTBL);
					popupMenu.add(buttonRemove);
					int width = 0;
					width = Math.max(width, (int) buttonNew.getPreferredSize().getWidth());
					width = Math.max(width, (int) buttonLoad.getPreferredSize().getWidth());
					width = Math.max(width, (int) buttonSave.getPreferredSize().getWidth());
					width = Math.max(width, (int) buttonSaveTBL.getPreferredSize().getWidth());
					width = Math.max(width, (int) buttonRemove.getPreferredSize().getWidth());
					// Popup width is the widest button plus 36; for example, a widest button of
					// 120 gives a popup 156 wide and 240 high, 48 per row over the five rows.
					width += 36;
					popupMenu.setPreferredSize(new Dimension(width, 240));
					// Shows over the root window of this panel, looked up at click time rather
					// than taken from the field.
					FlatWindow window = (FlatWindow) SwingUtilities.getRoot(TeddyConfigurationPanel.this);
					Point p = SwingUtilities.convertPoint(buttonOptions, 0, buttonOptions.getY(), window);
					// Shifted down by the button's height so the popup opens below the options
					// button.
					popupMenu.show(window, p.x, p.y + buttonOptions.getHeight());
				}
			});
			buttonEdit = new FlatToggleButton(Shared.getMessage("&Edit"));
			buttonEdit.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/edit45.png"));
			buttonEdit.setPreferredSize(new Dimension(buttonEdit.getStringWidth(), 0));
			buttonEdit.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					// Every open tab takes the new edit state; a tab added later takes this
					// panel's state in reload.
					for (int i = 0; i < flatTabbedPane.getTabCount(); i++) {
						editable(buttonEdit.isSelected());
						((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(isEditable());
					}
				}
			});
			flatTabbedPane = new FlatTabbedPane();
			// Users cannot rename tabs; only load and save set titles.
			flatTabbedPane.allowTitleChange(false);
			flatTabbedPane.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// The old tab is deselected before the new one is selected.
					if (panelSelected != null) {
						panelSelected.deselection();
					}
					panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
					if (panelSelected != null) {
						panelSelected.selection();
					}
				}
			});
			// : Added
			setLayout(new BorderLayout());
			add(flatTabbedPane, BorderLayout.CENTER);

		} catch (Exception err) {
		}
		// At start there are no tabs, so panelSelected is null and grants disables the four
		// buttons that need a tab.
		panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
		grants();
	}

	/**
	 * Option: Clear.
	 */
	private void clear() {
		// Adds a new tab with an empty configuration; tabs already open are left as they are.
		M_ControllerConfiguration m_controllerConfiguration = new M_ControllerConfiguration();
		reload(Shared.getMessage("New configuration"), m_controllerConfiguration);
	}

	/**
	 * Option: Load.
	 */
	private void load() {
		try {
			// Starts in the working directory, or "." when the property is unset.
			FlatFileChooser filechooser = new FlatFileChooser(System.getProperty("user.dir", "."));
			filechooser.setDialogTitle(Shared.getMessage("Open file"));
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Both extensions are offered, and both go through the same M_ControllerReader.load
			// call.
			FileNameExtensionFilter filter = new FileNameExtensionFilter("TEDDY and TBL files", "teddy", "tbl");
			filechooser.addChoosableFileFilter(filter);
			filechooser.setFileFilter(filter);
			int returnValue = filechooser.showDialog(window, Shared.getMessage("Open file"));
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				try {
					File file = filechooser.getSelectedFile();
					// Any failure reading the file reaches the error dialog in the catch below.
					M_ControllerConfiguration m_controllerConfiguration = M_ControllerReader.load(file);
					String filename = file.getName();
					try {
						// Tab title is the name without its extension, e.g. "junction.tbl" becomes
						// "junction"; a name with no dot makes lastIndexOf return -1, substring
						// throws, and the full name is kept.
						filename = filename.substring(0, filename.lastIndexOf("."));
					} catch (Exception err) {
					}
					reload(filename, m_controllerConfiguration);
				} catch (Exception err) {
					// : May be file is corrupted
					FlatDialog.showDialog(window, Shared.getMessage("Error"), Shared.getMessage("Invalid or wrong file"), true, (byte) 0);
				}
			}
		} catch (Exception err) {
		}
	}

	/**
	 * Option: Save.
	 */
	private void save(boolean tbl) {
		try {
			FlatFileChooser filechooser = new FlatFileChooser(System.getProperty("user.dir", "."));
			filechooser.setDialogTitle(Shared.getMessage("Save file"));
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The .teddy filter is the default; a TBL save replaces it.
			FileNameExtensionFilter filter = new FileNameExtensionFilter("TEDDY files", "teddy");
			if (tbl) {
				filter = new FileNameExtensionFilter("TBL files", "tbl");
			}
			filechooser.addChoosableFileFilter(filter);
			filechooser.setFileFilter(filter);
			int returnValue = filechooser.showDialog(window, Shared.getMessage("Save file"));
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				if (tbl) {
					// : Writing TBL
					try {
						File file = filechooser.getSelectedFile();
						String filename = file.getName();
						// The extension is added only when ".tbl" appears nowhere in the name:
						// "plan" becomes "plan.tbl", while "plan.tbl.bak" is left unchanged.
						if (filename.indexOf(".tbl") < 0) {
							filename += ".tbl";
						}
						// Rebuilt in the chosen directory so that the adjusted name is the one
						// written.
						file = new File(file.getParentFile().getAbsolutePath() + "/" + filename);
						// : Checking if file already exists
						if (file.exists()) {
							int answer = FlatDialog.showDialog(window,
									Shared.getMessage("Warning"), Shared.getMessage("Filename already exists.Do yo want to replace it?"), true,
									(byte) 1);
							// Any answer other than approval cancels without writing.
							if (answer != JFileChooser.APPROVE_OPTION) {
								return;
							}
						}
						PanelConfiguration panelConfiguration = (PanelConfiguration) panelSelected;
						M_ControllerConfiguration controllerConfiguration = panelConfiguration.getConfiguration();
						// The configuration's TBL bytes are written unchanged to the file.
						byte[] filecontent = controllerConfiguration.getTblInformation();
						// The stream is closed even when the write fails.
						try (FileOutputStream fos = new FileOutputStream(file)) {
							fos.write(filecontent);
						}
						// : Changing title
						flatTabbedPane.setTitleAt(flatTabbedPane.getSelectedIndex(), filename.replace(".tbl", ""));
						// : Save
						panelConfiguration.save();
					} catch (Exception err) {
						err.printStackTrace();
						FlatDialog.showDialog(window, Shared.getMessage("Error"), Shared.getMessage("Error saving file"), true, (byte) 0);
					}
				} else {
					// : Saving TEDDY
					try {
						File file = filechooser.getSelectedFile();
						String filename = file.getName();
						// Same naming rule as the TBL branch, with ".teddy" in place of ".tbl".
						if (filename.indexOf(".teddy") < 0) {
							filename += ".teddy";
						}
						file = new File(file.getParentFile().getAbsolutePath() + "/" + filename);
						// : Checking if file already exists
						if (file.exists()) {
							int answer = FlatDialog.showDialog(window,
									Shared.getMessage("Warning"), Shared.getMessage("Filename already exists.Do yo want to replace it?"), true,
									(byte) 1);
							if (answer != JFileChooser.APPROVE_OPTION) {
								return;
							}
						}
						PanelConfiguration panelConfiguration = (PanelConfiguration) panelSelected;
						// The tab's configuration is passed through M_ControllerReader.load before
						// it is serialized to the file.
						M_ControllerConfiguration configuration = M_ControllerReader.load(panelConfiguration.getConfiguration());
						Serialization.serialize(configuration, file);
						// : Changing title
						flatTabbedPane.setTitleAt(flatTabbedPane.getSelectedIndex(), filename.replace(".teddy", ""));
						// : Save
						panelConfiguration.save();
					} catch (Exception err) {
						err.printStackTrace();
						FlatDialog.showDialog(window, Shared.getMessage("Error"), Shared.getMessage("Error saving file"), true, (byte) 0);
					}
				}
			}
		} catch (Exception err) {
		}
	}

	/**
	 * Option: Close.
	 */
	private void close() {
		try {
			// Close acts on the shown tab and asks for confirmation first when it has unsaved
			// changes.
			PanelConfiguration panelConfiguration = (PanelConfiguration) panelSelected;
			if (panelConfiguration.hasChanges()) {
				int answer = FlatDialog.showDialog(window,
						Shared.getMessage("Warning"), Shared.getMessage("There are pending changes. Dou you really want to close?"), true,
						(byte) 1);
				if (answer != JFileChooser.APPROVE_OPTION) {
					return;
				}
			}
			// Removing the tab fires the change listener, which moves selection to whichever tab
			// the pane now shows.
			flatTabbedPane.remove(panelConfiguration);
		} catch (Exception err) {
		}
		// Runs even when the user cancels, so the button states always match the tab count.
		grants();
	}

}
