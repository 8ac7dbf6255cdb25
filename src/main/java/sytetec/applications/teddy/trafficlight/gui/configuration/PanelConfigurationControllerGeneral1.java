/*
 * Shows a controller's general settings as one input table tied to the shared configuration model.
 * The constructor builds the rows in initialise() and fills them in reload(). Each row is then
 * bound to a model field, or to a private setter where the value shown differs from the value
 * stored. selection() reloads, and editable() and reload() both end in grants(), which makes the
 * table editable or read-only. The open door row uses an input list that depends on the version,
 * and getValueIndex() and setValueIndex() convert between list positions and model codes.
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
 * Panel de configuración general del controlador: identificación, modo de funcionamiento,
 * detectores, límites, intermitencias y clasificaciones.
 */
public class PanelConfigurationControllerGeneral1 extends PanelGeneric
{
  // Parámetros
  private int version = 2;

  // Variables
  private M_ControllerConfiguration m_controllerConfiguration = null;

  // Objetos
  private FlatTableInput table1 = null;

  /**
   * Inicializa el panel.
   *
   * @param version                   Versión del controlador
   * @param m_controllerConfiguration Modelo
   */
  public PanelConfigurationControllerGeneral1(int version,
                                              M_ControllerConfiguration m_controllerConfiguration)
  {
    super();

    // The version decides the choice list of the open door input.
    this.version = version;
    this.m_controllerConfiguration = m_controllerConfiguration;

    // initialise() must come first, because reload() writes into the rows it creates. With table1
    // still null, every setValue would throw, the exception would be swallowed, and the table
    // would stay empty.
    initialise();
    reload();
  }

  public void editable(boolean value)
  {
    super.editable(value);
    // grants() passes the state now held by isEditable() on to the table.
    grants();
  }

  public void selection()
  {
    // Rereading the model on each selection means any change made to the shared model since the
    // last reload shows up here.
    reload();
  }

  public void deselection()
  {
  }

  public void grants()
  {
    try
    {
      // If initialise() failed before table1 was created, this throws and the catch leaves the
      // panel as it is.
      table1.setEditable(isEditable());
    }
    catch (Exception e) {}
  }

  /**
   * Carga todos los valores del modelo en el panel. The labels are the row keys, so they must be
   * the ones used in initialise().
   */
  public void reload()
  {
    // One exception stops the rest: rows after the failing one keep their old values, but grants()
    // still runs below.
    try
    {
      // Text and numeric rows get the value as a string built with "" + value, while combo rows
      // get the stored code itself as the list position.
      table1.setValue(Shared.getMessage("Controller number"), "" + m_controllerConfiguration.propietary.controllerNumber);
      table1.setValue(Shared.getMessage("Configuration code"), "" + m_controllerConfiguration.propietary.configurationCode);
      table1.setValueIndex(Shared.getMessage("Frequency"), m_controllerConfiguration.propietary.frequency);
      table1.setValueIndex(Shared.getMessage("Lamp voltage"), m_controllerConfiguration.propietary.lampVoltage);
      table1.setValue(Shared.getMessage("Lamp supervision"), m_controllerConfiguration.propietary.lampSupervision);
      table1.setValue(Shared.getMessage("Time reference"), m_controllerConfiguration.propietary.internalClock);
      table1.setValueIndex(Shared.getMessage("Reference time"), m_controllerConfiguration.propietary.referenceTime);
      // The stored open door code is not a list position, so setValueIndex() maps it back; in
      // version 2, code 101 selects position 5, the first hardware video entry.
      table1.setValueIndex(Shared.getMessage("Open door"), setValueIndex(m_controllerConfiguration.propietary.openDoor));

      table1.setValueIndex(Shared.getMessage("Operation mode"), m_controllerConfiguration.operationMode.mode);
      table1.setValueIndex(Shared.getMessage("Plan selection"), m_controllerConfiguration.operationMode.plans);

      table1.setValueIndex(Shared.getMessage("Detectors data type"), m_controllerConfiguration.propietary.detectorsDataType);
      table1.setValueIndex(Shared.getMessage("Adaptative detectors data type"), m_controllerConfiguration.propietary.detectorsAdaptativeDataType);
      table1.setValue(Shared.getMessage("Communications timeout"), "" + m_controllerConfiguration.propietary.communicationsTimeout);
      table1.setValue(Shared.getMessage("Adaptative timeout"), "" + m_controllerConfiguration.propietary.adaptativeTimeout);
      table1.setValue(Shared.getMessage("Serial settings"), "" + m_controllerConfiguration.propietary.serialSettings);

      table1.setValue(Shared.getMessage("Minimum temperature"), "" + m_controllerConfiguration.propietary.temperatureMin);
      table1.setValue(Shared.getMessage("Maximum temperature"), "" + m_controllerConfiguration.propietary.temperatureMax);
      table1.setValue(Shared.getMessage("Minimum voltage"), "" + m_controllerConfiguration.propietary.voltageMin);
      table1.setValue(Shared.getMessage("Maximum voltage"), "" + m_controllerConfiguration.propietary.voltageMax);

      table1.setValue(Shared.getMessage("Slow ON"), "" + m_controllerConfiguration.intermitences.slowON);
      table1.setValue(Shared.getMessage("Slow OFF"), "" + m_controllerConfiguration.intermitences.slowOFF);
      table1.setValue(Shared.getMessage("Fast ON"), "" + m_controllerConfiguration.intermitences.fastON);
      table1.setValue(Shared.getMessage("Fast OFF"), "" + m_controllerConfiguration.intermitences.fastOFF);

      // format() turns the stored classes into the text shown in the row; setSpeeds() and
      // setLengths() convert the edited text back.
      table1.setValue(Shared.getMessage("Speeds"), format(m_controllerConfiguration.propietary.classificationSpeeds));
      table1.setValue(Shared.getMessage("Lengths"), format(m_controllerConfiguration.propietary.classificationLengths));
    }
    catch (Exception e) {}

    // This runs after the catch, so the table's editable state is set even when loading stopped
    // part-way.
    grants();
  }

  /**
   * Inicializa los widgets del panel.
   */
  private void initialise()
  {
    try
    {
      // Same input list as the Inputs tab: blank, then units, video and red groups in version 2,
      // or digital inputs in other versions.
      List<String> listInputs = new ArrayList<String>();
      listInputs.add(" ");
      // Version 2 gives 1 + 4 + 48 + 48 = 101 entries and any other version 1 + 128 = 129; in
      // both, position 0 is the blank entry that stands for code 0.
      if (version == 2)
      {
        for (int i = 1; i <= 4; i++) listInputs.add(Shared.getMessage("Hardware unit") + " " + i);
        for (int i = 1; i <= 48; i++) listInputs.add(Shared.getMessage("Hardware video") + " " + i);
        for (int i = 1; i <= 48; i++) listInputs.add(Shared.getMessage("Red group") + " " + i);
      }
      else
      {
        for (int i = 1; i <= 128; i++) listInputs.add(Shared.getMessage("Digital input") + " " + i);
      }

      // Combo indexes are the model codes (see the report's names for each code).
      String[] frequencies = { "50 Hz", "60 Hz" };
      String[] voltages = { "230 V", "42 V" };
      String[] referenceTimes = { Shared.getMessage("Monday at 00:00:00"), Shared.getMessage("Every day at 00:00:00"),
                                  Shared.getMessage("01/01/1970 00:00:00 UTC"), Shared.getMessage("Monday at 01:00:00") };
      String[] modes = { Shared.getMessage("Fixed times"), Shared.getMessage("Semiactuated"), Shared.getMessage("Actuated") };
      String[] plans = { Shared.getMessage("Timetable"), Shared.getMessage("External") };
      String[] dataTypes = { Shared.getMessage("With hour in response"), Shared.getMessage("Without hour in response") };

      FlatPanel panel1 = new FlatPanel();
      table1 = new FlatTableInput(350);

      // Identificación
      table1.addTitle(Shared.getMessage("Controller"), 26);
      // Every row is keyed by its translated label, so reload(), setMeasurementUnits() and
      // setField() must look up the same message key to reach it.
      table1.addTextField(Shared.getMessage("Controller number"), 22);
      table1.addTextField(Shared.getMessage("Configuration code"), 22);
      table1.addComboBox(Shared.getMessage("Frequency"), frequencies, 22);
      table1.addComboBox(Shared.getMessage("Lamp voltage"), voltages, 22);
      table1.addCheckBox(Shared.getMessage("Lamp supervision"), Shared.getMessage("Enabled"), Shared.getMessage("Disabled"), 22);
      table1.addCheckBox(Shared.getMessage("Time reference"), Shared.getMessage("NTP time"), Shared.getMessage("Server time"), 22);
      table1.addComboBox(Shared.getMessage("Reference time"), referenceTimes, 22);
      // This combo is built from listInputs, so its positions are the ones getValueIndex() and
      // setValueIndex() convert.
      table1.addComboBox(Shared.getMessage("Open door"), listInputs.toArray(), 22);

      // Modo de funcionamiento
      table1.addTitle(Shared.getMessage("Operation mode"), 26);
      table1.addComboBox(Shared.getMessage("Operation mode"), modes, 22);
      table1.addComboBox(Shared.getMessage("Plan selection"), plans, 22);

      // Detectores y comunicaciones
      table1.addTitle(Shared.getMessage("Communications"), 26);
      table1.addComboBox(Shared.getMessage("Detectors data type"), dataTypes, 22);
      table1.addComboBox(Shared.getMessage("Adaptative detectors data type"), dataTypes, 22);
      table1.addNumericTextField(Shared.getMessage("Communications timeout"), 0, 255, 22);
      table1.addNumericTextField(Shared.getMessage("Adaptative timeout"), 0, 255, 22);
      table1.addTextField(Shared.getMessage("Serial settings"), 22);

      // Límites
      table1.addTitle(Shared.getMessage("Limits"), 26);
      // The temperature rows accept -40 to 100 and are the only rows here allowed below zero; the
      // voltage rows accept 0 to 300.
      table1.addNumericTextField(Shared.getMessage("Minimum temperature"), -40, 100, 22);
      table1.addNumericTextField(Shared.getMessage("Maximum temperature"), -40, 100, 22);
      table1.addNumericTextField(Shared.getMessage("Minimum voltage"), 0, 300, 22);
      table1.addNumericTextField(Shared.getMessage("Maximum voltage"), 0, 300, 22);
      table1.setMeasurementUnits(Shared.getMessage("Minimum temperature"), Shared.getMessage("ºC"), 100, 0);
      table1.setMeasurementUnits(Shared.getMessage("Maximum temperature"), Shared.getMessage("ºC"), 100, 0);
      table1.setMeasurementUnits(Shared.getMessage("Minimum voltage"), Shared.getMessage("V"), 100, 0);
      table1.setMeasurementUnits(Shared.getMessage("Maximum voltage"), Shared.getMessage("V"), 100, 0);

      // Intermitencias
      table1.addTitle(Shared.getMessage("Flashing"), 26);
      // Each flashing ON and OFF value is limited to 0 to 127.
      table1.addNumericTextField(Shared.getMessage("Slow ON"), 0, 127, 22);
      table1.addNumericTextField(Shared.getMessage("Slow OFF"), 0, 127, 22);
      table1.addNumericTextField(Shared.getMessage("Fast ON"), 0, 127, 22);
      table1.addNumericTextField(Shared.getMessage("Fast OFF"), 0, 127, 22);

      // Clasificaciones
      table1.addTitle(Shared.getMessage("Classifications"), 26);
      // These are plain text rows because the classes are typed as a comma-separated list, which
      // is only checked when setSpeeds() or setLengths() converts it.
      table1.addTextField(Shared.getMessage("Speeds"), 22);
      table1.addTextField(Shared.getMessage("Lengths"), 22);
      table1.setMeasurementUnits(Shared.getMessage("Speeds"), Shared.getMessage("separated by commas"), 250, 0);
      table1.setMeasurementUnits(Shared.getMessage("Lengths"), Shared.getMessage("separated by commas"), 250, 0);

      // Interfaz: rows write straight into the model fields they are named after.
      table1.setField(Shared.getMessage("Controller number"), m_controllerConfiguration.propietary, "controllerNumber");
      table1.setField(Shared.getMessage("Configuration code"), m_controllerConfiguration.propietary, "configurationCode");
      table1.setFieldIndex(Shared.getMessage("Frequency"), m_controllerConfiguration.propietary, "frequency");
      table1.setFieldIndex(Shared.getMessage("Lamp voltage"), m_controllerConfiguration.propietary, "lampVoltage");
      table1.setField(Shared.getMessage("Lamp supervision"), m_controllerConfiguration.propietary, "lampSupervision");
      table1.setField(Shared.getMessage("Time reference"), m_controllerConfiguration.propietary, "internalClock");
      table1.setFieldIndex(Shared.getMessage("Reference time"), m_controllerConfiguration.propietary, "referenceTime");
      // This row targets this panel's setOpenDoor() instead of a model field, so the chosen
      // position is turned into a code before it is stored.
      table1.setFieldIndex(Shared.getMessage("Open door"), this, "setOpenDoor");
      table1.setFieldIndex(Shared.getMessage("Operation mode"), m_controllerConfiguration.operationMode, "mode");
      table1.setFieldIndex(Shared.getMessage("Plan selection"), m_controllerConfiguration.operationMode, "plans");
      table1.setFieldIndex(Shared.getMessage("Detectors data type"), m_controllerConfiguration.propietary, "detectorsDataType");
      table1.setFieldIndex(Shared.getMessage("Adaptative detectors data type"), m_controllerConfiguration.propietary, "detectorsAdaptativeDataType");
      table1.setField(Shared.getMessage("Communications timeout"), m_controllerConfiguration.propietary, "communicationsTimeout");
      table1.setField(Shared.getMessage("Adaptative timeout"), m_controllerConfiguration.propietary, "adaptativeTimeout");
      table1.setField(Shared.getMessage("Serial settings"), m_controllerConfiguration.propietary, "serialSettings");
      table1.setField(Shared.getMessage("Minimum temperature"), m_controllerConfiguration.propietary, "temperatureMin");
      table1.setField(Shared.getMessage("Maximum temperature"), m_controllerConfiguration.propietary, "temperatureMax");
      table1.setField(Shared.getMessage("Minimum voltage"), m_controllerConfiguration.propietary, "voltageMin");
      table1.setField(Shared.getMessage("Maximum voltage"), m_controllerConfiguration.propietary, "voltageMax");
      table1.setField(Shared.getMessage("Slow ON"), m_controllerConfiguration.intermitences, "slowON");
      table1.setField(Shared.getMessage("Slow OFF"), m_controllerConfiguration.intermitences, "slowOFF");
      table1.setField(Shared.getMessage("Fast ON"), m_controllerConfiguration.intermitences, "fastON");
      table1.setField(Shared.getMessage("Fast OFF"), m_controllerConfiguration.intermitences, "fastOFF");
      // The text of these two rows goes through setSpeeds() and setLengths(), which store it only
      // when format() returns.
      table1.setField(Shared.getMessage("Speeds"), this, "setSpeeds");
      table1.setField(Shared.getMessage("Lengths"), this, "setLengths");

      // The table's scroll pane fills panel1, which in turn fills this panel.
      panel1.setLayout(new BorderLayout());
      panel1.add(table1.getScrollPane(), BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(panel1, BorderLayout.CENTER);
    }
    catch (Exception e) {}
  }

  private void setOpenDoor(int index)
  {
    // Example: in version 2, position 60 gives 200 + 60 - 4 - 48 = 208, the eighth red group; in
    // any other version, position 3 gives 503.
    m_controllerConfiguration.propietary.openDoor = getValueIndex(index);
  }

  /**
   * A list that does not parse, such as "10,,20", leaves the stored classes as they were.
   */
  private void setSpeeds(String value)
  {
    try
    {
      m_controllerConfiguration.propietary.classificationSpeeds = format(value);
    }
    catch (Exception e) {}
  }

  private void setLengths(String value)
  {
    try
    {
      // This follows the same rule as setSpeeds(), for the length classes.
      m_controllerConfiguration.propietary.classificationLengths = format(value);
    }
    catch (Exception e) {}
  }

  /**
   * Input list index to model code, as in the Inputs tab: in version 2, 1-4 give 65-68, 5-52 give
   * 101-148 and 53-100 give 201-248; in other versions the code is 500 + index.
   */
  private int getValueIndex(int index)
  {
    // Position 0 is the blank entry and means no input, in every version.
    if (index == 0) return 0;
    if (version != 2) return 500 + index;
    if (index <= 4) return index + 64;
    // Subtracting the 4 unit entries makes the first video position, 5, give 101.
    if (index <= 52) return 100 + index - 4;
    // Subtracting the 4 unit and 48 video entries makes position 53, the first red group, give
    // 201.
    return 200 + index - 4 - 48;
  }

  /**
   * Inverse of getValueIndex(): model code to input list index, 0 giving the blank entry.
   */
  private int setValueIndex(int value)
  {
    // Code 0 always maps back to the blank entry.
    if (value == 0) return 0;
    if (version != 2) return value - 500;
    // Codes below 69 are units, codes below 149 are videos and the rest are red groups; for
    // example, 208 gives 208 - 200 + 52 = 60.
    if (value < 69) return value - 64;
    if (value < 149) return value - 100 + 4;
    return value - 200 + 4 + 48;
  }
}
