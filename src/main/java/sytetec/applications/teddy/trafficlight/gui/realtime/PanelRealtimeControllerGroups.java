/*
 * Shows every signal group of a controller side by side, each as a PanelRealtimeControllerGroup,
 * above a table listing each group's incompatible groups. reload rebuilds the columns and the
 * table only when the number of group panels differs from the status group count; otherwise it
 * only rewrites the incompatibility text. A Swing timer repaints every group column each 100 ms so
 * their lamps can blink, and close stops that timer.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeGroup;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class PanelRealtimeControllerGroups extends PanelGeneric {
    private M_Controller m_controller = null;
    private Timer timer = null;

    private FlatTableInput table1 = null;

    private List<PanelRealtimeControllerGroup> lpanelRealtimeControllerGroup = new ArrayList<PanelRealtimeControllerGroup>();

    private FlatPanel panel1 = null;
    private FlatPanel panel2 = null;

    /**
     * Constructor de la clase PanelRealtimeControllerGroups.
     * 
     * @param m_controller
     */
    public PanelRealtimeControllerGroups(M_Controller m_controller) {
        this.m_controller = m_controller;
        // The panels must exist before reload runs, and the timer must be created before reload
        // too, because a rebuild starts it.
        initialise();

        // Temporizador que repinta los grupos para el parpadeo de las lamparas.
        timer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // This only requests repaints; each lamp decides at paint time whether the
                    // current blink frame is lit.
                    for (PanelRealtimeControllerGroup panelRealtimeControllerGroup : lpanelRealtimeControllerGroup) {
                        panelRealtimeControllerGroup.repaint();
                    }
                } catch (Exception ex) {

                }
            }
        });

        reload();
    }

    public void close() {
        if (timer != null) {
            timer.stop();
        }
        timer = null;
    }

    protected void reload() {
        try {
            // The first call always rebuilds when there are groups, because the list starts empty.
            // With zero groups the sizes already match, nothing is built and table1 stays null,
            // and the loop below then has nothing to write.
            if (lpanelRealtimeControllerGroup.size() != m_controller.getDeviceStatus().lgroup.size()) {
                panel1.removeAll();
                lpanelRealtimeControllerGroup.clear();
                // One row with one column per group; for example, four groups give four equal
                // columns.
                panel1.setLayout(new GridLayout(1, m_controller.getDeviceStatus().lgroup.size()));
                for (int i = 0; i < m_controller.getDeviceStatus().lgroup.size(); i++) {
                    M_ControllerStatusGroup m_controllerStatusGroup = m_controller.getDeviceStatus().lgroup.get(i);
                    // Pairs the i-th status group with the i-th realtime group, so both lists must
                    // hold the groups in the same order. A shorter realtime list throws here, and
                    // the catch ends the pass with only the columns built so far.
                    M_ControllerRealtimeGroup m_controllerRealtimeGroup = m_controller.getDeviceRealtime().lgroup
                            .get(i);

                    PanelRealtimeControllerGroup panelRealtimeControllerGroup = new PanelRealtimeControllerGroup(
                            m_controller, m_controllerStatusGroup, m_controllerRealtimeGroup);
                    lpanelRealtimeControllerGroup.add(panelRealtimeControllerGroup);
                    // Each group panel keeps the objects handed over here until the group count
                    // changes and forces another rebuild.
                    panel1.add(panelRealtimeControllerGroup);
                }

                panel2.removeAll();
                // Creamos la tabla.
                table1 = new FlatTableInput(150);
                table1.addTitle(Shared.getMessage("Incompatibilities"), 28);
                for (M_ControllerStatusGroup m_controllerStatusGroup : m_controller.getDeviceStatus().lgroup) {
                    // Rows are labelled by group number, not by list position, and the loop below
                    // writes them using the same label.
                    table1.addTextField(Shared.getMessage("Group") + " " + m_controllerStatusGroup.number,
                            22);
                }
                panel2.add(table1.getScrollPane(), BorderLayout.CENTER);
                revalidate();
                repaint();

                timer.start();
            }

            for (M_ControllerStatusGroup m_controllerStatusGroup : m_controller.getDeviceStatus().lgroup) {
                String incompatibilities = "";
                // Each incompatible group number gets a leading space; for example, [2, 5] gives "
                // 2 5", and an empty list gives an empty cell.
                for (Integer group : m_controllerStatusGroup.lincompatibility) {
                    incompatibilities += " " + group.intValue();
                }

                table1.setValue(Shared.getMessage("Group") + " " + m_controllerStatusGroup.number, incompatibilities);
            }
        } catch (Exception ex) {

        }
    }

    private void initialise() {
        // Panel con los grupos.
        panel1 = new FlatPanel();
        // Fixed height of 144 for the row of group columns. The zero width has no effect in
        // BorderLayout.NORTH, which stretches the panel across.
        panel1.setPreferredSize(new Dimension(0, 144));
        panel1.setRaisedBorder(0, 0, 1, 0);

        // Panel con la tabla de incompatibilidades.
        panel2 = new FlatPanel();
        panel2.setLayout(new BorderLayout());

        setLayout(new BorderLayout());
        add(panel1, BorderLayout.NORTH);
        add(panel2, BorderLayout.CENTER);
    }
}
