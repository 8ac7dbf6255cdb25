/*
 * Shows a counter's logger annotations as a running text feed. The Logger on-line toggle creates
 * and starts a ControllerLOGGER for the panel's address, and finishes and drops it when the toggle
 * is released. While the toggle stays selected, each timer() call asks that controller for
 * annotations from lastTimestamp on and appends their messages to a PanelTexto. selection() and
 * deselection() add and remove the four buttons in the enclosing FlatWindow's button menu, so the
 * buttons appear only while this panel is selected. Copy, Clear and Autoscroll act only on the
 * text panel, and close() finishes any controller still running.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerLOGGER;
import sytetec.applications.teddy.trafficlight.gui.components.PanelTexto;
import sytetec.applications.teddy.types.Annotation;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.gui.flat.table.FlatTable;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Panel para mostrar las anotaciones del logger del contador
 */
public class TeddyTrafficCounterPanelLogger extends PanelGeneric {

	private FlatPanel panel1 = null;
	private PanelTexto panelTexto = null;
	private FlatToggleButton buttonConnect = null;
	private FlatButton buttonTrash = null;
	private FlatButton buttonCopy = null;
	private FlatToggleButton buttonAutoscroll = null;
	/**
	 * Address given to each new ControllerLOGGER in connect(); set in the constructor before
	 * initialise() builds the buttons.
	 */
	private String direccion = null;
	private ControllerLOGGER logger = null;
	private FlatTable table1 = null;
	
	public TeddyTrafficCounterPanelLogger( String direccion ) {
		super(  );
		this.direccion = direccion;
		initialise();
	}
	
	/* (non-Javadoc)
	 * @see sytetec.applications.teddy.gui.PanelGeneric#editable(boolean)
	 */
	@Override
	public void editable( boolean editable ) {
		super.editable( editable );
		grants();
	} 
	
	@Override
	public void selection() {
		try {
			// The root is cast to FlatWindow; if the panel has no window yet or the root is
			// another type, the exception is swallowed and no buttons are added.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot( this );
			window.addButtonSeparator();
			window.addButtonMenu( new FlatToggleButton[] { buttonConnect } );
			window.addButtonMenu( new FlatButton[] { buttonCopy } );
			window.addButtonMenu( new FlatButton[] { buttonTrash } );
			window.addButtonMenu( new FlatToggleButton[] { buttonAutoscroll } );
		}
		catch ( Exception exception ) {
		}
	}
	
	@Override
	public void deselection() {
		try {
			// Mirrors selection(): the same four buttons are taken back out of the window menu,
			// and a failed cast is ignored the same way.
			FlatWindow window = (FlatWindow)SwingUtilities.getRoot( this );
			window.removeComponentMenu( new Component[] { buttonConnect } );
			window.removeComponentMenu( new Component[] { buttonCopy } );
			window.removeComponentMenu( new Component[] { buttonTrash } );
			window.removeComponentMenu( new Component[] { buttonAutoscroll } );
		}
		catch ( Exception exception ) {
		}
	}
	
	/**
	 * Start point for getAnnotations(). It is 0 at construction and is set back to 0 on every
	 * disconnect and in close(), so a new connection polls from 0 again.
	 */
	private long lastTimestamp = 0; 

	@Override
	public void timer() {
		try {
			// connect(true) runs from this toggle's listener, so a selected toggle has a
			// controller to poll. Any exception from the poll is dropped, and the next timer()
			// call simply tries again.
			if ( buttonConnect.isSelected() ) {
				List<Annotation> lannotation = logger.getAnnotations( lastTimestamp );
				for ( Annotation annotation : lannotation ) {
					panelTexto.newLine( annotation.message );
					// The next poll asks for annotations from the last one shown on, so a line
					// logged while this poll runs is fetched next time. Lines already fetched
					// have left the logger, so none is shown twice.
					lastTimestamp = annotation.timestamp - 1;
				}
			}
		} catch ( Exception exception ) {
		}
	}
	
	private void initialise() {
		
		buttonConnect = new FlatToggleButton( Shared.getMessage( "Logger &on-line" ) );
		buttonConnect.setIcon( Resources.getResourceURL( "data/sytetec.applications.teddy/icons/24x24/plug.png" ) );
		// The width comes from the label text; the other buttons are sized the same way.
		buttonConnect.setPreferredSize( new Dimension( buttonConnect.getStringWidth(), 0 ) );
		buttonConnect.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent evt ) {
				connect( buttonConnect.isSelected() );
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
		
		buttonTrash  = new FlatButton( Shared.getMessage( "Clea&r" ) );
		buttonTrash.setIcon(  Resources.getResourceURL( "data/sytetec.applications.teddy/icons/24x24/clear.png" ));
		buttonTrash.setPreferredSize( new Dimension( buttonTrash.getStringWidth(), 0 ) );
		buttonTrash.setPreferredSize( new Dimension( buttonTrash.getStringWidth(), 0 ) );
		buttonTrash.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed( ActionEvent evt ) {
				trash();
			}
		} );
		
		buttonAutoscroll = new FlatToggleButton( Shared.getMessage( "&Autoscroll" ) );
		// Starts selected; each later toggle passes the new state to the text panel through
		// autoscroll().
		buttonAutoscroll.setSelected( true );
		buttonAutoscroll.setIcon( Resources.getResourceURL( "data/sytetec.applications.teddy/icons/24x24/escalator-down.png" ) );
		buttonAutoscroll.setPreferredSize( new Dimension( buttonAutoscroll.getStringWidth(), 0 ) );
		buttonAutoscroll.addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent event ) {
				autoscroll( buttonAutoscroll.isSelected() );
			}

		} );
		
		panel1 = new FlatPanel();
		panelTexto = new PanelTexto();
		
		panel1.setLayout( new java.awt.BorderLayout() );
		panel1.add( panelTexto, java.awt.BorderLayout.CENTER );
		
		this.setLayout( new java.awt.BorderLayout() );
		this.add( panel1, java.awt.BorderLayout.CENTER );
	}
	
	
	/**
	 * @param value true para conectar al logger, false para desconectar
	 */
	private void connect( boolean value ) {
		// Each switch-on builds a fresh controller from the address and 5001 and starts it;
		// nothing from an earlier connection is reused.
		if ( value ) {
			logger = new ControllerLOGGER( direccion, 5001 );
			logger.start();
		}
		else {
			// The start point is reset before the controller is finished, so the next connection
			// asks from 0.
			lastTimestamp = 0;
			logger.finish();
			logger  = null;
		}
	}
	private void copyToClipboard() {
		panelTexto.copyToClipboard();
	}
	
	private void trash() {
		panelTexto.clear();
	}
	
	private void autoscroll( boolean checked ) {
		panelTexto.autoscroll( checked );
	}
	
	public void close() {
		// Unlike connect(false), it checks logger for null, so it is harmless when the toggle was
		// never switched on.
		lastTimestamp = 0;
		if ( logger != null ) {
			logger.finish();
		}
		logger  = null;
	}

}
