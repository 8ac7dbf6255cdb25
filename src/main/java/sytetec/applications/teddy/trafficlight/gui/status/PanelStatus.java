/*
 * Shows a traffic light controller's status in four tabs (process, errors, configuration text,
 * logger) and adds a "Get status" button to the window toolbar. The panel's selection and
 * deselection add and remove that button on the root FlatWindow, then pass the call on to
 * whichever tab is current. The timer tick is passed to every tab. Pressing the button starts a
 * Loader thread that shows a progress bar and reads the status over SSH through Configurador.
 * MyProgressListener feeds that read's progress into the bar, and afterwards the configuration
 * text tab is reloaded.
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelStatus extends PanelGeneric {

	private TeddyStatusWindow window					= null;
	private PanelStatusProcess panelStatusProcess 		= null;
	private PanelStatusConfigurationText panelStatusConfigurationText	= null;
	private PanelStatusLogger panelStatusLogger 		= null;
	private PanelStatusErrors panelStatusErrors 		= null;
	
	@Override
	public void editable(boolean value) {
		super.editable(value);
	}

	private FlatTabbedPane flatTabbedPane = null;
	private FlatPanel panelContent = null;
	/**
	 * Tab that receives the forwarded selection and deselection calls; set to the process tab at
	 * the end of initialise and updated by the tab change listener.
	 */
	private PanelGeneric panelSelected = null;
	
	private FlatButton buttonReload = null;
	
	private FlatProgressBar progressBar;
	private MyProgressListener progresListener = null;
	private FlatPanel panelProgress = null;
	
	private FlatTableInput tableProgress = null;

	public PanelStatus(TeddyStatusWindow window) {
		this.window = window;
		initialise();		
	}

	@Override
	public void selection() {
		
		try {
			
			// Any failure here, such as the panel not yet sitting inside a FlatWindow, is
			// swallowed so that the selected tab is still notified below.
			FlatWindow window = ( FlatWindow ) SwingUtilities.getRoot( this );				
			
			window.addButtonSeparator();
			window.addButtonMenu( new FlatButton [] { buttonReload } );
							
		}catch(Exception e) {}
		
		if( panelSelected != null ) {
			panelSelected.selection();
		}
		
	}
	
	@Override
	public void deselection() {

		try {	
			
			FlatWindow window = ( FlatWindow ) SwingUtilities.getRoot( this );		
		
			window.removeComponentMenu( new Component [] { buttonReload} );		

		}catch(Exception e) {}
		
		if( panelSelected != null ) {
			panelSelected.deselection();
		}

	}
	
	@Override
	public void grants() {		
	}
	
	@Override
	public void timer() {
		// Each tab is checked for null so a timer tick that arrives before initialise has built
		// the tabs does nothing.
		if( panelStatusProcess != null ) panelStatusProcess.timer();
		if( panelStatusConfigurationText != null ) panelStatusConfigurationText.timer();
		if( panelStatusErrors != null ) panelStatusErrors.timer();
		if( panelStatusLogger != null ) panelStatusLogger.timer();
	}
	
	private void initialise() {
	
		progresListener = new MyProgressListener();
				
		panelStatusProcess = new PanelStatusProcess( window );
		panelStatusConfigurationText = new PanelStatusConfigurationText( window );
		panelStatusErrors = new PanelStatusErrors( window );
		panelStatusLogger = new PanelStatusLogger( window );
		
		buttonReload = new FlatButton( Shared.getMessage("&Get status") );		
		buttonReload.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/cloud-download.png" ) );
		buttonReload.revalidate();
		buttonReload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				reload();
			}
		});		
		
		flatTabbedPane = new FlatTabbedPane();
		
		flatTabbedPane.addTab( Shared.getMessage("Process"), panelStatusProcess );
		flatTabbedPane.addTab( Shared.getMessage("Errors"), panelStatusErrors );
		flatTabbedPane.addTab( Shared.getMessage("Configuration"), panelStatusConfigurationText );
		flatTabbedPane.addTab( Shared.getMessage("Logger"), panelStatusLogger );
		flatTabbedPane.allowTitleChange( false );
		
		flatTabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {				
				// The order matters: deselection runs while panelSelected still points at the old
				// tab so its toolbar items are removed, then the new tab is stored, and selection
				// adds the new tab's items.
				deselection();				
				panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();				
				selection();
			}
		});
		
		panelContent = new FlatPanel();
		panelContent.setLayout( new BorderLayout() );
		panelContent.add( flatTabbedPane , BorderLayout.CENTER);
		
		panelProgress = new FlatPanel();
		
		progressBar = new FlatProgressBar();
		// The bar runs from 0 to 100, matching the float percentage that MyProgressListener
		// truncates into it.
		progressBar.setMinimum( 0 );
		progressBar.setMaximum( 100 );
		progressBar.setValue( 0 );
		progressBar.setStringPainted( true );
		
		tableProgress = new FlatTableInput( 0 );
		tableProgress.addComponent(Shared.getMessage("Progress"), progressBar , 22 );
		
		panelProgress.setLayout( new BorderLayout() );
		panelProgress.add( tableProgress.getScrollPane() , BorderLayout.CENTER);
		
		this.setBorder( new EmptyBorder( 5, 5, 5, 5) );
		this.setLayout( new  BorderLayout() );
		this.add( flatTabbedPane, BorderLayout.CENTER );
		this.add( panelProgress, BorderLayout.SOUTH );
		
		// Hidden until a Loader run shows it for the length of a status read.
		panelProgress.setVisible( false );
		
		panelSelected = panelStatusProcess;
		
	}
	
	private void reload() {			
		// The SSH read runs on its own thread so the calling thread is not blocked while the
		// controller answers.
		new Loader().start();		
	}

	
	/**
	 * Runs the status read on its own thread. The reload button is disabled for the whole read and
	 * re-enabled afterwards even when statusInformation throws, because that exception is caught
	 * and shown in an error dialog.
	 */
	private class Loader extends Thread {
		@Override
		public void run() {
			
			panelProgress.setVisible( true );
			
			buttonReload.setEnabled( false );
						
			try {
				// The host comes from the controller's device information, the port from the
				// shared SSH setting, and progress updates go to the listener that drives the bar.
				Configurador.statusInformation(window.getController() , window.getController().getDeviceInformation().address , Shared.configuration.portSSH , progresListener );
			}catch(Exception e) {
				FlatDialog.showDialog( window, Shared.getMessage("Error"), e.getMessage(), true, (byte) 3 );
			}
			
			// Runs whether or not the read failed, so the configuration text tab always shows
			// whatever is now available.
			panelStatusConfigurationText.reload();			
			panelProgress.setVisible( false );
			
			buttonReload.setEnabled( true );
			
			// Re-running selection adds the reload button back to the toolbar and refreshes the
			// current tab.
			selection();
			
		}
	}

	private class MyProgressListener extends ProgressListener {
		@Override
		public void progress(String message, float value) {
			// The float is truncated, not rounded, so a progress of 42.7 shows as 42.
			progressBar.setValue( (int) value);
			progressBar.repaint();
		}		
	}
	
}
