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
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.Timer;

/** Offline configurator: a FlatWindow holding one TeddyConfigurationPanel, with the window menu,
 * File > Exit and the footer clock.
 * @see FlatWindow
 *
 */
public class TeddyConfigurationWindow extends FlatWindow {

    //<editor-fold defaultstate="collapsed" desc="Private Attributes">
    // ATRIBUTES
    private int version=2;

    private FlatButton buttonExit = null;
    private FlatMenuItem menuExit = null;
    private PanelReloj panelReloj = null;
    private Timer secondTimer = null;

    private TeddyConfigurationPanel teddyPanel=null;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="TeddyConfigurationWindow - Constructor">
    // TEDDY CONFIGURATION WINDOW
    // Constructor
    public TeddyConfigurationWindow(int version) {
        // Stored before content() runs, because content() passes it to the TeddyConfigurationPanel
        // it creates.
        this.version=version;

        // Parameters
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Events
        addWindowListener(new WindowAdapter() {
            // Closing from the title bar goes through salir(), like the menu item and the toolbar
            // button.
            public void windowClosing(WindowEvent evt) {
                salir();
            }
        });

        // The clock ticks on the event dispatch thread once a second.
        secondTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timer();
            }
        });

        // Contents
        menuWindow();
        menuBar();
        menuButtons();
        content();
        footer();

        // panelReloj is created in footer(), so this call and the timer have to stay after it.
        reload();
        secondTimer.start();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Interface Componentes">
    // INTERFACE COMPONENTES
    // Menú emergente
    private void menuWindow() {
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
        addButtonMenu(new FlatButton[]{buttonExit});
    }

    // Pie de la ventana
    private void footer() {
        panelReloj = new PanelReloj();
        setFooter(panelReloj, new Dimension(24, 24));
    }

    // Contenido
    private void content() {
        teddyPanel = new TeddyConfigurationPanel(version, this);
        setContent(teddyPanel);
        // Adds the File options and Edit buttons to the tool bar.
        teddyPanel.selection();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Methods - Teddy">
    // METHODS - TEDDY
    // Exit - Windows closing
    private void salir() {
        int answer=0;
        if (teddyPanel.hasChanges()) {
            // Any open tab with unsaved edits is asked about first, whether or not this is the
            // last window.
            answer = FlatDialog.showDialog(this, Shared.getMessage("Warning"),
                    Shared.getMessage("There are pending changes. Dou you really want to close?"), true, (byte) 1);
        } else if (Teddy.lwindow.size()==1) {
            // Only the last window ends the application, so only then is the user asked.
            answer = FlatDialog.showDialog(this, Shared.getMessage("Closing"), Shared.getMessage("Do you really want to close?"),
                    true, (byte) 1);
        }
        if (answer != 0) return;

        if (Teddy.lwindow.size()==1) {
            // Ends the whole JVM, not just this window.
            System.exit(0);
        } else {
            Teddy.lwindow.remove(this);
            secondTimer.stop();
            setVisible(false);
            dispose();
        }
    }

    public void reload() {
        panelReloj.reload();
    }

    // Timer
    public void timer() {
        panelReloj.timer();
        teddyPanel.timer();
    }
    //</editor-fold>
}
