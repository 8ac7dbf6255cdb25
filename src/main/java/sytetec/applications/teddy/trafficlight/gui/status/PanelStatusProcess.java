/*
 * Shows the controller's process status as two read-only tables placed side by side: a General
 * table with version, threads, execution time and CPU time, and a Memory table with the Vm*
 * figures labelled in KB. initialise builds both tables once. reload runs from the constructor and
 * again on every selection. It blanks every row through clear, then refills the rows from
 * window.getController().getDeviceStatus().itcStatus. The row keys are the same translated
 * Shared.getMessage labels in initialise, clear and reload, so renaming a label means changing it
 * in all three places.
 */
package sytetec.applications.teddy.trafficlight.gui.status;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.TeddyStatusWindow;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatProgressBar;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DecimalFormat;

public class PanelStatusProcess extends PanelGeneric {

	/**
	 * Supplies the controller whose status is shown; reload asks it for the controller each time
	 * and keeps no copy.
	 */
	private TeddyStatusWindow window = null;

	private FlatTableInput table1 = null;

	private FlatTableInput table2 = null;

	private FlatProgressBar progressBar = null;

	private MyProgressListener progressListener = null;

	/**
	 * initialise must run before reload because reload and clear write into table1 and table2,
	 * which initialise creates.
	 */
	public PanelStatusProcess(TeddyStatusWindow window) {
		this.window = window;
		initialise();
		reload();
	}

	/**
	 * grants is empty in this class, so only the base class change to editability has any effect.
	 */
	public void editable(boolean value) {
		super.editable(value);
		grants();
	}

	/**
	 * Each selection re-reads the status. timer is empty, so the tables change only when the panel
	 * is selected again.
	 */
	public void selection() {
		reload();
	}

	public void deselection() {
	}

	public void grants() {
	}

	public void timer() {
	}

	// PRIVATE

	private void reload() {
		// Any exception, such as a NullPointerException from a null controller or status, is
		// swallowed. The rows are then left blank by clear, or partly filled if the failure comes
		// midway.
		try {
			// The pattern groups thousands with the default locale's separator, so 1234567 becomes
			// "1,234,567" in an English locale.
			DecimalFormat formato1 = new DecimalFormat("###,###");
			M_Controller m_controller = window.getController();
			// Blanking first ensures that values from an earlier reload do not stay on screen when
			// the check below fails.
			clear();
			// Rows are filled only when versionNumber is non-null; otherwise every row stays
			// empty.
			if (m_controller.getDeviceStatus().itcStatus.versionNumber != null) {
				table1.setValue(Shared.getMessage("Version"), m_controller.getDeviceStatus().itcStatus.versionNumber + " " + m_controller.getDeviceStatus().itcStatus.versionDate);
				// threads is concatenated to "" to turn it into text, while executionTime and
				// cpuTime are passed in as they are.
				table1.setValue(Shared.getMessage("Threads"), "" + m_controller.getDeviceStatus().itcStatus.threads);
				table1.setValue(Shared.getMessage("Execution time"), m_controller.getDeviceStatus().itcStatus.executionTime);
				table1.setValue(Shared.getMessage("CPU Time"), m_controller.getDeviceStatus().itcStatus.cpuTime);
				// The Vm* values are formatted without scaling; the KB label beside each row comes
				// from setMeasurementUnits in initialise.
				table2.setValue(Shared.getMessage("VmPeak"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmPeak));
				table2.setValue(Shared.getMessage("VmSize"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmSize));
				table2.setValue(Shared.getMessage("VmLck"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmLck));
				table2.setValue(Shared.getMessage("VmHWM"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmHWM));
				table2.setValue(Shared.getMessage("VmRSS"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmRSS));
				table2.setValue(Shared.getMessage("VmData"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmData));
				table2.setValue(Shared.getMessage("VmStk"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmStk));
				table2.setValue(Shared.getMessage("VmExe"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmExe));
				table2.setValue(Shared.getMessage("VmLib"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmLib));
				table2.setValue(Shared.getMessage("VmPTE"), formato1.format(m_controller.getDeviceStatus().itcStatus.vmPTE));
			}
		} catch (Exception e) {
		}
		// Runs whether or not the refresh succeeded.
		grants();
	}

	private void initialise() {
		progressListener = new MyProgressListener();
		FlatPanel panel1 = new FlatPanel();
		table1 = new FlatTableInput(150);
		table1.addTitle(Shared.getMessage("General"), 24);
		table1.addTextField(Shared.getMessage("Version"), 22);
		table1.addTextField(Shared.getMessage("Threads"), 22);
		table1.addTextField(Shared.getMessage("Execution time"), 22);
		table1.addTextField(Shared.getMessage("CPU Time"), 22);
		// The tables are display-only, so their values change only through reload and clear.
		table1.setEditable(false);
		table1.revalidate();
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0, 0, 0, 1);
		panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
		FlatPanel panel2 = new FlatPanel();
		table2 = new FlatTableInput(150);
		table2.addTitle(Shared.getMessage("Memory"), 24);
		table2.addTextField(Shared.getMessage("VmPeak"), 22);
		table2.addTextField(Shared.getMessage("VmSize"), 22);
		table2.addTextField(Shared.getMessage("VmLck"), 22);
		table2.addTextField(Shared.getMessage("VmHWM"), 22);
		table2.addTextField(Shared.getMessage("VmRSS"), 22);
		table2.addTextField(Shared.getMessage("VmData"), 22);
		table2.addTextField(Shared.getMessage("VmStk"), 22);
		table2.addTextField(Shared.getMessage("VmExe"), 22);
		table2.addTextField(Shared.getMessage("VmLib"), 22);
		table2.addTextField(Shared.getMessage("VmPTE"), 22);
		// Each of the ten Memory rows gets the translated KB label as its units text.
		table2.setMeasurementUnits(Shared.getMessage("VmPeak"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmSize"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmLck"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmHWM"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmRSS"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmData"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmStk"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmExe"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmLib"), Shared.getMessage("KB"), 50, 0);
		table2.setMeasurementUnits(Shared.getMessage("VmPTE"), Shared.getMessage("KB"), 50, 0);
		table2.setEditable(false);
		table2.revalidate();
		panel2.setLayout(new BorderLayout());
		panel2.add(table2.getScrollPane(), BorderLayout.CENTER);
		// One row and two equal columns: panel1 on the left and panel2 on the right, in the order
		// they are added.
		this.setLayout(new GridLayout(1, 2));
		this.add(panel1);
		this.add(panel2);
	}

	/**
	 * Sets all fourteen value rows to an empty string, using the same keys that initialise
	 * registered.
	 */
	private void clear() {
		table1.setValue(Shared.getMessage("Version"), "");
		table1.setValue(Shared.getMessage("Threads"), "");
		table1.setValue(Shared.getMessage("Execution time"), "");
		table1.setValue(Shared.getMessage("CPU Time"), "");
		table2.setValue(Shared.getMessage("VmPeak"), "");
		table2.setValue(Shared.getMessage("VmSize"), "");
		table2.setValue(Shared.getMessage("VmLck"), "");
		table2.setValue(Shared.getMessage("VmHWM"), "");
		table2.setValue(Shared.getMessage("VmRSS"), "");
		table2.setValue(Shared.getMessage("VmData"), "");
		table2.setValue(Shared.getMessage("VmStk"), "");
		table2.setValue(Shared.getMessage("VmExe"), "");
		table2.setValue(Shared.getMessage("VmLib"), "");
		table2.setValue(Shared.getMessage("VmPTE"), "");
	}

	// CLASS

	private class MyProgressListener extends ProgressListener {
		public void progress(String message, float value) {
			progressBar.setValue((int) value);
			progressBar.repaint();
		}
	}
}
