/*
 * Main traffic counter window: the constructor builds the menu, toolbar, content panel and clock
 * footer, reloads them, and then starts a one-second Swing timer that forwards each tick to the
 * clock and the content panel. Window close, File/Exit and the toolbar Exit button all go to
 * salir. If this is the only window in Teddy.lwindow, salir asks before ending the application;
 * otherwise it finishes the controllers and disposes only this window. The startGUI methods
 * schedule display on the event dispatch thread, optionally centred on the frame that contains a
 * given component.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.MainMenu;
import sytetec.applications.teddy.gui.PanelReloj;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerETD;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerLOGGER;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerSSH;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatMenu;
import art.library.gui.flat.FlatMenuBar;
import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class TeddyTrafficCounterWindow extends FlatWindow {

	public ControllerETD controllerETD = null;
	public ControllerSSH controllerSSH = null;
	public ControllerLOGGER controllerLOGGER = null;

	/**
	 * Receives the names of selected menu items and buttons through MyActionListener; it may stay
	 * null, in which case selections are ignored.
	 */
	protected MenuListener menuListener = null; 
	protected MyActionListener myActionListener = null;
	protected Timer secondTimer = null;

	private FlatButton buttonExit = null;

	private FlatMenuItem menuExit = null;
	
	private PanelReloj panelReloj = null;

	private TeddyTrafficCounterPanel teddyPanel = null;


	public TeddyTrafficCounterWindow() {
		// Created first because content, reload and timer all use it.
		this.teddyPanel = new TeddyTrafficCounterPanel();

		this.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		this.myActionListener = new MyActionListener();
		// Swing timer, so timer() runs on the event dispatch thread every 1000 ms.
		this.secondTimer = new Timer(1000, new ActionListener(){
			public void actionPerformed(ActionEvent e){
				timer();
			}
		});
		
		// Replaces the EXIT_ON_CLOSE set above, so closing the window no longer ends the JVM
		// directly but goes through salir via the listener below.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new  java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				salir();
			}
		});
		
		// footer and content must run before reload, because reload uses both the clock panel and
		// the content panel.
		menuWindow();
		menuBar();
		menuButtons();
		content();
		footer();
		reload();
		
		// el arranque del timer debe ser lo último
		this.secondTimer.start();
	} 

	private void menuWindow() {
		setMenuWindow(new MainMenu());
	} 

	private void menuBar() {
		FlatMenuBar menuBar = new FlatMenuBar();
		
		FlatMenu menu = new FlatMenu();
		menu.setText(Shared.getMessage("&File"));
		
		this.menuExit = new FlatMenuItem();
		this.menuExit.setText(Shared.getMessage("&Exit"));
		this.menuExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {salir();}});   	        
		menu.add(this.menuExit);
		
		menuBar.add(menu);

		setMenuBar(menuBar);
	} 

	private void menuButtons() {
		JToolBar toolbar = new JToolBar();
		setMenuButtons(toolbar);

		this.buttonExit = new FlatButton(Shared.getMessage("&Exit"));
		this.buttonExit.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/exit10.png"));
		this.buttonExit.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent evt) {salir();}});

		addButtonMenu(new FlatButton[]{this.buttonExit});
		addButtonSeparator();
	} 

	private void footer() {
		this.panelReloj = new PanelReloj();
		setFooter(this.panelReloj, new Dimension(24,24));
	} 

	/**
	 * Only valid after footer() has created the clock panel.
	 */
	public void messageFooter(String mensaje) {
		this.panelReloj.mensaje(mensaje);
	} 
	
	private void content() {
		this.setContent(this.teddyPanel);
		this.teddyPanel.selection();
	} 

	private void salir() {
		// Last window open: the user confirms, and OK ends the JVM through System.exit without
		// finishing the controllers; any other answer leaves the window open. With other windows
		// open there is no prompt.
		if (Teddy.lwindow.size() == 1) {
			int answer = FlatDialog.showDialog(this, Shared.getMessage("Closing"), Shared.getMessage("Do you really want to close?"), true, (byte) 1);
			if (answer == JOptionPane.OK_OPTION)
				System.exit(0); 
		} else {
			// Each finish() has its own try, so a failing or still-null controller does not stop
			// the others or keep the window open. The per-second timer is stopped with them.
			try {this.controllerETD.finish();} catch (Exception e1) {}
			try {this.controllerSSH.finish();} catch (Exception e1) {}
			try {this.controllerLOGGER.finish();} catch (Exception e1) {}
			this.secondTimer.stop();
			// Keeps the count right for the others; with two windows, closing one leaves size 1,
			// so closing the second asks for confirmation.
			Teddy.lwindow.remove(this);
			setVisible(false);
			dispose();
		}
	} 

	public void reload() {
		this.teddyPanel.reload();
		this.panelReloj.reload();
	} 

	
	public void grants() {
	} 

	public void help() {
	} 

	/**
	 * Tick handler for secondTimer: clock first, then the content panel.
	 */
	public void timer() {
		this.panelReloj.timer();
		this.teddyPanel.timer();
	} 

	public void edit(boolean ok) {
	} 

	/**
	 * Inner, non-static class, so implementations are created against a window instance.
	 */
	public abstract class MenuListener {
		public abstract void menuSelection(String nombre);
	} 

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	} 
	
	public MenuListener getMenuListener() {
		return this.menuListener;
	} 

	private class MyActionListener implements ActionListener {

		/**
		 * The name comes from the component's getName(); sources of any other type leave it null,
		 * and nothing is dispatched.
		 */
		public void actionPerformed(ActionEvent ae) {
			String nombreMenu = null;

			if (ae.getSource() instanceof FlatMenuItem) {
				FlatMenuItem menuItem = (FlatMenuItem)ae.getSource();
				nombreMenu = menuItem.getName();
			} else if (ae.getSource() instanceof FlatButton) {
				FlatButton button=(FlatButton)ae.getSource();
				nombreMenu = button.getName();
			} else if (ae.getSource() instanceof FlatToggleButton) {
				FlatToggleButton button = (FlatToggleButton)ae.getSource();
				nombreMenu = button.getName();
			}

			MenuListener listener = getMenuListener();
			if (nombreMenu != null && listener != null) {	
				if (listener != null){
					listener.menuSelection(nombreMenu);
				}	   	        	
			} 

		} 
	}  

	/**
	 * Displays the window at the mouse pointer, on the event dispatch thread.
	 */
	public void startGUI() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showGUI(true);
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * The component is used only to find its enclosing JFrame, which the window is centred on.
	 */
	public void startGUI(Component component, int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
		MyRunnable runnable = new MyRunnable(component, x, y, w, h, resizable, automaticSystemLocation);
		SwingUtilities.invokeLater(runnable);
	}

	public void startGUI(int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
		MyRunnable runnable = new MyRunnable(null, x, y, w, h, resizable, automaticSystemLocation);
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * The preferred size is set before pack so pack sizes the window to w by h; with
	 * automaticSystemLocation the platform chooses the position instead of x, y.
	 */
	public void showGUI(int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
		this.setLocation(x, y);
		if (automaticSystemLocation)
			this.setLocationByPlatform(true);
		this.setPreferredSize(new Dimension(w, h));
		this.setResizable(resizable);
		this.setVisible(true);
		pack();
	}

	/**
	 * Size runs from the pointer to the bottom-right of the default screen: a pointer at (300,
	 * 200) on 1920x1080 gives 1620x880, and the modulo maps a pointer at x 2220 to 300 as well.
	 */
	public void showGUI(boolean automaticSystemLocation) {
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		
		int x = (int) pointerInfo.getLocation().getX();
		int y = (int) pointerInfo.getLocation().getY();
		int screenWidth = gd.getDisplayMode().getWidth();
		int screenHeight = gd.getDisplayMode().getHeight();
		int w = screenWidth - x % screenWidth;
		int h = screenHeight - y % screenHeight;
		
		this.setLocation(x, y);
		if (automaticSystemLocation)
			this.setLocationByPlatform(true);
		this.setPreferredSize(new Dimension(w, h));
		this.setResizable(true);
		this.setVisible(true);
		pack();
	}

	/**
	 * Carries the arguments to the event dispatch thread; the owning frame is resolved in the
	 * constructor, on the caller's thread.
	 */
	private class MyRunnable implements Runnable {
		private int x;
		private int y;
		private int w;
		private int h;
		private JFrame jFrame;
		private boolean resizable;
		private boolean automaticSystemLocation;

		public MyRunnable(Component component, int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
			this.jFrame = getJFrame(component);
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.resizable = resizable;
			this.automaticSystemLocation = automaticSystemLocation;
		}

		@Override
		public void run() {
			// centre over the owning frame when there is one
			if (this.jFrame != null) {
				// For example, a frame at (100, 50) sized 800x600 and a 400x300 window give x =
				// 300 and y = 200.
				this.x = this.jFrame.getX() + (this.jFrame.getWidth() - this.w) / 2;
				this.y = this.jFrame.getY() + (this.jFrame.getHeight() - this.h) / 2;
			}
			// A window larger than its frame would get a negative position; it is clamped to the
			// screen origin.
			if (this.x < 0) this.x = 0;
			if (this.y < 0) this.y = 0;
			showGUI(this.x, this.y, this.w, this.h, this.resizable, this.automaticSystemLocation);
		}

		/**
		 * Walks up the parents recursively; a null component, or reaching the top without a
		 * JFrame, makes getParent throw on null, and that ends in null.
		 */
		private JFrame getJFrame(Component component) {
			try {
				if (component instanceof JFrame)
					return (JFrame)component;
				else
					return getJFrame(component.getParent());
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Empty panel that only takes up space through its preferred size.
	 */
	public static JPanel getPanelSeparator(int width, int height) {
		FlatPanel panel = new FlatPanel();
		
		panel.setPreferredSize(new Dimension(width,height));
		
		return panel;
	}

	/**
	 * The panel must use BorderLayout: north and south keep only the height of their separator and
	 * east and west only the width, so the margins come out as top, bottom, right and left; the
	 * centre is left for the caller.
	 */
	public static void setPanelMargins(FlatPanel panel, Insets insets) {
		panel.add(getPanelSeparator(insets.left, insets.top), BorderLayout.NORTH);
		panel.add(getPanelSeparator(insets.right, insets.bottom), BorderLayout.SOUTH);
		panel.add(getPanelSeparator(insets.right, insets.bottom), BorderLayout.EAST);
		panel.add(getPanelSeparator(insets.left, insets.top), BorderLayout.WEST);
	}

}
