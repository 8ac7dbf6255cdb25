/*
 * Shows a table of combo boxes that choose which input or output serves each button guard, each
 * subcontroller synchronization line and each programmed alarm, and keeps the table in step with
 * the propietary arrays of the controller configuration. Combo positions and stored codes differ.
 * reload turns stored codes into positions through setValueIndex and setValueOutputIndex.
 * setInputs turns every position back into a code through getValueIndex and getValueOutputIndex.
 * The version given at construction fixes both the option lists and the code scheme. The
 * initialising flag lets reload fill the table without setInputs writing it back.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Panel de configuración general del controlador.
 */
public class PanelConfigurationControllerGeneral2 extends PanelGeneric
{
  // Parámetros
  private int version = 2;

  // Variables
  private M_ControllerConfiguration m_controllerConfiguration = null;

  // Objetos
  private FlatTableInput table2 = null;
  /**
   * True while reload copies the model into the table, so that setInputs, which is bound to every
   * combo, returns at once instead of writing a part-filled table back into the model.
   */
  private boolean initialising = false;

  /**
   * Inicializa el panel.
   *
   * @param version                   Versión del controlador
   * @param m_controllerConfiguration Modelo
   */
  public PanelConfigurationControllerGeneral2(int version,
                                              M_ControllerConfiguration m_controllerConfiguration)
  {
    super();

    this.version = version;
    this.m_controllerConfiguration = m_controllerConfiguration;

    // initialise must run first, because reload and grants both use table2, which initialise
    // creates.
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
      table2.setEditable(isEditable());
    }
    catch (Exception e) {}
  }

  /**
   * Carga todos los valores del modelo en el panel.
   */
  public void reload()
  {
    initialising = true;

    try
    {
      // Activaciones locales
      table2.setValueIndex(Shared.getMessage("Black"), setValueIndex(m_controllerConfiguration.propietary.buttonGuard[0]));
      // Slots 1 to 3 follow slot 0 (Black) as Yellow, Manual and Phase shift, the same slot order
      // that setInputs writes back.
      table2.setValueIndex(Shared.getMessage("Yellow"), setValueIndex(m_controllerConfiguration.propietary.buttonGuard[1]));
      table2.setValueIndex(Shared.getMessage("Manual"), setValueIndex(m_controllerConfiguration.propietary.buttonGuard[2]));
      table2.setValueIndex(Shared.getMessage("Phase shift"), setValueIndex(m_controllerConfiguration.propietary.buttonGuard[3]));

      // Salidas/Entradas sincronismo
      for (int i = 0; i < 4; i++)
      {
        // Outputs use the separate output mapping, which for version 2 stores hardware video
        // points as 1 to 48 rather than 101 to 148.
        table2.setValueIndex(Shared.getMessage("Subcontroller") + " " + (i + 1), setValueOutputIndex(m_controllerConfiguration.propietary.synchronizationOutput[i]));
        // The trailing space makes this input row's label differ from the output row of the same
        // subcontroller, since the table finds rows by their label text.
        table2.setValueIndex(Shared.getMessage("Subcontroller") + " " + (i + 1) + " ", setValueIndex(m_controllerConfiguration.propietary.synchronizationInput[i]));
      }

      // Alarmas
      for (int i = 0; i < 7; i++)
      {
        // The key is the "Programmed " message followed directly by the number, the same string
        // initialise used to create the row.
        table2.setValueIndex(Shared.getMessage("Programmed ") + (i + 1), setValueIndex(m_controllerConfiguration.propietary.programmedAlarms[i]));
      }
    }
    catch (Exception e) {}

    grants();

    initialising = false;
  }

  /**
   * Inicializa los widgets del panel.
   */
  private void initialise()
  {
    try
    {
      // Lista de entradas
      List<String> listInputs = new ArrayList<String>();

      // Version 2 list: a blank at position 0, then 4 hardware units at 1 to 4, 48 hardware videos
      // at 5 to 52 and 48 red groups at 53 to 100; the index conversions rely on these exact
      // bounds.
      if (version == 2)
      {
        listInputs.add(" ");

        for (int i = 1; i <= 4; i++)
        {
          listInputs.add(Shared.getMessage("Hardware unit") + " " + i);
        }

        for (int i = 1; i <= 48; i++)
        {
          listInputs.add(Shared.getMessage("Hardware video") + " " + i);
        }

        for (int i = 1; i <= 48; i++)
        {
          listInputs.add(Shared.getMessage("Red group") + " " + i);
        }
      }
      else
      {
        // Other versions: a blank at 0 followed by 128 digital inputs at positions 1 to 128.
        listInputs.add(" ");

        for (int i = 1; i <= 128; i++)
        {
          listInputs.add(Shared.getMessage("Digital input") + " " + i);
        }
      }

      Object[] textInputs = listInputs.toArray();

      // Lista de salidas
      List<String> listOutputs = new ArrayList<String>();

      // Same positions as the input list, so both lists share the bounds 4 and 52 used in the
      // conversions.
      if (version == 2)
      {
        listOutputs.add(" ");

        for (int i = 1; i <= 4; i++)
        {
          listOutputs.add(Shared.getMessage("Hardware unit") + " " + i);
        }

        for (int i = 1; i <= 48; i++)
        {
          listOutputs.add(Shared.getMessage("Hardware video") + " " + i);
        }

        for (int i = 1; i <= 48; i++)
        {
          listOutputs.add(Shared.getMessage("Red group") + " " + i);
        }
      }
      else
      {
        listOutputs.add(" ");

        for (int i = 1; i <= 128; i++)
        {
          listOutputs.add(Shared.getMessage("Digital output") + " " + i);
        }
      }

      Object[] textOutputs = listOutputs.toArray();

      FlatPanel panel2 = new FlatPanel();
      table2 = new FlatTableInput(350);

      // Activaciones locales
      table2.addTitle(Shared.getMessage("Button guard inputs"), 26);
      table2.addComboBox(Shared.getMessage("Black"), textInputs, 22);
      table2.addComboBox(Shared.getMessage("Yellow"), textInputs, 22);
      table2.addComboBox(Shared.getMessage("Manual"), textInputs, 22);
      table2.addComboBox(Shared.getMessage("Phase shift"), textInputs, 22);

      // Salidas sincronismo
      table2.addTitle(Shared.getMessage("Synchronization outputs"), 26);

      for (int i = 0; i < 4; i++)
      {
        // Each combo is bound to setInputs, which re-reads the whole table, so a change to any one
        // row rewrites every mapped entry in the model.
        table2.addComboBox(Shared.getMessage("Subcontroller") + " " + (i + 1), textOutputs, 22);
        table2.setFieldIndex(Shared.getMessage("Subcontroller") + " " + (i + 1), this, "setInputs");
      }

      // Entradas sincronismo
      table2.addTitle(Shared.getMessage("Synchronization inputs"), 26);

      for (int i = 0; i < 4; i++)
      {
        table2.addComboBox(Shared.getMessage("Subcontroller") + " " + (i + 1) + " ", textInputs, 22);
        table2.setFieldIndex(Shared.getMessage("Subcontroller") + " " + (i + 1) + " ", this, "setInputs");
      }

      // Alarmas
      table2.addTitle(Shared.getMessage("Alarms inputs"), 26);

      for (int i = 0; i < 7; i++)
      {
        table2.addComboBox(Shared.getMessage("Programmed ") + (i + 1), textInputs, 22);
        table2.setFieldIndex(Shared.getMessage("Programmed ") + (i + 1), this, "setInputs");
      }

      // Interfaz
      table2.setFieldIndex(Shared.getMessage("Black"), this, "setInputs");
      // The four button guard rows are bound to the same setInputs handler as the other rows.
      table2.setFieldIndex(Shared.getMessage("Yellow"), this, "setInputs");
      table2.setFieldIndex(Shared.getMessage("Manual"), this, "setInputs");
      table2.setFieldIndex(Shared.getMessage("Phase shift"), this, "setInputs");

      panel2.setLayout(new BorderLayout());
      panel2.add(table2.getScrollPane(), BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(panel2, BorderLayout.CENTER);
    }
    catch (Exception e) {}
  }

  /**
   * Carga todos los campos del panel en el modelo.
   */
  private void setInputs(int index)
  {
    // The index argument is not read; every row is converted on each call.
    if (initialising) return;

    // Salidas/Entradas de los subcontroladores
    for (int i = 0; i < 4; i++)
    {
      // Output rows go through getValueOutputIndex and input rows through getValueIndex, mirroring
      // the conversions in reload.
      m_controllerConfiguration.propietary.synchronizationOutput[i] = getValueOutputIndex(table2.getValueIndex(Shared.getMessage("Subcontroller") + " " + (i + 1)));
      m_controllerConfiguration.propietary.synchronizationInput[i] = getValueIndex(table2.getValueIndex(Shared.getMessage("Subcontroller") + " " + (i + 1) + " "));
    }

    // Entradas de las alarmas
    for (int i = 0; i < 7; i++)
    {
      m_controllerConfiguration.propietary.programmedAlarms[i] = getValueIndex(table2.getValueIndex(Shared.getMessage("Programmed ") + (i + 1)));
    }

    // Activaciones locales
    m_controllerConfiguration.propietary.buttonGuard[0] = getValueIndex(table2.getValueIndex(Shared.getMessage("Black")));
    m_controllerConfiguration.propietary.buttonGuard[1] = getValueIndex(table2.getValueIndex(Shared.getMessage("Yellow")));
    m_controllerConfiguration.propietary.buttonGuard[2] = getValueIndex(table2.getValueIndex(Shared.getMessage("Manual")));
    m_controllerConfiguration.propietary.buttonGuard[3] = getValueIndex(table2.getValueIndex(Shared.getMessage("Phase shift")));
  }

  /**
   * Turns an input combo position into a stored code. For version 2, positions 1 to 4 give 65 to
   * 68, 5 to 52 give 101 to 148, and 53 to 100 give 201 to 248; for example, position 10 gives 100
   * + 10 - 4 = 106. Other versions add 500, so position 3 gives 503. Position 0, the blank entry,
   * gives 0.
   */
  private int getValueIndex(int index)
  {
    if (index == 0) return 0;

    int result = 0;

    if (version == 2)
    {
      if (index <= 4)
      {
        result = index + 64;
      }
      else if (index <= 52)
      {
        result = 100 + index - 4;
      }
      else
      {
        result = 200 + index - 4 - 48;
      }
    }
    else
    {
      result = 500 + index;
    }

    return result;
  }

  /**
   * Inverse of getValueIndex; the thresholds 69 and 149 split the three version 2 code ranges.
   * Tracing 106: it is not below 69 but is below 149, so 106 - 100 + 4 = 10. In other versions,
   * code 503 gives 3. Code 0 stays 0 and selects the blank entry.
   */
  private int setValueIndex(int value)
  {
    if (value == 0) return 0;

    int result = 0;

    if (version == 2)
    {
      if (value < 69)
      {
        result = value - 64;
      }
      else if (value < 149)
      {
        result = value - 100 + 4;
      }
      else
      {
        result = value - 200 + 4 + 48;
      }
    }
    else
    {
      result = value - 500;
    }

    return result;
  }

  /**
   * Output variant for version 2: units still map to 65 to 68 and red groups to 201 to 248, but
   * video positions 5 to 52 map to 1 to 48, so position 7 gives 3. Other versions store the
   * position unchanged.
   */
  private int getValueOutputIndex(int index)
  {
    if (index == 0) return 0;

    int result = 0;

    if (version == 2)
    {
      if (index <= 4)
      {
        result = index + 64;
      }
      else if (index <= 52)
      {
        result = index - 4;
      }
      else
      {
        result = 200 + index - 4 - 48;
      }
    }
    else
    {
      result = index;
    }

    return result;
  }

  /**
   * Inverse of getValueOutputIndex. The unit range 65 to 68 is tested first so that codes below 65
   * can be read as video: code 3 gives 3 + 4 = 7, code 66 gives 2, and 201 gives 201 - 200 + 52 =
   * 53.
   */
  private int setValueOutputIndex(int value)
  {
    if (value == 0) return 0;

    int result = 0;

    if (version == 2)
    {
      if ((value >= 65) && (value < 69))
      {
        result = value - 64;
      }
      else if (value < 65)
      {
        result = value + 4;
      }
      else
      {
        result = value - 200 + 4 + 48;
      }
    }
    else
    {
      result = value;
    }

    return result;
  }
}
