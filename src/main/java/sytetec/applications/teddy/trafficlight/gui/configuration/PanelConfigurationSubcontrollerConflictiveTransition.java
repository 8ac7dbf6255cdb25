/*
 * A tab page that edits one conflictive transition: its source plan, its destination plan and the
 * number of intergreens, together with a phase diagram drawn over the transition's lIntergreen
 * list. Each combo box change writes to the transition object and then calls reload(), which
 * rebuilds the table and refreshes the diagram from the model. While reload() fills the table, the
 * combo listeners are detached, so values set by the program never trigger writes back into the
 * model. When the plan pair changes, the owning tabs panel is told to update this tab's title.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanelConfigurationSubcontrollerConflictiveTransition extends PanelGeneric {

	private M_ControllerConfiguration m_controllerConfiguration = null;
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;
	private ALUVISA_ConflictiveTransition conflictive = null;

	/**
	 * The owning tabs panel, called back so this page's tab title tracks plan changes.
	 */
	private PanelConfigurationSubcontrollerConflictivesTransitions panelConfigurationSubcontrollerConflictivesTransitions = null;

	private DiagramSYTETECPhases diagram = null;
	private MyActionListener1 myActionListener1 = null;
	private MyActionListener2 myActionListener2 = null;

	private FlatPanel panel1 = null;
	private FlatTableInput table1 = null;

	public PanelConfigurationSubcontrollerConflictiveTransition(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration, ALUVISA_ConflictiveTransition conflictive, PanelConfigurationSubcontrollerConflictivesTransitions panelConfigurationSubcontrollerConflictivesTransitions) {
		this.m_controllerConfiguration = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		this.conflictive = conflictive;
		this.panelConfigurationSubcontrollerConflictivesTransitions = panelConfigurationSubcontrollerConflictivesTransitions;
		diagram = new DiagramSYTETECPhases(m_controllerConfiguration, m_subcontrollerConfiguration, conflictive.lIntergreen);
		// The diagram is built once here, and reload() only hands it the current configuration and
		// intergreen list.
		diagram.showFields(new boolean[] { true, true, false, false, true });

		initialise();
		reload();
	}

	public ALUVISA_ConflictiveTransition getConflictiveTransition() {
		return conflictive;
	}

	@Override
	public void editable(boolean value) {
		super.editable(value);

		grants();
	}

	@Override
	public void selection() {
		// Rebuilds on every selection, so plan lists and values changed elsewhere appear when the
		// tab is shown again.
		reload();

	}

	@Override
	public void deselection() {

	}

	@Override
	public void grants() {
		try {
			diagram.editable(isEditable());
			table1.setEditable(isEditable());
		} catch (Exception e) {

		}
	}

	public void reload() {
		// Must come first; otherwise each setValue below could fire a listener, which writes to
		// the model and calls reload() again.
		disableEvents();
		try {
			// The count choices run from "0" to "126", which is 127 entries.
			String[] numberIntergreens = new String[127];
			for (int i = 0; i < numberIntergreens.length; i++)
				numberIntergreens[i] = "" + i;
			
			table1.removeAll();
			// Rows are found later by their localized label, so the listeners and these calls must
			// use the same message keys.
			table1.addComboBox(Shared.getMessage("Source plan"), m_subcontrollerConfiguration.getPlansNumbers(), 22);
			table1.addComboBox(Shared.getMessage("Destination plan"), m_subcontrollerConfiguration.getPlansNumbers(), 22);
			table1.addComboBox(Shared.getMessage("Number of intergreens"), numberIntergreens, 22);
			table1.setEditable(isEditable());
			table1.revalidate();
			table1.setValue(Shared.getMessage("Source plan"), " ");
			table1.setValue(Shared.getMessage("Destination plan"), " ");
			table1.setValue(Shared.getMessage("Number of intergreens"), " ");
			table1.setValue(Shared.getMessage("Source plan"), conflictive.sourcePlan + "");
			table1.setValue(Shared.getMessage("Destination plan"), conflictive.destinationPlan + "");
			table1.setValue(Shared.getMessage("Number of intergreens"), "" + conflictive.lIntergreen.size());
		} catch (Exception e) {

		}

		// The diagram gets the live lIntergreen list again because MyActionListener2 may have
		// changed its size.
		diagram.setConfiguration(m_controllerConfiguration, m_subcontrollerConfiguration, conflictive.lIntergreen);
		grants();

		editable(isEditable());
		enableEvents();
		repaint();
	}

	private void initialise() {
		myActionListener1 = new MyActionListener1();
		myActionListener2 = new MyActionListener2();

		panel1 = new FlatPanel();

		table1 = new FlatTableInput(200);
		table1.revalidate();

		panel1.setLayout(new BorderLayout());
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
		panel1.setRaisedBorder(0, 0, 1, 0);

		setLayout(new BorderLayout());
		add(panel1, BorderLayout.NORTH);
		add(diagram, BorderLayout.CENTER);
	}

	private void enableEvents() {
		// Detaching first keeps each listener attached only once, even though reload() calls this
		// on every rebuild; a duplicate would make every change run twice.
		disableEvents();
		try {
			((FlatComboBox) table1.getComponentValue(Shared.getMessage("Source plan"))).addActionListener(myActionListener1);
			((FlatComboBox) table1.getComponentValue(Shared.getMessage("Destination plan"))).addActionListener(myActionListener1);
			((FlatComboBox) table1.getComponentValue(Shared.getMessage("Number of intergreens"))).addActionListener(myActionListener2);
		} catch (Exception e) {
		}
	}

	private void disableEvents() {
		try {
			((FlatComboBox) table1.getComponentValue(Shared.getMessage("Source plan"))).removeActionListener(myActionListener1);
			((FlatComboBox) table1.getComponentValue(Shared.getMessage("Destination plan"))).removeActionListener(myActionListener1);
			((FlatComboBox) table1.getComponentValue(Shared.getMessage("Number of intergreens"))).removeActionListener(myActionListener2);
		} catch (Exception e) {

		}
	}

	/**
	 * Handles changes to either plan combo. The pair is written only when the model does not
	 * report a transition with that source and destination. Otherwise the model stays as it was,
	 * and the reload() at the end puts the old values back in the combos. For example, if 1 > 2
	 * already exists and this transition is 1 > 3, choosing destination 2 is rejected and 3 is
	 * shown again.
	 */
	private class MyActionListener1 implements ActionListener {
		public MyActionListener1() {
		}

		public void actionPerformed(ActionEvent e) {
			try {
				int sourcePlan = getInteger((String) table1.getValue(Shared.getMessage("Source plan")));
				int destinationPlan = getInteger((String) table1.getValue(Shared.getMessage("Destination plan")));
				if (!m_subcontrollerConfiguration.existsConflictiveTransition(sourcePlan, destinationPlan)) {
					conflictive.sourcePlan = sourcePlan;
					conflictive.destinationPlan = destinationPlan;
					panelConfigurationSubcontrollerConflictivesTransitions.changeConflictiveName(PanelConfigurationSubcontrollerConflictiveTransition.this);
				}
			} catch (Exception e1) {

			}

			// Runs even after a rejected or failed edit, so the table always shows the model's
			// state.
			reload();
		}
	}

	private class MyActionListener2 implements ActionListener {
		public MyActionListener2() {
		}

		/**
		 * Parses the chosen count and asks the transition to resize its intergreen list for this
		 * subcontroller; a parse failure leaves the model unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				int total = Integer.parseInt((String) (table1.getValue(Shared.getMessage("Number of intergreens"))));
				conflictive.updateIntergreens(m_subcontrollerConfiguration, total);
			} catch (Exception e1) {

			}

			reload();
		}
	}
}
