/*
 * Edits one I/O card through a five-row table showing its type, fault mode, address, and start
 * input and output positions. Each row is bound by field name to the card model, so edits go
 * straight into that model. reload copies the model's current values into the rows when the panel
 * is built or shown. The owning tabbed panel reads the card back through getIoCard to remove it.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_IoCard;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Panel de configuración de un modulo de Entradas/Salidas en el controlador.
 */
public class PanelConfigurationControllerIoCard extends PanelGeneric
{
  // Variables
  private M_ControllerConfiguration m_configuration = null;
  /**
   * The card shown here; getIoCard returns this same object so the caller can remove it from the
   * configuration.
   */
  private M_IoCard m_iocard = null;

  // Objetos
  private FlatPanel panel2 = null;
  private FlatTableInput table1 = null;

  /**
   * Inicializa el panel.
   *
   * @param m_configuration Modelo
   * @param m_iocard        Modelo del slot
   */
  public PanelConfigurationControllerIoCard(M_ControllerConfiguration m_configuration, M_IoCard m_iocard)
  {
    super();

    this.m_configuration = m_configuration;
    this.m_iocard = m_iocard;

    initialise();
    reload();
  }

  /**
   * Modelo.
   *
   * @return Modelo del slot
   */
  public M_IoCard getIoCard()
  {
    return m_iocard;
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
  }

  /**
   * Metodo invocado cuando el panel pasa a mostrarse.
   */
  public void selection()
  {
    reload();
  }

  /**
   * Método invocado cuando el panel deja de mostrarse.
   */
  public void deselection()
  {
  }

  /**
   * Aplica permisos sobre los controles del panel.
   */
  public void grants()
  {
    try
    {
      table1.setEditable(isEditable());
      panel2.setVisible(true);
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
      // type and faultMode hold the combo positions themselves, so they index textTypes and
      // textFaultModes directly.
      table1.setValueIndex(Shared.getMessage("Type"), m_iocard.type);
      table1.setValueIndex(Shared.getMessage("Fault mode"), m_iocard.faultMode);
      // Numeric fields are set from text, so each int is turned into a string by concatenation.
      table1.setValue(Shared.getMessage("Address"), "" + m_iocard.address);
      table1.setValue(Shared.getMessage("Start input position"), "" + m_iocard.startInputPosition);
      table1.setValue(Shared.getMessage("Start output position"), "" + m_iocard.startOutputPosition);
    }
    catch (Exception e) {}

    grants();
    revalidate();
    repaint();
  }

  /**
   * Inicializa los widgets.
   */
  private void initialise()
  {
    FlatPanel panel1 = new FlatPanel();

    // Order matters: a card's type value is its position in this list, so 0 means 16 inputs by 8
    // outputs and 6 means 4 inputs by 4 outputs.
    String[] textTypes = new String[]{Shared.getMessage("16 Inputs x 8 Outputs"),
                                      Shared.getMessage("24 Inputs"),
                                      Shared.getMessage("8 Inputs x 4 Outputs"),
                                      Shared.getMessage("16 Inputs x 16 Outputs"),
                                      Shared.getMessage("24 Outputs"),
                                      Shared.getMessage("5 Outputs"),
                                      Shared.getMessage("4 Inputs x 4 Outputs")};

    String[] textFaultModes = new String[]{Shared.getMessage("No fault"),
                                           Shared.getMessage("Set fault"),
                                           Shared.getMessage("Set major fault")};

    table1 = new FlatTableInput(275);

    table1.addTitle(Shared.getMessage("General"), 28);
    table1.addComboBox(Shared.getMessage("Type"), textTypes, 24);
    table1.addComboBox(Shared.getMessage("Fault mode"), textFaultModes, 24);
    // Address and both start positions accept values from 0 to 999.
    table1.addNumericTextField(Shared.getMessage("Address"), 0.0, 999.0, 24);
    table1.addNumericTextField(Shared.getMessage("Start input position"), 0.0, 999.0, 24);
    table1.addNumericTextField(Shared.getMessage("Start output position"), 0.0, 999.0, 24);

    // setFieldIndex binds a combo to an int field through its selected position, and setField
    // binds a text field through its value; the names given must match the M_IoCard members.
    table1.setFieldIndex(Shared.getMessage("Type"), m_iocard, "type");
    table1.setFieldIndex(Shared.getMessage("Fault mode"), m_iocard, "faultMode");
    table1.setField(Shared.getMessage("Address"), m_iocard, "address");
    table1.setField(Shared.getMessage("Start input position"), m_iocard, "startInputPosition");
    table1.setField(Shared.getMessage("Start output position"), m_iocard, "startOutputPosition");
    table1.revalidate();

    // The height is the table's own height plus one, and the panel sits in NORTH, so the table
    // keeps its natural height instead of stretching to fill the tab.
    panel1.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));
    panel1.setLayout(new BorderLayout());
    panel1.setRaisedBorder(0, 0, 1, 0);
    panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
    table1.revalidate();

    setLayout(new BorderLayout());
    add(panel1, BorderLayout.NORTH);

    // Applies the current editability to the new table through grants.
    editable(isEditable());
  }
}
