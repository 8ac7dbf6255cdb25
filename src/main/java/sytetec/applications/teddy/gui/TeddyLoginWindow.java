/*
 * Shows the login window. It offers a choice of three views, a language switcher that cycles
 * through the languages in the configuration, and user and password fields. The constructor loads
 * the languages and picks the index of the current one, installs a global key dispatcher, and
 * calls content() to build the layout, which ends by applying the chosen language. Both the arrow
 * keys and the arrow buttons move the shared selected index and re-apply the language. login()
 * checks the credentials, sets a root flag on Teddy, removes the dispatcher, disposes the window
 * and later opens the chosen view.
 */
package sytetec.applications.teddy.gui;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.ConfigurationMessages;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatLabel;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatPasswordField;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.user.UserIdentification;
import art.library.utils.licence.Licence;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Login window whose instance state is the language list, the selected index and the widgets that
 * login() and laguageSelected() read after the layout is built.
 */
public class TeddyLoginWindow extends FlatWindow {
	
	/**
	 * One entry per ConfigurationMessages in the configuration, in configuration order; the
	 * language buttons and arrow keys cycle through it by index.
	 */
	private List<Language>listLanguage=new ArrayList<>();
	/**
	 * Index into listLanguage of the active language; it stays 0 when no entry matches the
	 * configured language.
	 */
	private int selected=0;
	private FlatLabel labelUser=null;
	private FlatLabel labelPassword=null;
	private FlatTextField textFieldUser=null;
	private FlatPasswordField textFieldPassword=null;
	private FlatLabel labelFlag=null;
	/**
	 * Kept so login() can unregister the same dispatcher instance from the global focus manager.
	 */
	private KeyEventDispatcher dispatcher=null;
	/**
	 * These three toggles share one ButtonGroup, so login() opens the view of whichever one is
	 * selected.
	 */
	private FlatToggleButton buttonTrafficLight=null;
	private FlatToggleButton buttonTrafficCounter=null;
	private FlatToggleButton buttonTrafficLightITC3=null;
	
	public TeddyLoginWindow(){
		
		setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/keys5.png"));
		setIconImage(Resources.getResourceImage("data/sytetec.applications.teddy/icons/24x24/keys5.png"));
		
		//init ------------------------------------------------------------------------
		if(Shared.configuration.lmessage!=null)for(ConfigurationMessages configuration:Shared.configuration.getConfigurationMessages()){
			// Each language pairs the configuration identifier with its flag icon, which is later
			// shown in labelFlag.
			listLanguage.add(new Language(configuration.getIdentifier(),Resources.getResourceIcon(configuration.icon)));
		}
		// A linear search with no break, so if two entries share the configured name, the last one
		// wins.
		for(int i=0;i<listLanguage.size();i++){
			Language language=listLanguage.get(i);
			if(language.name.equals(Shared.configuration.language))selected=i;
		}
		//window ----------------------------------------------------------------------
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent evt){
				salir();
			}
		});
		//-----------------------------------------------------------------------------
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher=new KeyEventDispatcher(){
			// Registered with the application-wide focus manager, so it sees key events for every
			// window until login() removes it.
			public boolean dispatchKeyEvent(KeyEvent e){
				// getFocusOwner() is null while this window holds no focused component, so keys
				// aimed at other windows pass through untouched.
				if(getFocusOwner()==null)return false;
				// Only pressed events are acted on, matched through the event's parameter string;
				// released and typed events fall through, so one press triggers one action.
				if(e.paramString().contains("KEY_PRESSED")){
					// enter logs in, arrow keys switch the language
					switch(e.getKeyCode()){
						case KeyEvent.VK_ENTER:login();return true;
						case KeyEvent.VK_LEFT:languageLeft();return true;
						case KeyEvent.VK_UP:languageLeft();return true;
						case KeyEvent.VK_RIGHT:languageRight();return true;
						case KeyEvent.VK_DOWN:languageRight();return true;
					}
				}
				// Keys this window does not handle are passed on, and returning false lets normal
				// dispatch go on.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(e);
				return false;
			}
		});
		//-----------------------------------------------------------------------------
		setResizable(false);
		// Must run after listLanguage and selected are set, because content() ends by applying the
		// selected language to the widgets it creates.
		content();
		hideMenuWindow();
		// Provisional title; laguageSelected() rebuilds the same text after the language is
		// applied.
		setTitle(Shared.getMessage("Teddy authentication")+" - "+Teddy.version());
		// Closing the window goes through windowClosing to salir(), which ends the whole process,
		// so dismissing the login quits the application rather than just hiding the window.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		toFront();
		
	}
	
	private void salir(){
		System.exit(0);
	}
	
//content -----------------------------------------------------------------------------------------
	
	private void content(){
		//-------------------------------------------------------------------------------------------------
		FlatPanel panelHeader=new FlatPanel();
		//-------------------------------------------------------------------------------------------------
		{
			// Loaded first because the icon's width and height later set the header's preferred
			// size.
			ImageIcon icon=new ImageIcon(Resources.getResourceImage("data/sytetec.applications.teddy/icons/logos/artic.png"));
			//---------------------------------------------------------------------------------------------
			FlatPanel panelLogo=new FlatPanel();
			//---------------------------------------------------------------------------------------------
			{
				FlatPanel panel1=new FlatPanel();
				//-----------------------------------------------------------------------------------------
				{
					FlatLabel labelLogo=new FlatLabel();
					labelLogo.getLook().horizontalAlignment=SwingConstants.LEFT;
					labelLogo.revalidate();
					labelLogo.setIcon(icon);
					
					panel1.getLook().background=Color.white;
					panel1.revalidate();
					panel1.setRaisedBorder(0,0,0,1);
					panel1.setLayout(new BorderLayout());
					panel1.add(labelLogo,BorderLayout.CENTER);
				}
				//-----------------------------------------------------------------------------------------
				FlatPanel panel2=new FlatPanel();
				//-----------------------------------------------------------------------------------------
				{
					FlatPanel panel3=new FlatPanel();
					//-------------------------------------------------------------------------------------
					buttonTrafficLight=new FlatToggleButton();
					buttonTrafficLight.getLook().border=false;
					buttonTrafficLight.getLook().borderRollover=false;
					buttonTrafficLight.getLook().borderSelected=false;
					buttonTrafficLight.getLook().focus=true;
					buttonTrafficLight.getLook().horizontalAlignment=SwingConstants.CENTER;
					buttonTrafficLight.revalidate();
					buttonTrafficLight.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/32x32/traffic-lights.png"));
					
					panel3.setLayout(new BorderLayout());
					panel3.getLook().background=Color.white;
					panel3.revalidate();
					panel3.add(buttonTrafficLight);
					panel3.setRaisedBorder(0,0,0,1);
					
					// The traffic light view is the default, so one view is selected even if the
					// user never touches the toggles.
					buttonTrafficLight.setSelected(true);
					//-------------------------------------------------------------------------------------
					FlatPanel panel4=new FlatPanel();
					//-------------------------------------------------------------------------------------
					buttonTrafficLightITC3=new FlatToggleButton();
					buttonTrafficLightITC3.getLook().border=false;
					buttonTrafficLightITC3.getLook().borderRollover=false;
					buttonTrafficLightITC3.getLook().borderSelected=false;
					buttonTrafficLightITC3.getLook().focus=true;
					buttonTrafficLightITC3.getLook().horizontalAlignment=SwingConstants.CENTER;
					buttonTrafficLightITC3.revalidate();
					buttonTrafficLightITC3.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/32x32/traffic-lights-itc3.png"));
					
					panel4.setLayout(new BorderLayout());
					panel4.getLook().background=Color.white;
					panel4.revalidate();
					panel4.add(buttonTrafficLightITC3);
					panel4.setRaisedBorder(0,0,0,1);
					
					buttonTrafficLightITC3.setSelected(false);
					//-------------------------------------------------------------------------------------
					FlatPanel panel5=new FlatPanel();
					//-------------------------------------------------------------------------------------
					buttonTrafficCounter=new FlatToggleButton();
					buttonTrafficCounter.getLook().border=false;
					buttonTrafficCounter.getLook().borderRollover=false;
					buttonTrafficCounter.getLook().borderSelected=false;
					buttonTrafficCounter.getLook().focus=true;
					buttonTrafficCounter.getLook().horizontalAlignment=SwingConstants.CENTER;
					buttonTrafficCounter.revalidate();
					buttonTrafficCounter.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/32x32/front-car.png"));
					
					panel5.setLayout(new BorderLayout());
					panel5.getLook().background=Color.white;
					panel5.revalidate();
					panel5.add(buttonTrafficCounter);
					panel5.setRaisedBorder(0,1,0,0);
					//-------------------------------------------------------------------------------------
					ButtonGroup group=new ButtonGroup();
					group.add(buttonTrafficLight);
					group.add(buttonTrafficLightITC3);
					group.add(buttonTrafficCounter);
					//-------------------------------------------------------------------------------------
					panel2.setPreferredSize(new Dimension(192,48));
					panel2.setRaisedBorder(0,0,0,1);
					panel2.getLook().background=Color.white;
					panel2.revalidate();
					// With one row fixed, GridLayout works out the columns from the component
					// count: (3+1-1)/1 = 3 columns, not 2.
					panel2.setLayout(new GridLayout(1,2));
					panel2.add(panel3);
					panel2.add(panel4);
					panel2.add(panel5);
				}
				//-----------------------------------------------------------------------------------------
				panelLogo.setLayout(new BorderLayout());
				panelLogo.add(panel1,BorderLayout.CENTER);
				panelLogo.add(panel2,BorderLayout.EAST);
			}
			//---------------------------------------------------------------------------------------------
			FlatPanel panelLanguage=new FlatPanel();
			//---------------------------------------------------------------------------------------------
			{
				FlatButton buttonLeft=new FlatButton();
				buttonLeft.getLook().border=false;
				buttonLeft.getLook().borderRollover=false;
				buttonLeft.getLook().borderSelected=false;
				buttonLeft.getLook().focus=true;
				buttonLeft.getLook().horizontalAlignment=SwingConstants.CENTER;
				buttonLeft.revalidate();
				buttonLeft.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/play40.png"));
				// Steps back through the languages with wraparound, the same as the left and up
				// keys.
				buttonLeft.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						languageLeft();
					}
        		});
				//-----------------------------------------------------------------------------------------
				labelFlag=new FlatLabel();
				labelFlag.getLook().horizontalAlignment=SwingConstants.CENTER;
				labelFlag.getLook().horizontalTextPosition=SwingConstants.CENTER;
				labelFlag.revalidate();
				//-----------------------------------------------------------------------------------------
				FlatButton buttonRight=new FlatButton();
				buttonRight.getLook().border=false;
				buttonRight.getLook().borderRollover=false;
				buttonRight.getLook().borderSelected=false;
				buttonRight.getLook().focus=true;
				buttonRight.getLook().horizontalAlignment=SwingConstants.CENTER;
				buttonRight.revalidate();
				buttonRight.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/play39.png"));
				// Steps forward with wraparound, the same as the right and down keys.
				buttonRight.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						languageRight();
					}
        		});
				//-----------------------------------------------------------------------------------------
				panelLanguage.getLook().background=Color.white;
				panelLanguage.revalidate();
				// Three components in one row give three columns of 40 pixels each within the 120
				// pixel width set below.
				panelLanguage.setLayout(new GridLayout(1,4));
				panelLanguage.add(buttonLeft);
				panelLanguage.add(labelFlag);
				panelLanguage.add(buttonRight);
				panelLanguage.setPreferredSize(new Dimension(120,0));
			}
			//---------------------------------------------------------------------------------------------
			panelHeader.getLook().background=Color.white;
			panelHeader.revalidate();
			panelHeader.setLayout(new BorderLayout());
			panelHeader.add(panelLogo,BorderLayout.CENTER);
			panelHeader.add(panelLanguage,BorderLayout.EAST);
			panelHeader.setRaisedBorder(0,0,1,0);
			// Width is the logo width or at least 432, plus the language panel. For example, a 300
			// pixel logo gives 432+120=552. The height is the logo's height.
			panelHeader.setPreferredSize(new Dimension(Math.max(icon.getIconWidth(),432)+panelLanguage.getPreferredSize().width,icon.getIconHeight()));
			//---------------------------------------------------------------------------------------------
		}
		//-------------------------------------------------------------------------------------------------
		FlatPanel panelAutentication=new FlatPanel();
		//-------------------------------------------------------------------------------------------------
		{
			FlatPanel panelUser=new FlatPanel();
			//---------------------------------------------------------------------------------------------
			{
				labelUser=new FlatLabel(Shared.getMessage("User"));
				textFieldUser=new FlatTextField();
				labelPassword=new FlatLabel(Shared.getMessage("Password"));
				textFieldPassword=new FlatPasswordField();
				//-----------------------------------------------------------------------------------------
				labelUser.setBounds(15,30,100,24);
				// The field width comes from the header width minus 273: a 552 pixel header gives
				// a 279 pixel field, running from x=125 to 404.
				textFieldUser.setBounds(125,30,panelHeader.getPreferredSize().width-175-98,24);
				
				labelPassword.setBounds(15,75,100,24);
				textFieldPassword.setBounds(125,75,panelHeader.getPreferredSize().width-175-98,24);
				
				// With no layout manager, the setBounds calls above decide where each label and
				// field sits.
				panelUser.setLayout(null);
				panelUser.add(labelUser);
				panelUser.add(textFieldUser);
				panelUser.add(labelPassword);
				panelUser.add(textFieldPassword);
				panelUser.setRaisedBorder(0,0,0,1);
			}
			//---------------------------------------------------------------------------------------------
			FlatPanel panelAccept=new FlatPanel();
			//---------------------------------------------------------------------------------------------
			{
				FlatButton buttonAccept=new FlatButton();
				buttonAccept.setBounds(161+textFieldPassword.getWidth(),20,68,68);
				buttonAccept.getLook().border=false;
				buttonAccept.getLook().borderRollover=false;
				buttonAccept.getLook().borderSelected=false;
				buttonAccept.getLook().focus=true;
				buttonAccept.getLook().horizontalAlignment=SwingConstants.CENTER;
				buttonAccept.revalidate();
				buttonAccept.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/64x64/profile27.png"));
				buttonAccept.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						login();
					}
        		});
        		//---------------------------------------------------------------------------------------------
        		panelAccept.setLayout(new BorderLayout());
        		panelAccept.add(buttonAccept,BorderLayout.CENTER);
        		panelAccept.setPreferredSize(new Dimension(120,0));
			}
			//---------------------------------------------------------------------------------------------
			panelAutentication.add(panelAccept);
			// 80 pixels wider than the header and a fixed 132 pixels tall, enough for the two rows
			// at y=30 and y=75.
			panelAutentication.setPreferredSize(new Dimension(panelHeader.getPreferredSize().width+80,132));
			panelAutentication.setRaisedBorder(0,0,1,0);
			panelAutentication.setLayout(new BorderLayout());
			panelAutentication.add(panelUser,BorderLayout.CENTER);
			panelAutentication.add(panelAccept,BorderLayout.EAST);
		}
		//-------------------------------------------------------------------------------------------------
		FlatPanel content=new FlatPanel();
		//-------------------------------------------------------------------------------------------------
		content.setLayout(new BorderLayout());
		content.setSize(panelHeader.getWidth(),panelHeader.getHeight()+144);
		//-------------------------------------------------------------------------------------------------
		content.add(panelHeader,BorderLayout.NORTH);
		// The authentication panel takes the space below the header.
		content.add(panelAutentication,BorderLayout.CENTER);
		//-------------------------------------------------------------------------------------------------
		setPreferredSize(new Dimension(
		panelHeader.getPreferredSize().width+8,
		panelHeader.getPreferredSize().height+
		panelAutentication.getPreferredSize().height+36));
		//-------------------------------------------------------------------------------------------------
		setContent(content);
		// Applied only now, because labelFlag, labelUser and labelPassword must exist before
		// laguageSelected() sets their icon and texts.
		laguageSelected();
		// Puts the cursor in the user field so typing can start at once.
		textFieldUser.requestFocus();
	}
	
	/**
	 * Wraps below zero to the last entry: with three languages, index 0 becomes 2.
	 */
	private void languageLeft(){
		selected--;
		if(selected<0)selected=listLanguage.size()-1;
		laguageSelected();
	}
	
	/**
	 * Wraps past the end to the first entry: with three languages, index 2 becomes 0.
	 */
	private void languageRight(){
		selected++;
		if(selected>=listLanguage.size())selected=0;
		laguageSelected();
	}
	
	/**
	 * The language is stored in the configuration first, then the labels and title are re-read
	 * through Shared.getMessage. Any exception is swallowed, including an out-of-range get on an
	 * empty list, so the widgets keep their old text. repaint() runs either way.
	 */
	private void laguageSelected(){
		try{
			Shared.configuration.setLanguage(listLanguage.get(selected).name);
			labelFlag.setIcon(listLanguage.get(selected).icon);
			labelUser.setText(Shared.getMessage("User"));
			labelPassword.setText(Shared.getMessage("Password"));
			setTitle(Shared.getMessage("Teddy authentication")+" - "+Teddy.version());
		}catch(Exception e){}
		repaint();
	}
	
	/**
	 * Only a credential match or the empty-fields case goes on to close the window; a mismatch
	 * returns early with the window still open, and any exception is swallowed.
	 */
	private void login(){
		try{
			UserIdentification userIdentification=new UserIdentification();
			userIdentification.username=textFieldUser.getText();
			userIdentification.password=new String(textFieldPassword.getPassword());
			// Both fields are reset to the default FlatTextField border on every attempt.
			textFieldUser.setBorder(new FlatTextField().getBorder());
			textFieldPassword.setBorder(new FlatTextField().getBorder());
			// Each typed value is passed through Licence.encrypt and compared with the stored
			// configuration value. Both user and password must match for root access.
			if(Licence.encrypt(userIdentification.username).equals(Shared.configuration.user)&&Licence.encrypt(userIdentification.password).equals(Shared.configuration.password)){
				Teddy.root=true;
			}else{
				// empty user and password log in with the special mode
				if(userIdentification.username.length()==0&&userIdentification.password.length()==0){
					Teddy.rootSpecial=true;
				}else{
					// A failed attempt clears both fields so the user starts over.
					textFieldUser.setText("");
					textFieldPassword.setText("");
					return;
				}
			}
			// The dispatcher lives in the global focus manager, so it has to be removed here or
			// Enter and the arrow keys would keep calling this window's handlers.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
			this.setVisible(false);
			Runnable runnable=new Runnable(){
				public void run(){
					// The toggles are read when the runnable runs, after the window has been
					// hidden and disposed; the field references still hold the widgets' state.
					if(buttonTrafficLight.isSelected())Teddy.showTrafficLight(Shared.ITC2);
					if(buttonTrafficLightITC3.isSelected())Teddy.showTrafficLight(Shared.ITC3);
					if(buttonTrafficCounter.isSelected())Teddy.showTrafficCounter();
				}
			};
			// Defers opening the view to the Swing event thread, after this call stack, including
			// the dispose below, has finished.
			SwingUtilities.invokeLater(runnable);
			this.dispose();
		}catch(Exception e){}
	}
	
	//inner class -------------------------------------------------------------------------------------
	
	private class Language{
		
		/**
		 * Compared with Shared.configuration.language to find the start index, and passed to
		 * setLanguage when selected.
		 */
		public String name=null;
		/**
		 * Flag shown in labelFlag while this language is active.
		 */
		public ImageIcon icon=null;
		
		public Language(String name,ImageIcon icon){
			this.name=name;
			this.icon=icon;
		}
		
	}
}
