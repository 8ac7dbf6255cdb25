/*
 * Places a controller's presence-detector panel and counting-detector panel side by side in a
 * split pane, each under a title bar. Reload refreshes the counting panel and then the presence
 * panel. Each time this panel is resized, the divider moves back to 35% of the width.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class PanelRealtimeControllerDetectors extends PanelGeneric {
	private M_Controller m_controller = null;

	FlatSplitPane flatSplitPane1 = null;

	private PanelRealtimeControllerCountingDetectors panelRealtimeCountingDetectors = null;
	private PanelRealtimeControllerPresenceDetectors panelRealtimePresenceDetectors = null;

	public PanelRealtimeControllerDetectors(M_Controller m_controller) {
		this.m_controller = m_controller;
		initialise();
		reload();
	}

	protected void reload() {
		// If the counting panel's reload throws, the presence panel is not reloaded in that call.
		try {
			panelRealtimeCountingDetectors.reload();
			panelRealtimePresenceDetectors.reload();
		} catch (Exception e) {
		}
	}

	private void initialise() {
		FlatPanel panel1 = new FlatPanel();
		FlatPanel panel2 = new FlatPanel();
		FlatTableInput table1 = new FlatTableInput(0);
		table1.addTitle(Shared.getMessage("Presence detectors"), 28);
		panel2.setLayout(new BorderLayout());
		panel2.add(table1.getScrollPane(), BorderLayout.CENTER);
		panel2.setRaisedBorder(0, 0, 1, 1);
		// The header height is the title table's own height plus one. The width of 0 does not
		// matter, because BorderLayout stretches a NORTH component across the full width.
		panel2.setPreferredSize(new Dimension(0, table1.getDimensionHeight() + 1));
		panelRealtimePresenceDetectors = new PanelRealtimeControllerPresenceDetectors(m_controller);
		panel1.setLayout(new BorderLayout());
		panel1.add(panel2, BorderLayout.NORTH);
		panel1.add(panelRealtimePresenceDetectors, BorderLayout.CENTER);
		// A zero minimum size lets the divider shrink this side all the way down.
		panel1.setMinimumSize(new Dimension(0, 0));

		FlatPanel panel3 = new FlatPanel();
		FlatPanel panel4 = new FlatPanel();
		FlatTableInput table2 = new FlatTableInput(0);
		table2.addTitle(Shared.getMessage("Counting detectors"), 28);
		panel4.setLayout(new BorderLayout());
		panel4.add(table2.getScrollPane(), BorderLayout.CENTER);
		panel4.setPreferredSize(new Dimension(0, table2.getDimensionHeight() + 1));
		panel4.setRaisedBorder(0, 0, 1, 0);
		panelRealtimeCountingDetectors = new PanelRealtimeControllerCountingDetectors(m_controller);
		panel3.setLayout(new BorderLayout());
		panel3.setRaisedBorder(0, 0, 0, 1);
		panel3.add(panel4, BorderLayout.NORTH);
		panel3.add(panelRealtimeCountingDetectors, BorderLayout.CENTER);
		panel3.setMinimumSize(new Dimension(0, 0));

		flatSplitPane1 = new FlatSplitPane();
		// In a horizontal split the top component sits on the left and the bottom component on the
		// right, so presence detectors are on the left and counting detectors on the right.
		flatSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		flatSplitPane1.setOneTouchExpandable();
		flatSplitPane1.changeDividerSize(16);
		flatSplitPane1.setTopComponent(panel1);
		flatSplitPane1.setBottomComponent(panel3);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The proportional location is applied on every resize, so a divider the user has
				// dragged returns to 35% whenever the panel size changes.
				flatSplitPane1.setDividerLocation(0.35f);
			}
		});

		setLayout(new BorderLayout());
		add(flatSplitPane1, BorderLayout.CENTER);
	}
}
