/*
 * Shows the status of a process read over SSH: version, thread count and times, ten memory
 * figures, a configuration text and four logs (alarms, historical, temperatures, power) in tabs.
 * Reload starts a Loader thread, which calls Configurador.getStatusETD with the panel's address,
 * the configured SSH port and the shared MyProgressListener. The Loader then fills the widgets on
 * the event thread. While the fetch runs, progress reports move a bar in a row at the bottom of
 * the panel. When the Loader ends, whether it succeeded or failed, it hides that row and enables
 * Reload again. selection() and deselection() put the three buttons into the enclosing
 * FlatWindow's menu and take them out again.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficcounter.types.StatusProcessETD;
import sytetec.applications.teddy.trafficlight.gui.components.PanelTexto;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTitle;
import art.library.gui.flat.FlatWindow;
import art.library.gui.flat.table.FlatTable;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;

/**
 * Panel para mostrar el estado del proceso del contador
 */
public class TeddyTrafficCounterPanelProcess extends PanelGeneric {

	private FlatPanel panel4 = null;
	private FlatTableInput table1 = null;
	private FlatTableInput table2 = null;
	private FlatProgressBar progressBar;
	/**
	 * One listener is shared by every Loader. It is created in initialise(), before Reload exists,
	 * so no load can start without it.
	 */
	private MyProgressListener progressListener = null;
	private PanelTexto panelTexto = null;
	private FlatButton buttonReload = null;
	private FlatButton buttonCopy = null;
	private FlatButton buttonTrash = null;
	/**
	 * Address passed to getStatusETD on each reload.
	 */
	private String direccion = null;
	private FlatTable table3 = null;
	private FlatTable table4 = null;
	private FlatTable table5 = null;
	private FlatTable table6 = null;

	
	public TeddyTrafficCounterPanelProcess( String direccion ) {
		super(  );
		this.direccion = direccion;
		initialise();
	}
	
	
	@Override
	public void editable( boolean editable ) {
		super.editable( editable );
		grants();
	}
	
	
	@Override
	public void selection() {
		try {
			// A root that is missing or not a FlatWindow makes the cast fail; the exception is
			// swallowed and no buttons are added.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot( this );
			window.addButtonSeparator();
			window.addButtonMenu( new FlatButton[] { buttonReload } );
			window.addButtonSeparator();
			window.addButtonMenu( new FlatButton[] { buttonCopy } );
			window.addButtonMenu( new FlatButton[] { buttonTrash } );
		}
		catch ( Exception exception ) {
		}
	}
	
	
	@Override
	public void deselection() {
		try {
			// Mirrors selection(), taking the same three buttons back out; failures are ignored
			// the same way.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot( this );
			window.removeComponentMenu( new Component[] { buttonReload } );
			window.removeComponentMenu( new Component[] { buttonCopy } );
			window.removeComponentMenu( new Component[] { buttonTrash } );
		}
		catch ( Exception exception ) {
		}
	}
	
	
	private void initialise() {
		
		progressListener = new MyProgressListener();
		
		buttonReload = new FlatButton( Shared.getMessage( "&Reload" ) );
		buttonReload.setIcon( Resources.getResourceURL( "data/sytetec.applications.teddy/icons/24x24/arrows.png" ) ); //$NON-NLS-1$
		buttonReload.revalidate();
		buttonReload.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent evt ) {
				// The progress row is shown and Reload is disabled here, on the event thread,
				// before the load starts, so a second click cannot start another load while this
				// one runs. Values are blanked first, so old data is never left beside new data.
				// Each load runs on a new thread, so the SSH fetch does not block the event thread.
				panel4.setVisible( true );
				buttonReload.setEnabled( false );
				clear();
				new Loader().start();
			}
		} );
		
		buttonCopy  = new FlatButton( Shared.getMessage( "&Copy" ) );
		buttonCopy.setIcon(  Resources.getResourceURL( "data/sytetec.applications.teddy/icons/24x24/copy.png" ));
		buttonCopy.setPreferredSize( new Dimension( buttonCopy.getStringWidth(), 0 ) );
		buttonCopy.setPreferredSize( new Dimension( buttonCopy.getStringWidth(), 0 ) );
		buttonCopy.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent evt ) {
				copyToClipboard();
			}
		} );
		
		buttonTrash  = new FlatButton( Shared.getMessage( "Clea&r window" ) );
		buttonTrash.setIcon(  Resources.getResourceURL( "data/sytetec.applications.teddy/icons/24x24/clear.png" ));
		buttonTrash.setPreferredSize( new Dimension( buttonTrash.getStringWidth(), 0 ) );
		buttonTrash.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent evt ) {
				trash();
			}
		} );
		
		FlatPanel panel1 = new FlatPanel();
		FlatPanel panel2 = new FlatPanel();
		// Rows are named by their translated labels, and setValue in clear() and in the Loader
		// finds them by the same Shared.getMessage strings, so a label changed here must be
		// changed in both places.
		table1 = new FlatTableInput( 150 );
		table1.addTitle( Shared.getMessage( "General" ), 24 );
		table1.addTextField( Shared.getMessage( "Version" ), 22 );
		table1.addTextField( Shared.getMessage( "Threads" ), 22 );
		table1.addTextField( Shared.getMessage( "Execution time" ), 22 );
		table1.addTextField( Shared.getMessage( "CPU Time" ), 22 );
		table1.addTitle( Shared.getMessage( "Memory" ), 24 );
		table1.addTextField( Shared.getMessage( "VmPeak" ), 22 );
		table1.addTextField( Shared.getMessage( "VmSize" ), 22 );
		table1.addTextField( Shared.getMessage( "VmLck" ), 22 );
		table1.addTextField( Shared.getMessage( "VmHWM" ), 22 );
		table1.addTextField( Shared.getMessage( "VmRSS" ), 22 );
		table1.addTextField( Shared.getMessage( "VmData" ), 22 );
		table1.addTextField( Shared.getMessage( "VmStk" ), 22 );
		table1.addTextField( Shared.getMessage( "VmExe" ), 22 );
		table1.addTextField( Shared.getMessage( "VmLib" ), 22 );
		table1.addTextField( Shared.getMessage( "VmPTE" ), 22 );
		// The ten memory rows carry a KB unit label; the Loader formats the raw status values with
		// no unit conversion.
		table1.setMeasurementUnits( Shared.getMessage( "VmPeak" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmSize" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmLck" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmHWM" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmRSS" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmData" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmStk" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmExe" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmLib" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setMeasurementUnits( Shared.getMessage( "VmPTE" ), Shared.getMessage( "KB" ), 50, 0 );
		table1.setEditable( false );
		table1.revalidate();
		
		panel2.setLayout( new java.awt.BorderLayout() );
		panel2.setRaisedBorder( 0, 0, 0, 1 );
		panel2.add( table1.getScrollPane(), java.awt.BorderLayout.CENTER );
		panel2.setPreferredSize( new Dimension( 384, 0 ) );
		
		FlatTabbedPane flatTabbedPane = new FlatTabbedPane();
		FlatPanel panel3 = new FlatPanel();
		
		panelTexto = new PanelTexto();
		
		panel1.setLayout( new java.awt.BorderLayout() );
		// A Swing component has only one parent, so adding panelTexto to panel3 below moves it out
		// of panel1; it ends up under the Configuration tab.
		panel1.add( panelTexto, java.awt.BorderLayout.CENTER );
		
		panel3.setLayout( new java.awt.BorderLayout() );
		panel3.add( new FlatTitle( Shared.getMessage( "Configuration" ), 24 ), java.awt.BorderLayout.NORTH );
		panel3.add( panelTexto, java.awt.BorderLayout.CENTER );
		
		// Alarms tab, filled from status.lErrors. Each of the four log tables gets its columns, is
		// initialised, is sorted on the column whose title is the same translated Date text with
		// sortAscendent false, so newest entries come first, and is made read-only.
		table3 = new FlatTable( "table.log.error" );
		
		table3.tableData.addTableColumn( TableDataColumn.newTableDataColumnDateTime( Shared.getMessage( "Date" ), "timestamp", 0.15f, false, true, 2 ) );
		table3.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Severity" ), "severity", 0.125f, false, true, 0 ) );
		table3.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Code" ), "code", 0.10f, false, true, 2 ) );
		table3.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Description" ), "description", 0.60f, false, true, 2 ) );
		table3.initialise();
		table3.tableData.properties.sortNameColumn = Shared.getMessage( "Date" );
		table3.tableData.properties.sortAscendent = false;
		table3.setMinimumSize( new Dimension( 0, 0 ) );
		table3.setEditable( false );
		table3.allowEditing( false );

		// Historical tab, filled from status.lLogErrors, with the same four columns as the alarms
		// table.
		table4 = new FlatTable( "table.log.historical" );
		
		table4.tableData.addTableColumn( TableDataColumn.newTableDataColumnDateTime( Shared.getMessage( "Date" ), "timestamp", 0.15f, false, true, 2 ) );
		table4.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Severity" ), "severity", 0.125f, false, true, 0 ) );
		table4.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Code" ), "code", 0.10f, false, true, 2 ) );
		table4.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Description" ), "description", 0.60f, false, true, 2 ) );
		table4.initialise();
		table4.tableData.properties.sortNameColumn = Shared.getMessage( "Date" );
		table4.tableData.properties.sortAscendent = false;
		table4.setMinimumSize( new Dimension( 0, 0 ) );
		table4.setEditable( false );
		table4.allowEditing( false );
		
		// Temperatures tab, with date and description only; filled from status.lLogTemperatures.
		table5 = new FlatTable( "table.log.temperatures" );
		
		table5.tableData.addTableColumn( TableDataColumn.newTableDataColumnDateTime( Shared.getMessage( "Date" ), "timestamp", 0.25f, false, true, 2 ) );
		table5.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Description" ), "description", 0.75f, false, true, 2 ) );
		table5.initialise();
		table5.tableData.properties.sortNameColumn = Shared.getMessage( "Date" );
		table5.tableData.properties.sortAscendent = false;
		table5.setMinimumSize( new Dimension( 0, 0 ) );
		table5.setEditable( false );
		table5.allowEditing( false );
		
		// Power tab, laid out like the temperatures table; filled from status.lLogMains.
		table6 = new FlatTable( "table.log.mains" );
		
		table6.tableData.addTableColumn( TableDataColumn.newTableDataColumnDateTime( Shared.getMessage( "Date" ), "timestamp", 0.25f, false, true, 2 ) );
		table6.tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Shared.getMessage( "Description" ), "description", 0.75f, false, true, 2 ) );
		table6.initialise();
		table6.tableData.properties.sortNameColumn = Shared.getMessage( "Date" );
		table6.tableData.properties.sortAscendent = false;
		table6.setMinimumSize( new Dimension( 0, 0 ) );
		table6.setEditable( false );
		table6.allowEditing( false );
		
		flatTabbedPane.addTab( Shared.getMessage( "Configuration" ), panel3 );
		flatTabbedPane.addTab( Shared.getMessage( "Alarms" ), table3 );
		flatTabbedPane.addTab( Shared.getMessage( "Historical" ), table4 );
		flatTabbedPane.addTab( Shared.getMessage( "Temperatures" ), table5 );
		flatTabbedPane.addTab( Shared.getMessage( "Power" ), table6 );
		
		// panel1 now holds only the status table on the WEST side and the tabs in the centre,
		// because panelTexto has moved into panel3.
		panel1.setLayout( new java.awt.BorderLayout() );
		panel1.add( panel2, java.awt.BorderLayout.WEST );
		panel1.add( flatTabbedPane, java.awt.BorderLayout.CENTER);
		
		// Progress row. It stays hidden until Reload shows it, and the Loader hides it again when
		// it ends.
		panel4 = new FlatPanel();
		progressBar = new FlatProgressBar();
		// Range 0 to 100; MyProgressListener casts each report to int before setting it.
		progressBar.setMinimum(  0 );
		progressBar.setMaximum(  100 );
		progressBar.setValue(  0 );
		progressBar.setStringPainted(  true );
		// This input table holds only the progress row.
		table2 = new FlatTableInput( 0 );
		table2.addComponent( Shared.getMessage( "Progress" ), progressBar, 22 );
		panel4.setLayout( new java.awt.BorderLayout() );
		panel4.add( table2.getScrollPane(), java.awt.BorderLayout.CENTER );
		panel4.setVisible( false );
		panel4.setRaisedBorder( 1, 0, 0, 1 );
		
		this.setLayout( new java.awt.BorderLayout() );
		this.add( panel1, java.awt.BorderLayout.CENTER );
		this.add( panel4, java.awt.BorderLayout.SOUTH );
	}
	
	private void copyToClipboard() {
		panelTexto.copyToClipboard();
	}
	
	private void trash() {
		panelTexto.clear();
	}
	
	
	/**
	 * Empties the text and the fourteen status rows, four general and ten memory. It runs on the
	 * event thread, both from Reload before a load and from the Loader's failure path.
	 */
	private void clear() {
		panelTexto.clear();
		table1.setValue( Shared.getMessage( "Version" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "Threads" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "Execution time" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "CPU Time" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmPeak" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmSize" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmLck" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmHWM" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmRSS" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmData" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmStk" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmExe" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmLib" ), "" ); //$NON-NLS-1$
		table1.setValue( Shared.getMessage( "VmPTE" ), "" ); //$NON-NLS-1$
	}
	
	/**
	 * Hilo que carga el estado del proceso por SSH y rellena el panel
	 */
	private class Loader extends java.lang.Thread {
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override 
		public void run() {
			// invokeAndWait keeps this thread waiting until the widgets are filled. An exception
			// thrown while filling comes back wrapped in InvocationTargetException, so both a
			// failed fetch and a failed fill end in the catch below.
			try {
				// Blocks this thread for the whole SSH fetch; meanwhile progress reports arrive
				// through progressListener.
				final StatusProcessETD status = Configurador.getStatusETD( direccion, Shared.configuration.portSSH, progressListener );
				// Swing components are changed on the event thread only, here and below.
				SwingUtilities.invokeAndWait( new Runnable() {

					@Override
					public void run() {
						// The version row joins number and date with ", "; the thread count is
						// turned into text by concatenation with "".
						table1.setValue( Shared.getMessage( "Version" ), status.versionNumber + ", " + status.versionDate ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "Threads" ), "" + status.threads ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "Execution time" ), status.executionTime ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "CPU Time" ), status.cpuTime ); //$NON-NLS-1$
						// Groups digits with the default locale's separator: a vmRSS of 1234567
						// shows as 1,234,567 in an English locale, next to the KB label.
						DecimalFormat formato1 = new DecimalFormat( "###,###" ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmPeak" ), formato1.format( status.vmPeak ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmSize" ), formato1.format( status.vmSize ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmLck" ), formato1.format( status.vmLck ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmHWM" ), formato1.format( status.vmHWM ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmRSS" ), formato1.format( status.vmRSS ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmData" ), formato1.format( status.vmData ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmStk" ), formato1.format( status.vmStk ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmExe" ), formato1.format( status.vmExe ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmLib" ), formato1.format( status.vmLib ) ); //$NON-NLS-1$
						table1.setValue( Shared.getMessage( "VmPTE" ), formato1.format( status.vmPTE ) ); //$NON-NLS-1$
						// The configuration is appended as one line to a text area that clear()
						// emptied before the load began.
						panelTexto.newLine( status.configuration );
						// Each status list is turned into an array that replaces the table's rows.
						table3.tableData.setData( status.lErrors.toArray() );
						table4.tableData.setData( status.lLogErrors.toArray() );
						table5.tableData.setData( status.lLogTemperatures.toArray() );
						table6.tableData.setData( status.lLogMains.toArray() );
					}
				} );
			}
			catch ( final Exception exception ) {
				// Any failure blanks the text and the status fields again, so a partly filled
				// table from a failed fetch is not left on screen, and shows its message in the
				// text. The four log tables keep whatever they last held.
				SwingUtilities.invokeLater( new Runnable() {

					@Override
					public void run() {
						clear();
						panelTexto.newLine( "\033[0;31;40m" + exception.getMessage() );
					}
				} );
			}
			// This is queued after the fill, which has already finished, or after the failure
			// Runnable, which was queued earlier. The event queue therefore runs that work first
			// and only then hides the progress row and re-enables Reload, whatever the outcome.
			SwingUtilities.invokeLater( new Runnable() {

				@Override
				public void run() {
					panel4.setVisible( false );
					buttonReload.setEnabled( true );
				}
			} );
		}
	}
	
	/**
	 * Actualiza la barra de progreso durante la carga
	 */
	private class MyProgressListener extends ProgressListener {

		/**
		 * Runs on the loading thread. The message argument is not used.
		 */
		@Override
		public void progress(  String message, final float progress ) {
			// Called on the loading thread, so the bar is moved on the event thread.
			SwingUtilities.invokeLater( new Runnable() {

				@Override
				public void run() {
					// The cast truncates, so a report of 42.9 sets the bar to 42.
					progressBar.setValue( (int)progress );
					progressBar.repaint();
				}
			} );
		}
	}
}
