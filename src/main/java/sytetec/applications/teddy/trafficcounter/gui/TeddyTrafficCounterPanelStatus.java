/*
 * Shows the status of one traffic counter at the given address and port as two tabs, a current
 * view and a historical view, and passes the selection lifecycle on to them. A change of tab runs
 * selection(), which first deselects every tab and then selects only the visible one. Any
 * tab-level setup, such as toolbar buttons, is therefore taken down before the newly shown tab
 * puts its own in place. The first tab is selected directly once the layout is built.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatTabbedPane;

import java.awt.BorderLayout;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TeddyTrafficCounterPanelStatus extends PanelGeneric
{
	private String address									= null;
	private int port										= 0;
	private FlatTabbedPane flatTabbedPane1					= null;

	public TeddyTrafficCounterPanelStatus(String address, int port)
	{
		super();

		// Both values must be stored before initialise() runs, because the two child panels are
		// built from them there.
		this.address										= address;
		this.port											= port;

		initialise();
	}

	@Override
	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}

	@Override
	public void selection()
	{
		// Deselecting every tab first keeps tab contributions from piling up. For example, the
		// current-status tab removes its three window buttons here before the selected tab adds
		// its own again.
		deselection();

		try
		{
			// Every tab is assumed to be a PanelGeneric. A failed cast or a missing selection
			// (index -1) is swallowed, so nothing gets selected.
			PanelGeneric panel								= (PanelGeneric)flatTabbedPane1.getComponentAt(flatTabbedPane1.getSelectedIndex());
			panel.selection();
		}

		catch (Exception e)
		{}
	}

	@Override
	public void deselection()
	{
		try
		{
			for (int i= 0; i < flatTabbedPane1.getComponentCount(); i++)
			{
				PanelGeneric panel							= (PanelGeneric)flatTabbedPane1.getComponentAt(i);
				panel.deselection();
			}
		}

		catch (Exception e)
		{}
	}

	private void initialise()
	{
		flatTabbedPane1										= new FlatTabbedPane();
		flatTabbedPane1.allowTitleChange(false);
		flatTabbedPane1.addTab(Shared.getMessage("Current"), new TeddyTrafficCounterPanelStatusCurrent(address, port));
		flatTabbedPane1.addTab(Shared.getMessage("Historical data"), new TeddyTrafficCounterPanelStatusHistorical(address, port));
		// Each switch of tab runs the full deselect-all-then-select cycle.
		flatTabbedPane1.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				try
				{
					selection();
				}

				catch (Exception e1)
				{}
			}
		});

		// After the pane is in place, the first tab is selected directly, because no change event
		// has fired yet.
		setLayout(new BorderLayout());
		add(flatTabbedPane1, BorderLayout.CENTER);
		((PanelGeneric)flatTabbedPane1.getComponentAt(0)).selection();
	}
}
