/*
 * Provides a Swing panel for upgrading or downgrading a controller's ROM. The upper table collects
 * the address, backplane, protocol and language. The Upgrade and Downgrade buttons each start a
 * Sender thread, which reads those fields, calls the matching Configurador routine and writes
 * coloured status lines into the text panel. Progress reported through the one shared
 * MyProgressListener goes to the same text panel and to a progress bar, which is visible only
 * while a Sender runs. The four menu buttons are added to the root window when the panel is
 * selected and removed when it is deselected.
 */
package sytetec.applications.teddy.trafficlight.gui.update;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.communications.ssh.Configurador;
import sytetec.applications.teddy.communications.ssh.SecureChannel;
import sytetec.applications.teddy.configuration.ConfigurationMessages;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyUpdateWindow;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatWindow;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class PanelUpdateROM extends PanelGeneric {
    /**
     * Chooses the upgrade routine inside Sender: 2 and 3 each have a branch, and any other value
     * skips the Configurador call while the finish messages are still written.
     */
    private int version = 2;

    private TeddyUpdateWindow window = null;

    private FlatPanel panel1 = null;
    private FlatPanel panel2 = null;

    private FlatButton buttonUpgrage = null;
    private FlatButton buttonDowngrade = null;
    private FlatButton buttonCopy = null;
    private FlatButton buttonTrash = null;

    private sytetec.applications.teddy.trafficlight.gui.components.PanelTexto panelTexto = null;
    /**
     * A single instance is passed to every Configurador call, so all progress reports land in
     * panelTexto and progressBar.
     */
    private MyProgressListener progresListener = new MyProgressListener();
    private FlatTableInput tabla1 = null;
    private FlatTableInput tabla2 = null;
    private FlatProgressBar progressBar = null;
    /**
     * Sender reads its rows back with the same Shared.getMessage keys used when they were added in
     * initialise, so a key must change in both places together.
     */
    public FlatTableInput table1 = null; //Table with connection parameters

    //Constructors__________________________________________________________________________

    public PanelUpdateROM(int version, TeddyUpdateWindow win) {
	this.version = version;
	window = win;
	// Components must exist before reload or selection touch them, so initialise runs first.
	initialise();
	reload();
    }

    //Public methods________________________________________________________________________

    public void editable(boolean editable) {
	super.editable(editable);
    }

    //This method is called when the panel is selected
    public void selection() {
	try {
	    // If the root is not a FlatWindow, the cast throws and the buttons are not added, but
	    // reload below still runs.
	    FlatWindow ventana = (FlatWindow)SwingUtilities.getRoot(this);
	    ventana.addButtonSeparator();
	    ventana.addButtonMenu(new FlatButton[]{buttonUpgrage});
	    ventana.addButtonMenu(new FlatButton[]{buttonDowngrade});
	    ventana.addButtonSeparator();
	    ventana.addButtonMenu(new FlatButton[]{buttonCopy});
	    ventana.addButtonMenu(new FlatButton[]{buttonTrash});
	} catch (Exception e) {
	}
	reload();
    }

    //This method is called when the panel is being deselected
    public void deselection() {
	try {
	    FlatWindow ventana = (FlatWindow)SwingUtilities.getRoot(this);
	    // Removes exactly the four buttons added in selection, so repeated select and deselect
	    // cycles do not pile up menu entries.
	    ventana.removeComponentMenu(new Component[]{buttonUpgrage});
	    ventana.removeComponentMenu(new Component[]{buttonDowngrade});
	    ventana.removeComponentMenu(new Component[]{buttonCopy});
	    ventana.removeComponentMenu(new Component[]{buttonTrash});
	} catch (Exception e) {
	}
    }

    public void timer() {
	//Nothing here
    }

    public void grants() {
	//Nothing here
    }

    //Private methods_______________________________________________________________________

    private void reload() {
    }

    private void initialise() {
	try {
	    //Menu
	    buttonUpgrage = new FlatButton(Shared.getMessage("&Upgrade to M"));
	    buttonUpgrage.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-arrows.png"));
	    // The preferred width comes from the label text, so each button is sized to its own
	    // caption.
	    buttonUpgrage.setPreferredSize(new Dimension(buttonUpgrage.getStringWidth(), 0));
	    buttonUpgrage.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    upgrade();
		}
	    });
	    buttonDowngrade = new FlatButton(Shared.getMessage("&Downgrade to ITC"));
	    buttonDowngrade.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/down.png"));
	    buttonDowngrade.setPreferredSize(new Dimension(buttonDowngrade.getStringWidth(), 0));
	    buttonDowngrade.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    downgrade();
		}
	    });
	    buttonCopy = new FlatButton(Shared.getMessage("&Copy"));
	    buttonCopy.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/copy.png"));
	    buttonCopy.setPreferredSize(new Dimension(buttonCopy.getStringWidth(), 0));
	    buttonCopy.setPreferredSize(new Dimension(buttonCopy.getStringWidth(), 0));
	    buttonCopy.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    copyToClipboard();
		}
	    });
	    buttonTrash = new FlatButton(Shared.getMessage("Clea&r window"));
	    buttonTrash.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
	    buttonTrash.setPreferredSize(new Dimension(buttonTrash.getStringWidth(), 0));
	    buttonTrash.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    trash();
		}
	    });

	    //Panels
	    panel1 = new FlatPanel();
	    panelTexto = new sytetec.applications.teddy.trafficlight.gui.components.PanelTexto();
	    panel1.setLayout(new BorderLayout());
	    panel1.add(panelTexto, BorderLayout.CENTER);
	    panel2 = new FlatPanel();
	    progressBar = new FlatProgressBar();
	    progressBar.setMinimum(0);
	    progressBar.setMaximum(100);
	    progressBar.setValue(0);
	    progressBar.setStringPainted(true);
	    // This table holds only the progress row, and the panel wrapping it stays hidden until a
	    // Sender shows it.
	    tabla1 = new FlatTableInput(0);
	    tabla1.addComponent(Shared.getMessage("Progress"), progressBar, 22);
	    panel2.setLayout(new BorderLayout());
	    panel2.add(tabla1.getScrollPane(), BorderLayout.CENTER);
	    FlatPanel panelComunicacion = new FlatPanel();

	    //Communication table with connection parameters

	    table1 = new FlatTableInput(150);
	    table1.addTextField(Shared.getMessage("Address"), 22);
	    // When Teddy.rootSpecial is set, the backplane is typed in clear text; otherwise the field
	    // is masked. Sender reads it through getValue in both cases.
	    if (!Teddy.rootSpecial) {
		table1.addPasswordField(Shared.getMessage("Backplane"), 22);
	    } else {
		table1.addTextField(Shared.getMessage("Backplane"), 22);
	    }
	    // Protocol choices come from the fixed list in getProtocols, and language choices come
	    // from the loaded configuration.
	    table1.addComboBox(Shared.getMessage("Protocol"), getProtocols(), 22);
	    table1.addComboBox(Shared.getMessage("Language"), getLanguages(), 22);

	    table1.setEditable(true);
	    //Upper communication panel
	    panelComunicacion.setLayout(new BorderLayout());
	    panelComunicacion.add(table1.getScrollPane(), BorderLayout.CENTER);
	    this.setLayout(new BorderLayout());
	    this.add(panel1, BorderLayout.CENTER);
	    this.add(panel2, BorderLayout.SOUTH);
	    this.add(panelComunicacion, BorderLayout.NORTH);
	    // Sender toggles this visibility around each run, so the progress bar appears only during
	    // an operation.
	    panel2.setVisible(false);
	} catch (Exception e) {
	}
    }

    private void upgrade() {
	// Every click starts a new thread; the buttons are disabled inside run rather than here.
	Sender sender = new Sender("upgrade", this);
	sender.start();
    }

    private void downgrade() {
	Sender sender = new Sender("downgrade", this);
	sender.start();
    }

    private void copyToClipboard() {
	panelTexto.copyToClipboard();
    }

    private void trash() {
	panelTexto.clear();
    }

    private String[] getLanguages() {
	// Collects the name of each ConfigurationMessages entry in configuration order; an empty
	// configuration gives an empty combo box.
	List<String> lista = new ArrayList<String>();
	for (ConfigurationMessages cm : Shared.configuration.getConfigurationMessages()) {
	    lista.add(cm.name);
	}
	return lista.toArray(new String[lista.size()]);
    }

    private String[] getProtocols() {
	// The order here is the order shown in the Protocol combo box; the selected string is passed
	// unchanged to Configurador.
	List<String> lista = new ArrayList<String>();
	lista.add("Rmy");
	lista.add("Dynamic");
	lista.add("City");
	lista.add("Rtac");
	lista.add("Cmy");
	lista.add("Epmmop");
	return lista.toArray(new String[lista.size()]);
    }

    //Inner classes_________________________________________________________________________

    private class Sender extends Thread {
	private String action = null;
	private SecureChannel ssh = null;
	private javax.swing.Timer timer = null;

	public Sender(String action, PanelUpdateROM panelUpdateROM) {
	    this.action = action;
	}

	public void run() {
	    // The previous log is cleared and both action buttons are disabled before any remote call,
	    // so the output shows a single operation.
	    panelTexto.clear();
	    panel2.setVisible(true);
	    buttonUpgrage.setEnabled(false);
	    buttonDowngrade.setEnabled(false);


	    //Conection parameters

	    String address = (String)table1.getValue(Shared.getMessage("Address"));
	    String backplane = (String)table1.getValue(Shared.getMessage("Backplane"));
	    // getSelectedItem returns null when a combo box has no items, for example when no
	    // languages are configured, and that null is passed on as the language.
	    String protocol = (String)((FlatComboBox)table1.getComponentValue(Shared.getMessage("Protocol"))).getSelectedItem();
	    String language = (String)((FlatComboBox)table1.getComponentValue(Shared.getMessage("Language"))).getSelectedItem();

	    try {
		// Matching ignores case. An action other than upgrade or downgrade does nothing except
		// show and hide the progress panel.
		if (action.equalsIgnoreCase("upgrade")) {
		    if (version == 2) {
			panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Upgrade ITC2"));
			// Configurador reports through progresListener while this call runs, so log lines and
			// bar updates arrive before the finish messages below.
			Configurador.upgradeToM(address, backplane, protocol, language, progresListener);
		    } else if (version == 3) {
			panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Upgrade ITC3"));
			Configurador.upgradeToM_ITC3(address, backplane, protocol, language, progresListener);
		    }
		    panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Upgrade finished properly"));
		    panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Reboot is required to apply changes"));
		    repaint();
		} else if (action.equalsIgnoreCase("downgrade")) {
		    // A downgrade uses only the address and the SSH port from the shared configuration;
		    // backplane, protocol and language are ignored.
		    Configurador.downgradeToITC(address, Shared.configuration.portSSH, progresListener);
		    panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Downgrade finished properly"));
		    panelTexto.newLine("\033[0;32;40m" + Shared.getMessage("Controller is restarting"));
		    repaint();
		}
	    } catch (Exception e) {
		// The exception text is written with a red ANSI colour prefix instead of the green used
		// for success. Because the catch does not return, the clean-up below still runs.
		panelTexto.newLine("\033[0;31;40m" + e.getMessage());
	    }

	    // Restores the idle state after success or failure, hiding the progress bar and
	    // re-enabling both actions.
	    panel2.setVisible(false);
	    buttonUpgrage.setEnabled(true);
	    buttonDowngrade.setEnabled(true);
	}
    }

    private class MyProgressListener extends ProgressListener {
	public MyProgressListener() {
	}

	public void progress(String mensaje, float p) {
	    // An empty message updates only the bar. A non-empty one is also logged with a
	    // white-on-black ANSI prefix.
	    if (mensaje.length() > 0) {
		panelTexto.newLine("\033[0;37;40m" + mensaje);
		panelTexto.repaint();
	    }
	    // The fraction is truncated, so 42.9 shows as 42 on the 0–100 bar.
	    progressBar.setValue((int)p);
	    progressBar.repaint();
	}
    }
}
