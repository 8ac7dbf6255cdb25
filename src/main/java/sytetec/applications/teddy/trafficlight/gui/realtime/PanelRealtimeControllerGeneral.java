/*
 * Shows a traffic controller's clock, its presence detectors and the time at which each of its
 * alarms was raised, all read from the controller model. The constructor builds three label-keyed
 * tables once in initialise and then calls reload, which writes formatted timestamps into them.
 * When reading fails, clear blanks the same rows. Rows are addressed by their localized label, so
 * a row must use the same Shared.getMessage key when it is added in initialise and when it is
 * written in reload or clear. getTimestamp turns each millisecond value into the text shown, and
 * zero means no value.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPresenceDetectors;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerAlarms;
import art.library.model.devices.colors.controller.M.M_ControllerRealtime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;

import javax.swing.event.ChangeListener;

public class PanelRealtimeControllerGeneral extends PanelGeneric {
    private M_Controller m_controller = null;

    private PanelGeneric panelSelected = null;
    private ChangeListener myChangeListener = null;

    /**
     * table1 holds the general section (time, presence detector diagram and the Alarms title),
     * table2 holds the first alarm column and table3 the second; reload and clear write into them
     * by row label.
     */
    private FlatTableInput table1 = null;
    private FlatTableInput table2 = null;
    private FlatTableInput table3 = null;

    /**
     * Constructor de la clase PanelRealtimeControllerGeneral.
     * 
     * @param m_controller
     */
    public PanelRealtimeControllerGeneral(M_Controller m_controller) {
        this.m_controller = m_controller;
        // initialise must run before reload, because reload writes into the tables that initialise
        // creates.
        initialise();
        reload();
    }

    /*
     * Metodo para actualizar los componentes graficos.
     */
    protected void reload() {
        try {
            m_controller.getDeviceStatus();
            M_ControllerAlarms alarms = m_controller.getDeviceAlarms();
            M_ControllerRealtime realtime = m_controller.getDeviceRealtime();

            // Values are written only when both realtime flags equal 1. For any other flag value
            // nothing is updated, so the rows keep whatever was shown before and the panel is only
            // repainted.
            if (m_controller.getDeviceStatus().detectorsRealtime == 1
                    && m_controller.getDeviceStatus().groupsRealtime == 1) {

                // Only the time row checks for a missing realtime object. The alarm rows below
                // read alarms directly, so a null alarms object throws and the catch calls clear.
                if (realtime != null) {
                    table1.setValue(Shared.getMessage("Time"), getTimestamp(realtime.controllerDateTime));
                }
                // Each alarm field holds milliseconds and goes through getTimestamp, so a zero
                // value shows as an empty cell instead of a 1970 date.
                table2.setValue(Shared.getMessage("Incompatibility"), getTimestamp(alarms.alarm_incompatibility));
                table2.setValue(Shared.getMessage("Sincronization"), getTimestamp(alarms.alarm_sincronization));
                table2.setValue(Shared.getMessage("Transmission"), getTimestamp(alarms.alarm_transmission));
                table2.setValue(Shared.getMessage("Damaged group"), getTimestamp(alarms.alarm_damaged_group));
                table2.setValue(Shared.getMessage("Damaged detector"), getTimestamp(alarms.alarm_damage_detector));
                table2.setValue(Shared.getMessage("Open door"), getTimestamp(alarms.alarm_open_door));
                table2.setValue(Shared.getMessage("Manual control"), getTimestamp(alarms.alarm_manual_control));
                table2.setValue(Shared.getMessage("Autotest"), getTimestamp(alarms.alarm_autotest));
                table2.setValue(Shared.getMessage("Reset"), getTimestamp(alarms.alarm_reset));
                table2.setValue(Shared.getMessage("Clock initialization"), getTimestamp(alarms.alarm_clock));
                table2.setValue(Shared.getMessage("Temperature"), getTimestamp(alarms.alarm_temperature));
                table2.setValue(Shared.getMessage("Voltage"), getTimestamp(alarms.alarm_voltage));
                table3.setValue(Shared.getMessage("Checksum"), getTimestamp(alarms.alarm_data_checksum));
                table3.setValue(Shared.getMessage("Local recording"), getTimestamp(alarms.alarm_local_recording));
                table3.setValue(Shared.getMessage("Remote recording"), getTimestamp(alarms.alarm_remote_recording));
                table3.setValue(Shared.getMessage("Incorrect access"), getTimestamp(alarms.alarm_incorrect_access));

                // The seven programmed alarms share one message key and are told apart by the
                // appended number, matching the labels built the same way in initialise.
                table3.setValue(Shared.getMessage("Programmed") + " 1", getTimestamp(alarms.alarm_programmed_1));
                table3.setValue(Shared.getMessage("Programmed") + " 2", getTimestamp(alarms.alarm_programmed_2));
                table3.setValue(Shared.getMessage("Programmed") + " 3", getTimestamp(alarms.alarm_programmed_3));
                table3.setValue(Shared.getMessage("Programmed") + " 4", getTimestamp(alarms.alarm_programmed_4));
                table3.setValue(Shared.getMessage("Programmed") + " 5", getTimestamp(alarms.alarm_programmed_5));
                table3.setValue(Shared.getMessage("Programmed") + " 6", getTimestamp(alarms.alarm_programmed_6));
                table3.setValue(Shared.getMessage("Programmed") + " 7", getTimestamp(alarms.alarm_programmed_7));
            }
        } catch (Exception ex) {
            // Any exception, such as a null status or alarms object, blanks every time and alarm
            // row; the presence detector diagram is left as it is.
            clear();
        }
        // Runs on both the normal path and the failure path, so the changed cells are always
        // drawn.
        repaint();
    }

    private void initialise() {
        // Panel principal de los componentes graficos.
        FlatPanel panel1 = new FlatPanel();
        FlatPanel panel2 = new FlatPanel();

        // Creamos la tabla.
        table1 = new FlatTableInput(250);
        // Titulo de la tabla.
        table1.addTitle(Shared.getMessage("General information"), 28);
        // Anadimos la hora y los detectores de presencia.
        table1.addTextField(Shared.getMessage("Time"), 22);
        // The diagram receives the controller itself, and neither reload nor clear writes to it.
        table1.addComponent(Shared.getMessage("Presence detectors"), new DiagramPresenceDetectors(m_controller),
                46);
        table1.addTitle(Shared.getMessage("Alarms"), 28);
        // Dibujamos la tabla.
        table1.revalidate();

        // Panel con la tabla de informacion general.
        panel2.setLayout(new BorderLayout());
        panel2.add(table1.getScrollPane());
        // The height is the table's computed height plus one. The zero width has no effect in
        // BorderLayout.NORTH, which stretches the panel across the full width.
        panel2.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));

        // Panel principal de las tablas de alarmas.
        FlatPanel panel3 = new FlatPanel();
        FlatPanel panel4 = new FlatPanel();

        // Creamos la tabla.
        table2 = new FlatTableInput(250);
        // Anadimos la primera columna de alarmas.
        table2.addTextField(Shared.getMessage("Incompatibility"), 22);
        table2.addTextField(Shared.getMessage("Sincronization"), 22);
        table2.addTextField(Shared.getMessage("Transmission"), 22);
        table2.addTextField(Shared.getMessage("Damaged group"), 22);
        table2.addTextField(Shared.getMessage("Damaged detector"), 22);
        table2.addTextField(Shared.getMessage("Open door"), 22);
        table2.addTextField(Shared.getMessage("Manual control"), 22);
        table2.addTextField(Shared.getMessage("Autotest"), 22);
        table2.addTextField(Shared.getMessage("Reset"), 22);
        table2.addTextField(Shared.getMessage("Clock initialization"), 22);
        table2.addTextField(Shared.getMessage("Temperature"), 22);
        table2.addTextField(Shared.getMessage("Voltage"), 22);
        // Dibujamos la tabla.
        table2.revalidate();
        // Panel con la primera tabla de alarmas.
        panel4.setLayout(new BorderLayout());
        panel4.setRaisedBorder(0, 0, 0, 1);
        panel4.add(table2.getScrollPane());
        panel4.setPreferredSize(new Dimension(0, table2.getDimensionHeight()));

        // Panel con la segunda tabla de alarmas.
        FlatPanel panel5 = new FlatPanel();

        // Creamos la tabla.
        table3 = new FlatTableInput(250);
        // Anadimos la segunda columna de alarmas.
        table3.addTextField(Shared.getMessage("Checksum"), 22);
        table3.addTextField(Shared.getMessage("Local recording"), 22);
        table3.addTextField(Shared.getMessage("Remote recording"), 22);
        table3.addTextField(Shared.getMessage("Incorrect access"), 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 1", 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 2", 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 3", 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 4", 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 5", 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 6", 22);
        table3.addTextField(Shared.getMessage("Programmed") + " 7", 22);
        // Dibujamos la tabla.
        table3.revalidate();
        // Panel con la segunda tabla de alarmas.
        panel5.setLayout(new BorderLayout());
        panel5.add(table3.getScrollPane());
        panel5.setPreferredSize(new Dimension(0, table3.getDimensionHeight()));

        // Panel con las dos tablas de alarmas.
        panel3.setLayout(new GridLayout(1, 2));
        panel3.add(panel4);
        panel3.add(panel5);

        // Dibujamos el panel principal.
        panel1.setLayout(new BorderLayout());
        panel1.setRaisedBorder(0, 0, 1, 0);
        // General information sits on top at its preferred height, and the alarm columns take the
        // remaining space.
        panel1.add(panel2, BorderLayout.NORTH);
        panel1.add(panel3, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel1);
    }

    private void clear() {
        // Writes an empty string to every row that reload fills; this is the same text
        // getTimestamp returns for a zero value.
        table1.setValue(Shared.getMessage("Time"), "");
        table2.setValue(Shared.getMessage("Incompatibility"), "");
        table2.setValue(Shared.getMessage("Sincronization"), "");
        table2.setValue(Shared.getMessage("Transmission"), "");
        table2.setValue(Shared.getMessage("Damaged group"), "");
        table2.setValue(Shared.getMessage("Damaged detector"), "");
        table2.setValue(Shared.getMessage("Open door"), "");
        table2.setValue(Shared.getMessage("Manual control"), "");
        table2.setValue(Shared.getMessage("Autotest"), "");
        table2.setValue(Shared.getMessage("Reset"), "");
        table2.setValue(Shared.getMessage("Clock initialization"), "");
        table2.setValue(Shared.getMessage("Temperature"), "");
        table2.setValue(Shared.getMessage("Voltage"), "");
        table3.setValue(Shared.getMessage("Checksum"), "");
        table3.setValue(Shared.getMessage("Local recording"), "");
        table3.setValue(Shared.getMessage("Remote recording"), "");
        table3.setValue(Shared.getMessage("Incorrect access"), "");
        table3.setValue(Shared.getMessage("Programmed") + " 1", "");
        table3.setValue(Shared.getMessage("Programmed") + " 2", "");
        table3.setValue(Shared.getMessage("Programmed") + " 3", "");
        table3.setValue(Shared.getMessage("Programmed") + " 4", "");
        table3.setValue(Shared.getMessage("Programmed") + " 5", "");
        table3.setValue(Shared.getMessage("Programmed") + " 6", "");
        table3.setValue(Shared.getMessage("Programmed") + " 7", "");
    }

    /*
     * Genera un mensaje que contiene la fecha y la hora en el formato legible a
     * partir de un tiempo en milisegundos.
     */
    private String getTimestamp(long timestamp) {
        // Zero means the time or alarm is not set, so it shows as an empty cell.
        if (timestamp == 0) {
            return "";
        }
        // A new formatter is built on each call. DateFormat.format takes the boxed long as
        // milliseconds since the epoch and renders it in the JVM default time zone; for example,
        // 1000 gives 01/01/1970 00:00:01 when that zone is UTC.
        SimpleDateFormat formato1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return formato1.format(timestamp);
    }
}
