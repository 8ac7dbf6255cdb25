/*
 * Builds the tabbed content of one controller's status window, with every tab panel created from
 * the same window or, for the real-time tab, from its controller. The change listener calls
 * deselection on the old tab and selection on the new one, keeping panelSelected as the tab that
 * owns the tool bar buttons. panelSelected starts as the connection tab, so selection() has a
 * target before any tab change. timer() forwards each tick to all four tabs whether shown or not.
 */
package sytetec.applications.teddy.trafficlight.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.connection.PanelConnection;
import sytetec.applications.teddy.trafficlight.gui.realtime.PanelRealtimeController;
import sytetec.applications.teddy.trafficlight.gui.status.PanelStatus;
import sytetec.applications.teddy.trafficlight.gui.status.PanelStatusConfiguration;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Content of the status window: connection, status, real time and configuration tabs. Only the
 * selected tab has its buttons in the window tool bar; every tab gets the window's timer.
 */
public class TeddyStatusPanel extends PanelGeneric {

	// VARIABLES
	private int version = 2;

	private TeddyStatusWindow window = null;

	private PanelConnection panelConnection = null;
	private PanelStatus panelStatus = null;
	private PanelRealtimeController panelRealtimeController = null;
	private PanelStatusConfiguration panelStatusConfiguration = null;
	private PanelGeneric panelSelected = null;

	private FlatTabbedPane flatTabbedPane = null;

	/**
	 * version and window are stored before initialise(), which hands them to the tab panels.
	 */
	public TeddyStatusPanel(int version, TeddyStatusWindow window) {
		super();
		this.version = version;
		this.window = window;

		initialise();
	}

	/**
	 * The null check covers a tab change that leaves no component selected.
	 */
	public void selection() {
		if (panelSelected != null) {
			panelSelected.selection();
		}
	}

	public void deselection() {
		if (panelSelected != null) {
			panelSelected.deselection();
		}
	}

	@Override
	public void timer() {
		// All four panels must exist, which the constructor guarantees by calling initialise.
		panelConnection.timer();
		panelStatus.timer();
		panelRealtimeController.timer();
		panelStatusConfiguration.timer();
	}

	public void reload() {
		// Only the inherited grants() is rerun; the tabs themselves are not rebuilt.
		grants();
	}

	private void initialise() {
		// Instanciamos los paneles externos
		panelConnection = new PanelConnection(window);
		panelStatus = new PanelStatus(window);
		// Only this tab takes the window's controller instead of the window.
		panelRealtimeController = new PanelRealtimeController(window.getController());
		panelStatusConfiguration = new PanelStatusConfiguration(version, window);

		flatTabbedPane = new FlatTabbedPane();
		flatTabbedPane.allowTitleChange(false);
		flatTabbedPane.addTab(Shared.getMessage("Connection"), panelConnection);
		flatTabbedPane.addTab(Shared.getMessage("Status"), panelStatus);
		flatTabbedPane.addTab(Shared.getMessage("Real time"), panelRealtimeController);
		flatTabbedPane.addTab(Shared.getMessage("Configuration"), panelStatusConfiguration);
		// The old tab removes its tool bar buttons before the new one adds its own.
		flatTabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				deselection();
				// Every tab added above must be a PanelGeneric for this cast to succeed.
				panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
				selection();
			}
		});

		FlatPanel panel1 = new FlatPanel();
		panel1.setLayout(new BorderLayout());
		// Leaves 10 px above the tabs and 5 px on the other sides.
		panel1.setBorder(new EmptyBorder(10, 5, 5, 5));
		panel1.add(flatTabbedPane, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel1, BorderLayout.CENTER);

		// Predeterminado
		panelSelected = panelConnection;
	}
}
