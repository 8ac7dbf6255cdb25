/*
 * Shows a type M controller configuration in a replaceable PanelConfiguration and offers six
 * toolbar buttons: edit toggle, download, upload, load file, save as .teddy and save as .tbl.
 * Controller transfers go through M_ControllerComunicator. When Teddy.useCRC is off it connects
 * using the device address, the M port and the version. When it is on, it uses the socket already
 * held by the window's server controller. Each transfer first disables all six buttons and ends
 * with grants(), which makes them all visible and enabled again. A download or a file load swaps
 * in a fresh inner panel through reload().
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.controllers.M_ControllerComunicator;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;
import sytetec.applications.teddy.trafficlight.gui.configuration.PanelConfiguration;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatFileChooser;
import art.library.gui.flat.FlatToggleButton;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PanelStatusConfiguration extends PanelGeneric {

	/**
	 * Protocol version passed both to PanelConfiguration and to the address-based communicator;
	 * the constructor overwrites the default of 2.
	 */
	private int version = 2;
	
	private TeddyStatusWindow window = null;
	private PanelConfiguration panelConfiguration = null;

	@Override
	public void editable( boolean value ) {
		super.editable( value );		
	}
	
    private FlatToggleButton             buttonEdit = null;
    private FlatButton                             buttonDownload = null;
    private FlatButton                             buttonUpload = null;
    private FlatButton                             buttonLoad = null;
    private FlatButton                             buttonSave = null;
    private FlatButton                             buttonSaveTBL = null;
    
    public PanelStatusConfiguration( int version , TeddyStatusWindow window ) {
    	
    	this.version = version;
		this.window = window;
    	
        initialise();        
    }

    /**
     * Delegates to the inner panel; download and close use this to ask before unsaved edits are
     * thrown away.
     */
    public boolean hasChanges() {
    	return panelConfiguration.hasChanges();
    }
    
	@Override
	public void selection() {
		
		try {			
			
			window.addButtonSeparator();
			
			window.addButtonMenu( new FlatToggleButton [] { buttonEdit } );
			
			// In edit mode only the Edit toggle stays on the toolbar and the transfer and file
			// buttons are taken off, so the configuration cannot be downloaded, sent, loaded or
			// saved while it is being edited.
			if( !buttonEdit.isSelected() ) {
			
				window.addButtonSeparator();
				
				window.addButtonMenu( new FlatButton [] { buttonDownload } );
				window.addButtonMenu( new FlatButton [] { buttonUpload } );
	
				window.addButtonSeparator();
				
				window.addButtonMenu( new FlatButton [] { buttonLoad } );
				window.addButtonMenu( new FlatButton [] { buttonSave } );
				window.addButtonMenu( new FlatButton [] { buttonSaveTBL } );			
			
			}else {
				window.removeComponentMenu( new Component [] { buttonDownload } );
				window.removeComponentMenu( new Component [] { buttonUpload } );
				window.removeComponentMenu( new Component [] { buttonLoad } );
				window.removeComponentMenu( new Component [] { buttonSave } );
				window.removeComponentMenu( new Component [] { buttonSaveTBL } );
			}
			
		}catch(Exception e) {}
		
		if( panelConfiguration != null )
			panelConfiguration.selection();
		
	}
	
	@Override
	public void deselection() {
		
		try {
			// Removes all six buttons whatever the edit state was, since selection may have added
			// either set.
			window.removeComponentMenu( new Component [] { buttonEdit } );
			window.removeComponentMenu( new Component [] { buttonDownload } );
			window.removeComponentMenu( new Component [] { buttonUpload } );
			window.removeComponentMenu( new Component [] { buttonLoad } );
			window.removeComponentMenu( new Component [] { buttonSave } );
			window.removeComponentMenu( new Component [] { buttonSaveTBL } );			
		}catch(Exception e) {}
		
		if( panelConfiguration != null )
			panelConfiguration.deselection();
		
	}
	
	@Override
	public void grants() {
		
		// Unconditionally shows and enables every button; every transfer and file action ends by
		// calling this to undo the disabling done at its start.
		buttonDownload.setVisible( true );
		buttonUpload.setVisible( true );
		buttonLoad.setVisible( true );
		buttonSave.setVisible( true );
		buttonSaveTBL.setVisible( true );
		buttonEdit.setVisible( true );
		
		buttonDownload.setEnabled( true );
		buttonUpload.setEnabled( true );
		buttonLoad.setEnabled( true );
		buttonSave.setEnabled( true );
		buttonSaveTBL.setEnabled( true );
		buttonEdit.setEnabled( true );
		
	}
	
	@Override
	public void timer() {}
	
	/**
	 * Replaces the inner panel with a new one built from the given configuration, so the old
	 * panel's edit state and pending changes are dropped. grants then re-enables the buttons, and
	 * revalidate and repaint make the layout pick up the swapped child.
	 */
	private void reload( M_ControllerConfiguration m_controllerConfiguration ) {
		
		remove( panelConfiguration );
				
		panelConfiguration = new PanelConfiguration( version , m_controllerConfiguration );
		
		add( panelConfiguration , BorderLayout.CENTER);
				
		grants();
		
		revalidate();
		repaint();
	}
	
    private void initialise() {
    	
        try {

			// Starts with an empty configuration until something is downloaded or loaded.
			panelConfiguration = new PanelConfiguration( version , new M_ControllerConfiguration() );
		    
			buttonEdit = new FlatToggleButton( Shared.getMessage("&Edit") );
			buttonEdit.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/edit45.png" ) );
			// Width follows the caption text; a height of 0 leaves the height to the layout.
			buttonEdit.setPreferredSize(new Dimension( buttonEdit.getStringWidth() , 0 ));
			buttonEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					
					// Re-running selection updates the toolbar to the new toggle state before the
					// inner panel is switched in or out of edit mode.
					selection();
					grants();
					
					panelConfiguration.editable( buttonEdit.isSelected() );
				}
			});					
			
			buttonDownload = new FlatButton( Shared.getMessage("&Get configuration") );		
			buttonDownload.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/cloud-download.png" ) );
            buttonDownload.setPreferredSize(new Dimension( buttonDownload.getStringWidth() , 0 ));
            buttonDownload.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                	download();
                }
            });
            
			buttonUpload = new FlatButton( Shared.getMessage("&Send configuration"));		
			buttonUpload.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/cloud-backup-up-arrow.png") );
            buttonUpload.setPreferredSize(new Dimension( buttonUpload.getStringWidth() , 0 ));
            buttonUpload.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                	upload();
                }
            });
            
			buttonLoad = new FlatButton( Shared.getMessage("&Load"));
			buttonLoad.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/import-archive.png") );
            buttonLoad.setPreferredSize(new Dimension( buttonLoad.getStringWidth() , 0 ));
            buttonLoad.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                	load();
                }
            });

			buttonSave = new FlatButton( Shared.getMessage("&Save"));
			buttonSave.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/export-archive.png") );
            buttonSave.setPreferredSize(new Dimension( buttonSave.getStringWidth() , 0 ));
            buttonSave.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                	save( false );
                }
            });

			buttonSaveTBL = new FlatButton( Shared.getMessage("&TBL"));
			buttonSaveTBL.setIcon( Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/export-archive.png") );
			buttonSaveTBL.setPreferredSize(new Dimension( buttonSaveTBL.getStringWidth() , 0 ));
			buttonSaveTBL.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                	save( true );
                }
            });
			
            setLayout( new BorderLayout() );          
            add( panelConfiguration, BorderLayout.CENTER );

        }catch(Exception e) {

        }
        
        grants();
        
    }
    
    private void download() {

    	// Buttons are disabled before the unsaved-changes prompt; every path out of this method,
    	// including a declined prompt, ends in grants.
    	buttonDownload.setEnabled( false );
    	buttonUpload.setEnabled( false );
    	buttonLoad.setEnabled( false );
    	buttonSave.setEnabled( false ) ;
    	buttonSaveTBL.setEnabled( false ) ;
    	buttonEdit.setEnabled( false ) ;
		
    	if( panelConfiguration.hasChanges() ) {
    		
    		int answer = FlatDialog.showDialog(window, Shared.getMessage("Warning"), Shared.getMessage("There are unsaved changes.\nDo you want to continue?\n"), true , (byte) 1 );

    		// Only an answer of 0 continues; any other answer restores the buttons and leaves the
    		// current configuration in place.
    		if( answer != 0  ) {
    			grants();
    			return;
    		}
    		
    	}
    	
    	try {
    		
    		// Address mode opens its own connection from the device address, the M port and the
    		// version; CRC mode reuses the server controller's socket.
    		if( !Teddy.useCRC ) {

    			M_ControllerComunicator comunicator = new M_ControllerComunicator( this.window.getController().getDeviceInformation().address  , this.window.getController().getDeviceInformation().portM , version );
    			    		  		
    			M_ControllerConfiguration m_controllerConfiguration = comunicator.readAllTables();
    			
    			reload( m_controllerConfiguration );
    			
				FlatDialog.showDialog( this.window, Shared.getMessage("Download"),Shared.getMessage("Tables received correctly from controller"), true , (byte) 0 );
    		
    		}else {
 		   
    			// CRC mode talks over the socket already opened by the window's server controller
    			TeddyStatusWindow window = ( TeddyStatusWindow ) SwingUtilities.getRoot( this );					
				// The root is cast to TeddyStatusWindow; if the cast or the socket lookup fails,
				// the catch below reports it as a download error.
				Socket socket = window.getMServerController().socket;
								
				M_ControllerComunicator comunicator = new M_ControllerComunicator( socket );				 
				M_ControllerConfiguration m_controllerConfiguration = comunicator.readAllTables();
				
				reload( m_controllerConfiguration );
				
				FlatDialog.showDialog( window , Shared.getMessage("Download") ,Shared.getMessage("Tables received correctly from controller"), true , (byte) 0 );
				
    		}
    		
    	}catch(Exception e) { 	
    		// On any failure the exception message is shown and the inner panel keeps its previous
    		// configuration, because reload is only reached after readAllTables succeeds.
    		FlatDialog.showDialog( this.window, Shared.getMessage("Download error"), e.getMessage() , true , (byte) 3 );
    	}    	
    	
    	grants();
    	
    }

    private void upload() {

    	buttonDownload.setEnabled( false );
    	buttonUpload.setEnabled( false );
    	buttonLoad.setEnabled( false );
    	buttonSave.setEnabled( false ) ;
    	buttonSaveTBL.setEnabled( false ) ;
    	buttonEdit.setEnabled( false ) ;
    	
    	try {
    		
    		// The confirmation is asked inside the try so that a failure in the dialog also ends
    		// up in the error report below.
    		int answer = FlatDialog.showDialog(window, Shared.getMessage("Warning"), Shared.getMessage("You are going to replace controller configuration.\nAre you sure?\n"), true , (byte) 1 );
    		
    		if( answer != 0  ) {
    			grants();
    			return;
    		}
    		
    		if( !Teddy.useCRC ) {
			
				M_ControllerComunicator comunicator = new M_ControllerComunicator( this.window.getController().getDeviceInformation().address  , this.window.getController().getDeviceInformation().portM   , version );
				
				// The tables written are a copy built by M_ControllerReader.load from the panel's
				// configuration, and the copy's configurationCode is set from the panel's
				// configuration before sending.
				M_ControllerConfiguration configurationWrite = M_ControllerReader.load( panelConfiguration.getConfiguration() );
				configurationWrite.propietary.configurationCode = panelConfiguration.getConfiguration().propietary.configurationCode;
							
				comunicator.writeAllTables( configurationWrite );
							
				FlatDialog.showDialog( this.window, Shared.getMessage("Upload"),Shared.getMessage("Configuration sent correctly"), true , (byte) 0 );
			
    		}else {

    			TeddyStatusWindow window = ( TeddyStatusWindow ) SwingUtilities.getRoot( this );					
				Socket socket = window.getMServerController().socket;
						
				M_ControllerComunicator comunicator = new M_ControllerComunicator( socket );
				
				M_ControllerConfiguration configurationWrite = M_ControllerReader.load( panelConfiguration.getConfiguration() );
				configurationWrite.propietary.configurationCode = panelConfiguration.getConfiguration().propietary.configurationCode;
											
				comunicator.writeAllTables( configurationWrite );
								
				FlatDialog.showDialog( window , Shared.getMessage("Upload") ,Shared.getMessage("Configuration sent correctly"), true , (byte) 0 );
    			
    		}
    		
    	}catch(Exception e) { 
    		
    		FlatDialog.showDialog( this.window, Shared.getMessage("Upload error"), e.getMessage() , true , (byte) 3 );
    		
    	}
    	
    	grants();
    	
    }

    private void load() {
    	
		try {

			// The chooser opens in the working directory, or "." if that property is not set.
			FlatFileChooser  filechooser = new FlatFileChooser( System.getProperty("user.dir", ".") );

			filechooser.setDialogTitle( Shared.getMessage("Open file") );
			filechooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

		    // Accepts both .teddy and .tbl; M_ControllerReader.load(File) decides how to read the
		    // chosen file.
		    final FileNameExtensionFilter filter = new FileNameExtensionFilter("TEDDY and TBL files", "teddy", "tbl");
		    filechooser.addChoosableFileFilter( filter );
		    filechooser.setFileFilter( filter );			
			    		   
			int returnValue = filechooser.showOpenDialog( this );
			
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				
				try {
					
					File file = filechooser.getSelectedFile();
	
					// If reading fails, the "Invalid or wrong file" dialog is shown and the
					// current panel is kept.
					M_ControllerConfiguration m_controllerConfiguration = M_ControllerReader.load( file );
					
					String filename = file.getName();
					try { 
						// Strips the last extension, so "plan.teddy" becomes "plan"; with no dot,
						// lastIndexOf gives -1, substring throws, and the full name is kept.
						filename = filename.substring(0, filename.lastIndexOf(".") ); 
					}catch(Exception e) {}
					

					reload( m_controllerConfiguration );

				}catch(Exception e) {
					FlatDialog.showDialog(window, Shared.getMessage("Error"), Shared.getMessage("Invalid or wrong file"), true, (byte) 0 );
				}
				
			}
			
		} catch (Exception ex) {
		}
    	
    }
    
    private void save( boolean tbl ) {

    	try {    		
    		
			FlatFileChooser filechooser = new FlatFileChooser(System.getProperty("user.dir", "."));

			filechooser.setDialogTitle( Shared.getMessage("Save file") );
			filechooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

		    FileNameExtensionFilter filter = new FileNameExtensionFilter("TEDDY files", "teddy");
		    // The save filter, and so the format, is chosen by the tbl flag: raw TBL bytes or a
		    // serialized .teddy file.
		    if( tbl ) filter = new FileNameExtensionFilter("TBL files", "tbl");
		    
		    filechooser.addChoosableFileFilter( filter );
		    filechooser.setFileFilter( filter );
				    	

			int returnValue = filechooser.showSaveDialog( this );			
			
			if (returnValue == JFileChooser.APPROVE_OPTION) {		
				
					if( tbl ) {
					
						try { 
							
							File file = filechooser.getSelectedFile();
					        
				    		String filename = file.getName();
					        
				    		// The extension is appended only if ".tbl" appears nowhere in the
				    		// name, so "plan" becomes "plan.tbl" while "plan.tbl.old" is kept as
				    		// typed.
				    		if( filename.indexOf( ".tbl" ) < 0 ) filename = filename + ".tbl";
				    		
					        // Rebuilds the path in the chosen folder so the possibly extended name
					        // is used for the existence check and the write.
					        file = new File( file.getParentFile().getAbsolutePath() + "/" + filename );
					        
				    		if( file.exists() ) {
				    		
				    			int answer = FlatDialog.showDialog(window, Shared.getMessage("Warning"), Shared.getMessage("Filename already exists.Do yo want to replace it?"), true , (byte) 1 );
					    		
					    		if( answer != 0  ) {
					    			// Declining the overwrite returns without writing anything and
					    			// without calling panelConfiguration.save.
					    			return;
					    		}
				    		}    		
				    		
						    M_ControllerConfiguration controllerConfiguration = panelConfiguration.getConfiguration();    		
						    // The file receives the bytes from getTblInformation as is;
						    // try-with-resources closes the stream even if the write fails.
						    byte [] filecontent = controllerConfiguration.getTblInformation(); 
						    
						    try( FileOutputStream fos = new FileOutputStream( file ) ) {
							    fos.write( filecontent );
							    fos.flush();
						    }
						
							// Reached only after the bytes were written without an exception; a
							// failure goes to the "Error saving file" dialog instead.
							panelConfiguration.save();
				    		
						}catch(Exception e) {
							FlatDialog.showDialog(window, Shared.getMessage("Error"), Shared.getMessage("Error saving file"), true , (byte) 0 );
						}      		
						
					}else {
						
						try { 
							
							File file = filechooser.getSelectedFile();
					        
				    		String filename = file.getName();
					        
				    		// Same rule as for TBL: ".teddy" is appended only when that text is
				    		// absent from the name.
				    		if( filename.indexOf( ".teddy" ) < 0 ) filename = filename + ".teddy";

					        file = new File( file.getParentFile().getAbsolutePath() + "/" + filename );

				    		if( file.exists() ) {
					    
				    			int answer = FlatDialog.showDialog(window, Shared.getMessage("Warning"), Shared.getMessage("Filename already exists.Do yo want to replace it?"), true , (byte) 1 );
					    		
					    		if( answer != 0  ) {
					    			return;
					    		}
				    		}    					        
					        
					        // A copy made through M_ControllerReader.load is what Serialization
					        // writes to the file, not the panel's own configuration object.
					        M_ControllerConfiguration configurationSave = M_ControllerReader.load( panelConfiguration.getConfiguration() );
					        
							Serialization.serialize(  configurationSave , file );
														
							panelConfiguration.save();
				    		
						}catch(Exception e) {
							FlatDialog.showDialog(window, Shared.getMessage("Error"), Shared.getMessage("Error saving file"), true , (byte) 0 );
						}
				
					}
			}			
			
    	}catch(Exception e) {}

    }

    /**
     * Asks for confirmation only when the inner panel reports changes; declining returns before
     * grants, otherwise grants shows and enables every button again.
     */
    private void close() {

    	try {
        	
        	if( panelConfiguration.hasChanges() ) {      		
        		int answer = FlatDialog.showDialog(window, Shared.getMessage("Warning"), Shared.getMessage("There are pending changes. Dou you really want to close?"), true , (byte) 1 );        		
        		if( answer != 0  ) {
        			return;
        		}    		
        	}
        	
    	}catch(Exception e) {}    	
    	
    	grants();
    	
    }
    
}
