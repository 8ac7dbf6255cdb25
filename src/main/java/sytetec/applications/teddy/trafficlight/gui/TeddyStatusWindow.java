package sytetec.applications.teddy.trafficlight.gui;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.MainMenu;
import sytetec.applications.teddy.gui.PanelReloj;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerLOGGER;
import sytetec.applications.teddy.trafficlight.controllers.ITC_ControllerServer;
import sytetec.applications.teddy.trafficlight.controllers.M_ServerController;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatMenu;
import art.library.gui.flat.FlatMenuBar;
import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_Controller;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Main status window. It owns one M_Controller that is shared by the M server, the logger and the
 * ITC server controllers, and it refreshes its panels once a second.
 */
public class TeddyStatusWindow extends FlatWindow {

	// VARIABLES
	private int version = 2;

	public M_Controller m_controller = null;
	private ITC_ControllerServer itc_serverController = null;
	private M_ServerController m_serverController = null;
	private ControllerLOGGER loggerController = null;

	protected MenuListener menuListener = null;
	protected MyActionListener myActionListener = null;
	protected Timer secondTimer = null; // Temporiza el reloj

	// Componentes
	private FlatButton buttonExit = null;
	private FlatMenuItem menuExit = null;

	// JPanel
	private PanelReloj panelReloj = null;
	private TeddyStatusPanel teddyPanel = null;

	// FUNCIONAMIENTO
	// ////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////
	// /////////////////// CONSTRUCTOR ////////////////////////
	// ///////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////
	public TeddyStatusWindow(int version) {
		// Primero inicializamos
		this.version = version;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		myActionListener = new MyActionListener();
		// A Swing Timer fires on the event dispatch thread every 1000 ms, so timer() may touch
		// components directly. It is started only at the end of the constructor, after both panels
		// exist.
		secondTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				timer();
			}

		});

		// Al cerrar
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Because the later DO_NOTHING_ON_CLOSE replaces the earlier close operation, closing the
		// window always goes through salir().
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				salir();
			}
		});

		// Dibujamos
		menuWindow();
		menuBar();
		menuButtons();
		// content() assigns m_controller and the server controllers before TeddyStatusPanel is
		// built with this window, so the getters are already set by then.
		content();
		// footer() must run before reload() and the timer, because both call panelReloj.
		footer();

		// Y cargamos los datos
		reload();

		// y lanzamos el reloj
		secondTimer.start();
	}

	public M_ServerController getMServerController() {
		return m_serverController;
	}

	public ITC_ControllerServer getITCServerController() {
		return itc_serverController;
	}

	public ControllerLOGGER getLoggerController() {
		return loggerController;
	}

	public M_Controller getController() {
		return m_controller;
	}

	private void menuWindow() {
		setMenuWindow(new MainMenu());
	}

	private void menuBar() {
		FlatMenuBar menuBar = new FlatMenuBar();

		FlatMenu menu = new FlatMenu();
		menu.setText(Shared.getMessage("&File"));

		menuExit = new FlatMenuItem();
		menuExit.setText(Shared.getMessage("&Exit"));
		menuExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				salir();
			}

		});
		menu.add(menuExit);
		menuBar.add(menu);
		setMenuBar(menuBar);
	}

	private void menuButtons() {
		JToolBar toolbar = new JToolBar();
		setMenuButtons(toolbar); // SUSTITUYE EL MENU BUTTONS POR EL TOOLBAR

		// Creamos y les damos iconos

		buttonExit = new FlatButton(Shared.getMessage("&Exit"));
		buttonExit.setIcon(Resources
				.getResourceURL("data/sytetec.applications.teddy/icons/24x24/exit10.png"));

		// Les añadimos los listener
		buttonExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				salir();
			}
		});

		// añadimos al toolBar
		addButtonMenu(buttonExit); // USA EL ANTERIOR (SOBRE EL TOOLBAR)

		addButtonSeparator();
	}

	private void footer() {
		panelReloj = new PanelReloj();
		setFooter(panelReloj, new Dimension(24, 24)); // USA EL ANTERIOR (SOBRE
														// EL CONTENIDO)
	}

	public void messageFooter(String text) {
		panelReloj.mensaje(text);
	}

	private void content() {

		m_controller = new M_Controller("");

		m_serverController = new M_ServerController(m_controller);
		// Each controller is started as soon as it is created and shares the same m_controller
		// instance.
		m_serverController.start();

		loggerController = new ControllerLOGGER(m_controller);
		loggerController.start();

		itc_serverController = new ITC_ControllerServer(m_controller);
		itc_serverController.start();

		teddyPanel = new TeddyStatusPanel(version, this);
		setContent(teddyPanel); // Sobre el anterior

		// Promocionamos el panel como predeterminado
		teddyPanel.selection();
	}

	/**
	 * When this is the only window in Teddy.lwindow, the user is asked to confirm, and answer 0
	 * ends the whole JVM. Otherwise the window unregisters itself, stops its clock, hides,
	 * disconnects both server controllers and disposes.
	 */
	private void salir() {
		// Si solo hay una ventana (Ella)
		if (Teddy.lwindow.size() == 1) {
			// Dialogo de confirmacion
			int answer = FlatDialog.showDialog(
					TeddyStatusWindow.this,
					Shared.getMessage("Closing"),
					Shared.getMessage("Do you really want to close?"),
					true, (byte) 1);
			// Y si es correcto
			if (answer == 0) {
				// Salimos y cerramos servicios por defecto
				System.exit(0);
			}
		}

		else {
			Teddy.lwindow.remove(this);
			secondTimer.stop();
			this.setVisible(false);
			// Without an address the window's M and ITC threads stay disconnected; the logger ends
			m_controller.getDeviceInformation().address = null;
			this.getLoggerController().finish();
			// Disconnect failures are ignored, so one failing controller does not stop the other
			// from disconnecting or the window from being disposed.
			try {
				this.getMServerController().disconnect();
			} catch (Exception e) {
			}
			try {
				this.getITCServerController().disconnect();
			} catch (Exception e) {
			}
			this.dispose();
		}
	}

	public void reload() {
		teddyPanel.reload();
		panelReloj.reload();
	}

	public void grants() {
	}
	public void help(){};

	/**
	 * Dispatches the source component's getName() to the MenuListener. Sources of other types, or
	 * a component with no name, give a null action and nothing is sent.
	 */
	private class MyActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			String action = null;

			if (actionEvent.getSource() instanceof FlatMenuItem) {
				FlatMenuItem menuItem = (FlatMenuItem) actionEvent.getSource();
				action = menuItem.getName();
			} else if (actionEvent.getSource() instanceof FlatButton) {
				FlatButton button = (FlatButton) actionEvent.getSource();
				action = button.getName();
			} else if (actionEvent.getSource() instanceof FlatToggleButton) {
				FlatToggleButton button = (FlatToggleButton) actionEvent
						.getSource();
				action = button.getName();
			}

			// Lanzamos el MenuListener
			MenuListener listener = getMenuListener();
			if (action != null && listener != null && listener != null) {
				listener.menuSelection(action);
			}
		}
	}

	public void timer() {
		panelReloj.timer();
		teddyPanel.timer();
	}

	public void edit(boolean value) {

	}

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;

	}

	public MenuListener getMenuListener() {
		return menuListener;
	}

	/**
	 * This is a non-static inner class, so subclasses need an enclosing TeddyStatusWindow
	 * instance.
	 */
	public abstract class MenuListener {
		public abstract void menuSelection(String action);
	}

	/**
	 * Inicia la ventana en modo Swing
	 */
	public void startGUI() {
		// Definimos el trabajo
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showGUI(true);
			}
		};

		// Y se lo enviamos a EDT
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Inicia la ventana en modo Swing
	 */
	public void startGUI(Component component, int x, int y, int w, int h,
			boolean resizable, boolean automaticSystemLocation) {
		// Definimos el trabajo
		MyRunnable runnable = new MyRunnable(component, x, y, w, h, resizable,
				automaticSystemLocation);

		// Y se lo enviamos a EDT
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Inicia la ventana en modo Swing
	 */
	public void startGUI(int x, int y, int w, int h, boolean resizable,
			boolean automaticSystemLocation) {
		// Definimos el trabajo
		MyRunnable runnable = new MyRunnable(null, x, y, w, h, resizable,
				automaticSystemLocation);

		// Y se lo enviamos a EDT
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Runs later on the event dispatch thread and centres the window over the JFrame that contains
	 * the given component. With no such frame, the given x and y are used.
	 */
	private class MyRunnable implements Runnable {
		// Propiedades
		private int x;
		private int y;
		private int w;
		private int h;
		private JFrame jFrame;
		private boolean resizable;
		private boolean automaticSystemLocation;

		// Constructor
		public MyRunnable(Component component, int x, int y, int w, int h,
				boolean resizable, boolean automaticSystemLocation) {
			// Obtenemos la ventana padre para hallar las coordenadas
			jFrame = getJFrame(component);
			// Predeterminados
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			// Por sinos acaso
			this.resizable = resizable;
			this.automaticSystemLocation = automaticSystemLocation;
		}

		@Override
		public void run() {
			// Si hay ventana procedemos al calculo
			if (jFrame != null) {
				// Calculamos
				x = jFrame.getX() + (jFrame.getWidth() - w) / 2;
				y = jFrame.getY() + (jFrame.getHeight() - h) / 2;
			}
			// Vamos a cuadrar limites minimos
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}

			// Y mostramos
			showGUI(x, y, w, h, resizable, automaticSystemLocation);
		}

		/**
		 * Recupera la ventana padre
		 * 
		 * @param component
		 * @return
		 */
		private JFrame getJFrame(Component component) {
			// Walks up the parent chain. A null component, or a chain with no JFrame, ends in an
			// exception on null and returns null.
			try {
				// Si hemos llegado al padre devolvemos si ha encontrado
				// resultado
				if (component instanceof JFrame) {
					return (JFrame) component;
				}
				// Si no seguimos preguntando al padre
				else {
					return getJFrame(component.getParent());
				}
			} catch (Exception e) {
				// Y si ha habido error devolvemos vacio
				return null;
			}
		}
	}

	/**
	 * Inicia la ventana en modo Swing
	 */
	public void showGUI(int x, int y, int w, int h, boolean resizable,
			boolean automaticSystemLocation) {

		// Definimos la localizacion predefinida del sistema
		this.setLocation(x, y);
		// Sacamos o cancelamos la colocación prederminada por el sistema
		if (automaticSystemLocation) {
			// This is called after setLocation, so the platform placement wins over x and y when
			// the window is shown.
			this.setLocationByPlatform(true);
		}

		// definimos el tamaño
		this.setPreferredSize(new Dimension(w, h));

		// Definimos si puede redimensionar
		this.setResizable(resizable);

		// Hacemos visible
		this.setVisible(true);

		// Ajustamos al contenido
		this.pack();
	}

	/**
	 * Inicia la ventana en modo Swing
	 */
	public void showGUI(boolean automaticSystemLocation) {

		// Obtenemos las coordenadas del ratón en el momento de la llamada
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();

		// Cogemos los datos de la posicion del ratón
		int x = (int) pointerInfo.getLocation().getX();
		int y = (int) pointerInfo.getLocation().getY();
		// Obtenemos el tamaño de la pantalla
		int screenWidth = gd.getDisplayMode().getWidth();
		int screenHeight = gd.getDisplayMode().getHeight();
		// Y calculamos la ventana (desde el raton el tamaño de la pantalla
		int w = screenWidth - x % screenWidth;
		int h = screenHeight - y % screenHeight;

		// Definimos la localizacion predefinida del sistema
		this.setLocation(x, y);
		// Sacamos o cancelamos la colocación prederminada por el sistema
		if (automaticSystemLocation) {
			this.setLocationByPlatform(true);
		}

		// definimos el tamaño
		this.setPreferredSize(new Dimension(w, h));
		// Definimos si puede redimensionar
		this.setResizable(true);
		// Hacemos visible
		this.setVisible(true);
		// Ajustamos al contenido
		this.pack();
	}

	/**
	 * Empty panel with a fixed preferred size, used as a spacer.
	 */
	public static JPanel getPanelSeparator(int width, int height) {
		FlatPanel flatPanel = new FlatPanel();
		flatPanel.setPreferredSize(new Dimension(width, height));
		return flatPanel;
	}

	public static void setPanelMargins(FlatPanel panel, Insets insets) {
		panel.add(getPanelSeparator(insets.left, insets.top), BorderLayout.NORTH);
		panel.add(getPanelSeparator(insets.right, insets.bottom), BorderLayout.SOUTH);
		panel.add(getPanelSeparator(insets.right, insets.bottom), BorderLayout.EAST);
		panel.add(getPanelSeparator(insets.left, insets.top), BorderLayout.WEST);
	}

}
