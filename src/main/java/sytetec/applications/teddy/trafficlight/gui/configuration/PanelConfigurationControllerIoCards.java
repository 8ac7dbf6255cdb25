/*
 * Manages the controller's I/O cards as tabs, one PanelConfigurationControllerIoCard per card,
 * with add and remove buttons placed in the enclosing window's menu while this panel is shown.
 * Adding or removing a card goes through the configuration model, and then reload rebuilds every
 * tab from lioCards. panelSelected tracks the current tab, so that selection and deselection are
 * passed on to it and removeIoCard knows which card to drop.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_IoCard;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel de configuración de los módulos de I/O del controlador.
 */
public class PanelConfigurationControllerIoCards extends PanelGeneric
{
  // Variables
  private M_ControllerConfiguration m_controllerConfiguration = null;

  // Objetos
  private FlatTabbedPane flatTabbedPane = null;
  private FlatButton buttonAdd = null;
  private FlatButton buttonRemove = null;

  /**
   * The tab currently shown, or null when there is none; it is reset by reload and by the tab
   * change listener.
   */
  private PanelGeneric panelSelected = null;

  // Listeners
  private ChangeListener myChangeListener = null;

  /**
   * Inicializa el panel.
   *
   * @param m_controllerConfiguration Modelo
   */
  public PanelConfigurationControllerIoCards(M_ControllerConfiguration m_controllerConfiguration)
  {
    super();

    this.m_controllerConfiguration = m_controllerConfiguration;

    initialise();
    reload();
  }

  /**
   * Establece si el panel es editable.
   *
   * @param value
   */
  public void editable(boolean value)
  {
    super.editable(value);
    grants();
    // Rebuilds all tabs after grants so that the freshly created card panels also get the new
    // editable state.
    reload();
  }

  /**
   * Metodo invocado cuando el panel pasa a mostrarse.
   */
  public void selection()
  {
    try
    {
      // The root is cast to FlatWindow; if the cast or a menu call throws, the buttons are not
      // added, but the selected tab still receives selection.
      FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
      window.addButtonSeparator();
      window.addButtonMenu(new FlatButton[]{buttonAdd});
      window.addButtonMenu(new FlatButton[]{buttonRemove});
    }
    catch (Exception e) {}

    if (panelSelected != null) panelSelected.selection();
  }

  /**
   * Método invocado cuando el panel deja de mostrarse.
   */
  public void deselection()
  {
    try
    {
      FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
      // Removes the same button instances that selection added.
      window.removeComponentMenu(new Component[]{buttonAdd});
      window.removeComponentMenu(new Component[]{buttonRemove});
    }
    catch (Exception e) {}

    if (panelSelected != null) panelSelected.deselection();
  }

  /**
   * Aplica permisos sobre los controles del panel.
   */
  public void grants()
  {
    try
    {
      // At most 16 cards: Add hides at 16 and Remove hides when the list is empty, and both hide
      // when the panel is not editable.
      buttonAdd.setVisible((m_controllerConfiguration.lioCards.size() < 16) && isEditable());
      buttonRemove.setVisible((m_controllerConfiguration.lioCards.size() > 0) && isEditable());

      // Each tab is cast to PanelGeneric; reload adds only PanelConfigurationControllerIoCard
      // tabs.
      for (int i = 0; i < flatTabbedPane.getTabCount(); i++)
      {
        ((PanelGeneric) flatTabbedPane.getComponentAt(i)).editable(isEditable());
      }
    }
    catch (Exception e) {}
  }

  /**
   * Carga todos los campos del modelo en el panel.
   */
  private void reload()
  {
    try
    {
      // The listener is detached while tabs are removed and rebuilt, so the selection changes this
      // causes do not call selection or deselection on panels that are being discarded.
      flatTabbedPane.removeChangeListener(myChangeListener);
      flatTabbedPane.removeAll();

      for (M_IoCard m_iocard : m_controllerConfiguration.lioCards)
      {
        PanelConfigurationControllerIoCard panelConfigurationIoCard = new PanelConfigurationControllerIoCard(m_controllerConfiguration, m_iocard);
        panelConfigurationIoCard.editable(isEditable());

        // Tab titles use the card's number with a space on each side.
        flatTabbedPane.addTab(" " + m_iocard.number + " ", panelConfigurationIoCard);
      }
    }
    catch (Exception e) {}

    grants();

    // After a rebuild this takes whatever the pane now reports as selected, without calling
    // selection on it; the listener is attached again only afterwards.
    panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
    flatTabbedPane.addChangeListener(myChangeListener);
    revalidate();
    repaint();
  }

  /**
   * Inicializa los widgets.
   */
  private void initialise()
  {
    // Botón de agregar un módulo de I/O nuevo
    buttonAdd = new FlatButton(Shared.getMessage("&Add I/O card"));
    buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
    buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(), 0));
    buttonAdd.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        addIoCard();
      }
    });

    // Botón de eliminar el módulo de I/O seleccionado
    buttonRemove = new FlatButton(Shared.getMessage("&Remove I/O card"));
    buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/clear.png"));
    buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(), 0));
    buttonRemove.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        removeIoCard();
      }
    });

    // Pestanas de los módulos
    flatTabbedPane = new FlatTabbedPane();
    flatTabbedPane.allowTitleChange(false);
    flatTabbedPane.addChangeListener(myChangeListener = new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Passes the hide notice to the old tab and the show notice to the new one.
        if (panelSelected != null) panelSelected.deselection();
        panelSelected = (PanelGeneric) flatTabbedPane.getSelectedComponent();
        if (panelSelected != null) panelSelected.selection();
      }
    });

    // Panel principal
    setLayout(new BorderLayout());
    add(flatTabbedPane, BorderLayout.CENTER);
  }

  /**
   * Añade un nuevo módulo de I/O.
   */
  private void addIoCard()
  {
    // The model's addIoCard makes the change, and reload then rebuilds the tabs from lioCards.
    m_controllerConfiguration.addIoCard();
    reload();
  }

  /**
   * Elimina el módulo de I/O seleccionado de la lista.
   */
  public void removeIoCard()
  {
    try
    {
      // The selected tab supplies the card to remove; with no tab, panelSelected is null, the cast
      // or call throws and is caught, and nothing changes.
      m_controllerConfiguration.removeIoCard(((PanelConfigurationControllerIoCard) panelSelected).getIoCard());
      reload();
    }
    catch (Exception e) {}
  }
}
