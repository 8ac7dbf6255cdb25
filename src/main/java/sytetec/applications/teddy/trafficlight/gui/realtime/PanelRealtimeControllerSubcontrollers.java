/*
 * Keeps one tab per subcontroller listed in the controller status and refreshes every tab on each
 * reload. The constructor builds an empty content panel and calls reload. reload rebuilds the
 * tabbed pane whenever the number of child panels differs from the status subcontroller count,
 * pairing status and realtime entries by index. Each child panel's reload then fills its tables.
 * Any exception is swallowed.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerStatusSubcontroller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeSubcontroller;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

/** * Realtime subcontrollers tab. */
public class PanelRealtimeControllerSubcontrollers extends PanelGeneric
{

    private M_Controller m_controller = null;
    private Timer timer = null;
    private FlatTableInput table1 = null;
    /**
     * Child panels, kept in the order of the status list. reload compares this list's size with
     * the status list to decide whether to rebuild.
     */
    private List<PanelRealtimeControllerSubcontroller> lpanelRealtimeControllerSubcontroller = new ArrayList<PanelRealtimeControllerSubcontroller>();
    private FlatPanel panel1 = null;
    private FlatPanel panel2 = null;

    /**
     * Constructor.
     *
     * @param m_controller
     */
    public PanelRealtimeControllerSubcontrollers(M_Controller m_controller)
    {
	super();

	this.m_controller = m_controller;
	    // initialise creates panel1, which reload clears and fills, so it must run first.
	    initialise();
        reload();
    }

    // Public
    /**
     * Set editable.
     */
    @Override
    public void editable(boolean editable)
    {
	super.editable(editable);

	grants();
    }

    protected void reload()
    {
	try
	{
	    // Rebuild the pages when the number of subcontrollers changes
	    if (lpanelRealtimeControllerSubcontroller.size() != m_controller.getDeviceStatus().lsubcontroller.size())
	    {
		// A rebuild discards all old tabs and child panels. If the count is unchanged, the
		// existing children keep the entries they were given at creation.
		panel1.removeAll();
		lpanelRealtimeControllerSubcontroller.clear();
		FlatTabbedPane flatTabbedPane = new FlatTabbedPane();
		panel1.setLayout(new BorderLayout());

		// Create a page for each subcontroller
		for (int i = 0; i < m_controller.getDeviceStatus().lsubcontroller.size(); i++)
		{
		    M_ControllerStatusSubcontroller m_controllerStatusSubcontroller = m_controller.getDeviceStatus().lsubcontroller.get(i);
		    // The realtime list is read at the same index. If it is shorter, get throws, panel1 is
		    // left empty and the size mismatch makes the next reload try again.
		    M_ControllerRealtimeSubcontroller m_controllerRealtimeSubcontroller = m_controller.getDeviceRealtime().lsubcontroller.get(i);

		    PanelRealtimeControllerSubcontroller panelRealtimeControllerSubcontroller = new PanelRealtimeControllerSubcontroller(m_controller,
			    m_controllerStatusSubcontroller, m_controllerRealtimeSubcontroller);
		    lpanelRealtimeControllerSubcontroller.add(panelRealtimeControllerSubcontroller);

		    // Tab titles use the realtime entry's number, not the list index.
		    flatTabbedPane.addTab(Shared.getMessage("Subcontroller") + " " + m_controllerRealtimeSubcontroller.number, panelRealtimeControllerSubcontroller); //$NON-NLS-1$ //$NON-NLS-2$
		}

		panel1.add(flatTabbedPane, BorderLayout.CENTER);
	    }

	    // Update on each subcontroller
	    for (PanelRealtimeControllerSubcontroller panelRealtimeControllerSubcontroller : lpanelRealtimeControllerSubcontroller)
	    {
		// This runs on every call, including right after a rebuild, so new tabs show data at once.
		panelRealtimeControllerSubcontroller.reload();
	    }
	}
	catch (Exception e)
	{
	}
    }

    // Private
    /**
     * Initialise panel.
     */
    private void initialise()
    {
	// Contents panel
	panel1 = new FlatPanel();

	setLayout(new BorderLayout());
	add(panel1, BorderLayout.CENTER);
    }
}
