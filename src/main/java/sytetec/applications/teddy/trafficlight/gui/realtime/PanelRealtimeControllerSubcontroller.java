package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.configuration.PanelConfigurationSubcontrollerPlan;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerStatusSubcontroller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeSubcontroller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;

import javax.swing.border.EmptyBorder;

/** * Realtime subcontroller tab. */
public class PanelRealtimeControllerSubcontroller extends PanelGeneric
{

    private M_Controller m_controller = null;
    private M_ControllerStatusSubcontroller status = null;
    private M_ControllerRealtimeSubcontroller realtime = null;
    private FlatTableInput table1 = null;
    private FlatTableInput table2 = null;
    private PanelConfigurationSubcontrollerPlan panelConfigurationSubcontrollerPlan = null;

    /**
     * Current plan.
     */
    private int currentPlan = -1;

    /**
     * Constructor. *
     *
     * @param m_controller
     */
    public PanelRealtimeControllerSubcontroller(M_Controller m_controller, M_ControllerStatusSubcontroller m_controllerStatusSubcontroller,
	    M_ControllerRealtimeSubcontroller m_controllerRealtimeSubcontroller)
    {
	super();

	this.m_controller = m_controller;
	status = m_controllerStatusSubcontroller;
	realtime = m_controllerRealtimeSubcontroller;
	    initialise();
    }

    // Public
    /**
     * Set editable.
     */
    @Override
    public void editable(boolean editable)
    {
	super.editable(editable);
    }

    /**
     * Invoked when this tab is selected.
     */
    @Override
    public void selection()
    {
    }

    /**
     * Invoked when this tab is deselected.
     */
    @Override
    public void deselection()
    {
    }

    /**
     * Invoked when this tab is selected verify grants. *
     */
    @Override
    public void grants()
    {
    }

    /**
     * Invoked by timer to detect changes.
     */
    @Override
    public void timer()
    {
	reload();
    }

    /**
     * Fills both tables from status and realtime only while both realtime flags report 1.
     * Otherwise every field is blanked.
     */
    protected void reload()
    {
	try
	{
	    // Existe comunicación con el controlador
	    if (m_controller.getDeviceStatus().detectorsRealtime != 1 || m_controller.getDeviceStatus().groupsRealtime != 1)
	    {
		// Jumps to the catch block so the panel shows empty values. Any other exception while
		// filling, such as a null status, ends up there as well.
		throw new Exception();
	    }

	    // General information
	    // Colors mode
	    switch (status.colorsMode)
	    {
	    // Colors mode codes: 0 off, 1 flashing, 2 colors. Any other code writes empty text, so a
	    // stale label is not left from an earlier reload.
	    case 0:
		table1.setValue(Shared.getMessage("Colors mode"), Shared.getMessage("Off")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 1:
		table1.setValue(Shared.getMessage("Colors mode"), Shared.getMessage("Flashing")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 2:
		table1.setValue(Shared.getMessage("Colors mode"), Shared.getMessage("Colors")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    default:
		table1.setValue(Shared.getMessage("Colors mode"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    }

	    // Coordination mode
	    switch (status.coordinationMode)
	    {
	    // Coordination codes: 0 external, 1 internal, 2 centralized clock. Unknown codes show
	    // empty text.
	    case 0:
		table1.setValue(Shared.getMessage("Coordination mode"), Shared.getMessage("External clock")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 1:
		table1.setValue(Shared.getMessage("Coordination mode"), Shared.getMessage("Internal clock")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 2:
		table1.setValue(Shared.getMessage("Coordination mode"), Shared.getMessage("Centralized clock")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    default:
		table1.setValue(Shared.getMessage("Coordination mode"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    }

	    // Centralized mode
	    table1.setValue(Shared.getMessage("Centralized control"), status.centralizedMode == 1); //$NON-NLS-1$

	    // Local control
	    table1.setValue(Shared.getMessage("Manual control"), status.localControl == 1); //$NON-NLS-1$

	    // Computer control direct groups
	    table1.setValue(Shared.getMessage("Computer control direct groups"), status.controlComputerDirectGroups == 1); //$NON-NLS-1$

	    // Operation mode
	    switch (status.operationMode)
	    {
	    // Operation mode codes: 0 fixed times, 1 semiactuated, 2 actuated. Unknown codes show
	    // empty text.
	    case 0:
		table1.setValue(Shared.getMessage("Operation mode"), Shared.getMessage("Fixed times")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 1:
		table1.setValue(Shared.getMessage("Operation mode"), Shared.getMessage("Semiectuated")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 2:
		table1.setValue(Shared.getMessage("Operation mode"), Shared.getMessage("Actuated")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    default:
		table1.setValue(Shared.getMessage("Operation mode"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    }

	    // Emergency
	    table1.setValue(Shared.getMessage("Emergency"), status.emergency == 1); //$NON-NLS-1$

	    // Adaptative mode
	    table1.setValue(Shared.getMessage("Adaptative mode"), status.planSelectionComputer == 4); //$NON-NLS-1$

	    // Adaptative detectors
	    table1.setValue(Shared.getMessage("Adaptative detectors"), status.adaptativeDetectors); //$NON-NLS-1$

	    // Current plan information
	    SimpleDateFormat formato1 = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$

	    // Number
	    table2.setValue(Shared.getMessage("Number"), realtime.plan + ""); //$NON-NLS-1$ //$NON-NLS-2$

	    // Plan selection
	    switch (status.planSelection)
	    {
	    // Plan selection codes: 0 timetable, 1 external, 2 ICF, 3 computer. Unknown codes show
	    // empty text.
	    case 0:
		table2.setValue(Shared.getMessage("Plan selection"), Shared.getMessage("Timetable")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 1:
		table2.setValue(Shared.getMessage("Plan selection"), Shared.getMessage("External")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 2:
		table2.setValue(Shared.getMessage("Plan selection"), Shared.getMessage("ICF")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 3:
		table2.setValue(Shared.getMessage("Plan selection"), Shared.getMessage("Computer")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    default:
		table2.setValue(Shared.getMessage("Plan selection"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    }

	    // Start execution time
	    table2.setValue(Shared.getMessage("Execution time"), formato1.format(realtime.startTimestamp)); //$NON-NLS-1$

	    // Current phase
	    table2.setValue(Shared.getMessage("Phase"), realtime.phase + ""); //$NON-NLS-1$ //$NON-NLS-2$

	    // Cycle time
	    table2.setValue(Shared.getMessage("Cycle time"), realtime.cycle + ""); //$NON-NLS-1$ //$NON-NLS-2$

	    // Cycle adjust
	    switch (realtime.adjust)
	    {
	    // Adjust codes: 0 none, 1 cycle extension, 2 cycle reduction. Unknown codes show empty
	    // text.
	    case 0:
		table2.setValue(Shared.getMessage("Adjust"), Shared.getMessage("None")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 1:
		table2.setValue(Shared.getMessage("Adjust"), Shared.getMessage("Cycle extension")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    case 2:
		table2.setValue(Shared.getMessage("Adjust"), Shared.getMessage("Cycle reduction")); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    default:
		table2.setValue(Shared.getMessage("Adjust"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		break;
	    }
	}
	catch (Exception e)
	{
	    // General information
	    table1.setValue(Shared.getMessage("Colors mode"), ""); //$NON-NLS-1$
	    // Every field written in the try block is reset here, so no value from an earlier reload
	    // stays visible. Check boxes take false and text fields take empty text, matching the kind
	    // each label was registered with in initialise.
	    table1.setValue(Shared.getMessage("Coordination mode"), ""); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Centralized control"), false); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Manual control"), false); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Computer control direct groups"), false); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Operation mode"), ""); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Emergency"), false); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Adaptative mode"), false); //$NON-NLS-1$
	    table1.setValue(Shared.getMessage("Adaptative detectors"), false); //$NON-NLS-1$

	    // Current plan information
	    table2.setValue(Shared.getMessage("Number"), ""); //$NON-NLS-1$ //$NON-NLS-2$
	    table2.setValue(Shared.getMessage("Plan selection"), ""); //$NON-NLS-1$ //$NON-NLS-2$
	    table2.setValue(Shared.getMessage("Execution time"), ""); //$NON-NLS-1$ //$NON-NLS-2$
	    table2.setValue(Shared.getMessage("Phase"), ""); //$NON-NLS-1$ //$NON-NLS-2$
	    table2.setValue(Shared.getMessage("Cycle time"), ""); //$NON-NLS-1$ //$NON-NLS-2$
	    table2.setValue(Shared.getMessage("Adjust"), ""); //$NON-NLS-1$ //$NON-NLS-2$

	    // Plan information
	    if (panelConfigurationSubcontrollerPlan != null)
	    {
		remove(panelConfigurationSubcontrollerPlan);
	    }
	}

	// Runs on both the success and the failure path.
	grants();

	// Called after all values are set, so layout and painting reflect the final state of both
	// tables.
	revalidate();
	repaint();
    }

    // Private
    /**
     * All contents panel.
     */
    private void initialise()
    {
	// Page panel
	FlatPanel panel1 = new FlatPanel();

	// Left information
	FlatPanel panel2 = new FlatPanel();

	// General information
	table1 = new FlatTableInput(275);
	// Title row is 28 and each field row 22. getDimensionHeight, read below for the preferred
	// size, depends on these heights.
	table1.addTitle(Shared.getMessage("General information"), 28); //$NON-NLS-1$
	// The label given here is the key later passed to setValue. Both sides go through
	// Shared.getMessage with the same text, so they match in any language.
	table1.addTextField(Shared.getMessage("Colors mode"), 22); //$NON-NLS-1$
	table1.addTextField(Shared.getMessage("Coordination mode"), 22); //$NON-NLS-1$
	table1.addCheckBox(Shared.getMessage("Centralized control"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	table1.addCheckBox(Shared.getMessage("Manual control"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	table1.addCheckBox(Shared.getMessage("Computer control direct groups"), Shared.getMessage("Yes"), Shared.getMessage("No"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		22);
	table1.addTextField(Shared.getMessage("Operation mode"), 22); //$NON-NLS-1$
	table1.addCheckBox(Shared.getMessage("Emergency"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	table1.addCheckBox(Shared.getMessage("Adaptative mode"), Shared.getMessage("Yes"), Shared.getMessage("No"), 22); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	table1.addCheckBox(Shared.getMessage("Adaptative detectors"), Shared.getMessage("Yes"), Shared.getMessage("No"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		22);
	table1.revalidate();

	panel2.setLayout(new BorderLayout());
	panel2.setRaisedBorder(0, 0, 0, 1);
	panel2.add(table1.getScrollPane());
	// Preferred width 0 leaves the width to the GridLayout, which splits panel1 into two equal
	// halves. Only the height set here matters.
	panel2.setPreferredSize(new Dimension(0, table1.getDimensionHeight()));

	// Right information
	FlatPanel panel3 = new FlatPanel();

	// Current information
	table2 = new FlatTableInput(275);
	table2.addTitle(Shared.getMessage("Plan information"), 28); //$NON-NLS-1$
	table2.addTextField(Shared.getMessage("Number"), 22); //$NON-NLS-1$
	table2.addTextField(Shared.getMessage("Plan selection"), 22); //$NON-NLS-1$
	table2.addTextField(Shared.getMessage("Execution time"), 22); //$NON-NLS-1$
	table2.addTextField(Shared.getMessage("Phase"), 22); //$NON-NLS-1$
	table2.addTextField(Shared.getMessage("Cycle time"), 22); //$NON-NLS-1$
	table2.addTextField(Shared.getMessage("Adjust"), 22); //$NON-NLS-1$
	table2.revalidate();

	panel3.setLayout(new BorderLayout());
	panel3.add(table2.getScrollPane());
	panel3.setPreferredSize(new Dimension(0, table2.getDimensionHeight()));

	// Page panel
	panel1.setLayout(new GridLayout(1, 2));
	panel1.setRaisedBorder(0, 0, 1, 0);
	panel1.add(panel2);
	panel1.add(panel3);

	// This panel
	setBorder(new EmptyBorder(5, 5, 5, 5));
	setLayout(new BorderLayout());
	// In NORTH the tables keep their preferred height instead of stretching to fill the tab.
	add(panel1, BorderLayout.NORTH);
    }
}
