/*
 * Hosts a TeddyUpdatePanel built for a given version inside a FlatWindow frame, with a File/Exit
 * menu, an Exit toolbar button and a PanelReloj clock footer. The constructor builds the menu,
 * toolbar, content and footer in a fixed order, refreshes the clock, then starts a one-second
 * Swing Timer whose timer() ticks the clock panel and then the Teddy panel. The window close
 * button, the menu item and the toolbar button all route to salir(), which checks the shared
 * Teddy.lwindow list to decide between exiting the application and disposing only this window. The
 * startGUI overloads queue sizing and placement on the event thread, either from the mouse
 * pointer, from explicit coordinates, or centred on a parent frame. MyActionListener forwards the
 * name of the clicked menu item or button to an optional MenuListener.
 */
package sytetec.applications.teddy.trafficlight.gui;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.MainMenu;
import sytetec.applications.teddy.gui.PanelReloj;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** This framework includes the graphical user interface of the application
 * @see FlatWindow
 *
 */
public class TeddyUpdateWindow extends FlatWindow {

    //<editor-fold defaultstate="collapsed" desc="Private Attributes">
    // ATRIBUTES
    private int version=2;

    /**
     * Receives component names from MyActionListener; while it is null, selections are silently
     * dropped.
     */
    protected MenuListener menuListener = null;
    private FlatButton buttonExit = null;
    private FlatMenuItem menuExit = null;
    private PanelReloj panelReloj = null;

    /**
     * Created in content() with this window as owner; timer() forwards every tick to it, so it
     * must exist before the Timer starts.
     */
    private TeddyUpdatePanel teddyPanel=null;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Menu Listener (Interface)">
    // MENU LISTENER (INTERFACE)
    public abstract class MenuListener {
        /**
         * Receives the component name set with setName, not its displayed text.
         */
        public abstract void menuSelection(String menuName);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="TeddyUpdateWindow - Constructor">
    // TEDDY UPDATE WINDOW
    // Constructor
    public TeddyUpdateWindow(int version) {
        // Must be stored before content() runs, because content() passes it to the
        // TeddyUpdatePanel constructor.
        this.version=version;

        // Parameters
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Events
        addWindowListener(new WindowAdapter() {
            // The frame is set to do nothing on close, so the title-bar close goes through salir()
            // and gets the same confirmation and list handling as the Exit menu item and button.
            public void windowClosing(WindowEvent evt) {
                salir();
            }
        });

        // Contents
        menuWindow();
        menuBar();
        menuButtons();
        content();
        // footer() creates panelReloj, so it must run before reload() and before the Timer, both
        // of which dereference that panel.
        footer();

        reload();

        // The clock: timer() once a second on the event thread, started last.
        new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Runs on the event dispatch thread, so both panels are updated without extra
                // synchronisation.
                timer();
            }
        }).start();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Interface Componentes">
    // INTERFACE COMPONENTES
    // Menú emergente
    private void menuWindow() {
        // Installs MainMenu as the frame's pop-up window menu.
        setMenuWindow(new MainMenu());
    }

    // Barra de menú
    private void menuBar() {
        FlatMenuBar menuBar = new FlatMenuBar();

        // Archivo Salir
        FlatMenu menu = new FlatMenu();
        menu.setText(Shared.getMessage("&File"));

        menuExit = new FlatMenuItem();
        menuExit.setText(Shared.getMessage("&Exit"));
        menuExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                salir();
            }
        });
        menu.add(menuExit);
        menuBar.add(menu);

        setMenuBar(menuBar);
    }

    // Diferentes botones
    private void menuButtons() {
        JToolBar toolbar = new JToolBar();
        setMenuButtons(toolbar);

        //  Botón salir
        buttonExit = new FlatButton(Shared.getMessage("&Exit"));
        buttonExit.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/exit10.png"));
        buttonExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                salir();
            }
        });
        // Exit is the only toolbar button, followed by a separator.
        addButtonMenu(new FlatButton[]{buttonExit});

        addButtonSeparator();
    }

    // Pie de la ventana
    private void footer() {
        // Panel
        panelReloj = new PanelReloj();
        // The clock panel becomes the footer, with a 24x24 size hint passed to FlatWindow.
        setFooter(panelReloj, new Dimension(24, 24));
    }

    //<editor-fold defaultstate="collapsed" desc="Change text label">
    public void messageFooter(String texto) {
        // Only valid after construction, since panelReloj is created by footer().
        panelReloj.mensaje(texto);
    }
    //</editor-fold>

    // Contenido
    private void content() {
        teddyPanel = new TeddyUpdatePanel(version, this);
        setContent(teddyPanel);
        teddyPanel.selection();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Methods - Teddy">
    // METHODS - TEDDY
    // Exit - Windows closing
    private void salir() {

        // Ask - Only the last one
        if (Teddy.lwindow.size()==1) {
            // Only a result of 0 from the dialog ends the JVM; any other answer keeps the last
            // window open.
            int i = FlatDialog.showDialog(this, Shared.getMessage("Closing"), Shared.getMessage("Do you really want to close?"),
                    true, (byte) 1);
            if (i == 0) {
                System.exit(0);
            }
        } else {
            // Remove window
            Teddy.lwindow.remove(this);
            // The window was removed from Teddy.lwindow just above, so a later close of another
            // window sees the reduced count and can reach the exit prompt.
            setVisible(false);
            dispose();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void reload() {
        // Reloj
        panelReloj.reload();
    }
    //-----------------------------------------------------------------------------------------------------------------
    public void grants () {
    }
    //-----------------------------------------------------------------------------------------------------------------
    public void help () {
        
    }
    //-----------------------------------------------------------------------------------------------------------------
    // Timer
    public void timer() {
        // Reloj
        panelReloj.timer();
        // Teddy
        teddyPanel.timer();
    }
    // Edit - Editable data
    public void edit(boolean edit) {

    }
    //-----------------------------------------------------------------------------------------------------------------
    // Change menu listener
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    // Get menu listener
    public MenuListener getMenuListener() {
        return menuListener;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="GraphicsUserInterface - Graphic User Interface">
    //<editor-fold defaultstate="collapsed" desc="startGUI on App - automaticSystemLocation=true and Resizable=true">
    // StartGUI on App - View last
    public void startGUI () {
        // Defers to the event thread and sizes the window from the mouse position, with platform
        // placement enabled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showGUI(true);
        }});
    }

    // StartGUI with Window
    private class MyRunnable implements Runnable {
        /**
         * x and y start as the requested position and are replaced by centred values in run() when
         * a parent frame was found.
         */
        private int x=0, y=0, w=0, h=0;
        private JFrame jFrame=null;
        private boolean resizable=true;
        private boolean automaticSystemLocation=false;

         /**
          * The parent frame is resolved here on the caller's thread, while the position is
          * computed later in run().
          */
         public MyRunnable(Component component, int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
             jFrame=getJFrame(component);
             this.x=x;this.y=y;
             this.w=w;this.h=h;
             this.resizable=resizable;
             this.automaticSystemLocation=automaticSystemLocation;
        }

        public void run() {
            if (jFrame!=null) {
                // Centres on the parent frame; for example, a frame at x=100 with width 800 and
                // w=400 gives x=100+(800-400)/2=300.
                x=jFrame.getX()+(jFrame.getWidth()-w)/2;
                y=jFrame.getY()+(jFrame.getHeight()-h)/2;
            }
            // A window larger than its parent would get a negative origin, so it is clamped to 0.
            if (x<0) x=0;if (y<0) y=0;
            showGUI(x,y,w,h,resizable,automaticSystemLocation);
        }

        /**
         * Walks up the parent chain recursively; a null component, or a chain without a JFrame,
         * ends with a NullPointerException that is caught and returned as null.
         */
        private JFrame getJFrame(Component item) {
            try {
                if (item instanceof JFrame)
                    return (JFrame) item;
                return getJFrame(item.getParent());
            } catch (Exception e) {
                return null;
            }
        }
     }

    // StartGUI with component
    public void startGUI (Component component, int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
        MyRunnable runnable=new MyRunnable(component,x,y,w,h,resizable,automaticSystemLocation);
        SwingUtilities.invokeLater(runnable);
    }

    // StartGUI with x-y
    public void startGUI (int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
        // With no component, the given x and y are used as they are, clamped at 0.
        MyRunnable runnable=new MyRunnable(null,x,y,w,h,resizable,automaticSystemLocation);
        SwingUtilities.invokeLater(runnable);
    }

    // ShowGUI with x-y
    public void showGUI (int x, int y, int w, int h, boolean resizable, boolean automaticSystemLocation) {
        setLocation(x, y);
        if (automaticSystemLocation) {
            // Set after setLocation, because calling setLocation later would clear the
            // platform-placement flag.
            setLocationByPlatform(true);
        }
        setPreferredSize(new Dimension(w, h));
        setResizable(resizable);
        setVisible(true);
        // pack() sizes the window to the (w, h) preferred size set above.
        pack();
    }

    // ShowGUI
    public void showGUI (boolean automaticSystemLocation) {
        int x, y, w, h;

        PointerInfo pointerInfo = MouseInfo.getPointerInfo();
        GraphicsDevice gd = GraphicsEnvironment. getLocalGraphicsEnvironment().getDefaultScreenDevice();

        x = (int) pointerInfo.getLocation().getX();
        y = (int) pointerInfo.getLocation().getY();

        // Only the default screen's display mode is consulted, even when the pointer is on another
        // monitor.
        int screenWidth = gd.getDisplayMode().getWidth();
        int screenHeight = gd.getDisplayMode().getHeight();

        // Size from the pointer position to the screen edge
        w = screenWidth-(x % screenWidth);
        // Example: on a 1920x1080 screen with the pointer at (500, 300), w=1420 and h=780; a
        // pointer at x=2420 on a second monitor wraps to 500 through the modulo and also gets
        // w=1420.
        h = screenHeight-(y % screenHeight);

        setLocation(x, y);
        if (automaticSystemLocation) {
            setLocationByPlatform(true);
        }
        setPreferredSize(new Dimension(w, h));
        setResizable(true);

        setVisible(true);
        pack();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="GUI Separator Panel">
    // GUI Separator
    public static JPanel getPanelSeparator (int width, int height) {
        // An empty FlatPanel with only a preferred size, used as a spacer.
        FlatPanel flatPanel=new FlatPanel();
        flatPanel.setPreferredSize(new Dimension(width,height));
        return flatPanel;
    }

    // GUI Margins
    public static void setPanelMargins(FlatPanel panel, Insets insets) {
        // Expects a BorderLayout panel; because NORTH and SOUTH use only the preferred height and
        // EAST and WEST only the width, the margins become insets.top, insets.bottom, insets.right
        // and insets.left.
        panel.add(getPanelSeparator(insets.left, insets.top), BorderLayout.NORTH);
        panel.add(getPanelSeparator(insets.right, insets.bottom), BorderLayout.SOUTH);
        panel.add(getPanelSeparator(insets.right, insets.bottom), BorderLayout.EAST);
        panel.add(getPanelSeparator(insets.left, insets.top), BorderLayout.WEST);
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="MyActionListener - MyActionListener">
    // MyActionListener
    private class MyActionListener implements ActionListener {

        /**
         * Reads the source's name as a menu item, button or toggle button, tested in that order;
         * other sources, or a null name, produce no callback.
         */
        public void actionPerformed(ActionEvent e) {
            String menuName=null;
            if (e.getSource() instanceof FlatMenuItem) {
                FlatMenuItem menuItem = (FlatMenuItem) e.getSource();
                menuName = menuItem.getName();
            } else if (e.getSource() instanceof FlatButton) {
                FlatButton button = (FlatButton) e.getSource();
                menuName = button.getName();
            } else if (e.getSource() instanceof FlatToggleButton) {
                FlatToggleButton button = (FlatToggleButton) e.getSource();
                menuName = button.getName();
            }
            // The listener is fetched on every event, so a listener set after construction still
            // takes effect.
            MenuListener menuListener = getMenuListener();
            if (menuName != null && menuListener != null) {
                if (menuListener != null)
                    menuListener.menuSelection(menuName);
            }
        }
    }
    //</editor-fold>
}
