/*
 * Shows the subcontroller's intergreen diagram and, on the right, an editor for whichever link the
 * diagram has selected. The diagram calls back through its action listener on each choice, and
 * showLink rebuilds the right side from the diagram's current structure and link. selection
 * reloads the diagram before doing the same. The editable flag reaches the link editor when it is
 * created and again through grants.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramIntegreens;

import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The intergreen matrix of a subcontroller; the intergreen of the chosen cell is edited on the
 * right, in the structure that holds it, and reaches the plans made from that structure.
 */
public class PanelConfigurationSubcontrollerIntergreens extends PanelGeneric
{
	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private DiagramIntegreens				diagram							= null;
	/**
	 * Null while no link is chosen; grants checks for that.
	 */
	private PanelGeneric					panelLink						= null;
	private FlatPanel						panelInformation				= null;

	public PanelConfigurationSubcontrollerIntergreens(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration		= m_controllerConfiguration;
		this.m_subcontrollerConfiguration	= m_subcontrollerConfiguration;

		// The diagram is reloaded in selection, each time the panel is shown.
		initialise();
	}

	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}

	public void selection()
	{
		diagram.reload();
		showLink();
	}

	public void grants()
	{
		if(panelLink!=null) panelLink.editable(isEditable());
	}

	private void initialise()
	{
		diagram = new DiagramIntegreens(m_controllerConfiguration,m_subcontrollerConfiguration);
		diagram.setActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showLink();
			}
		});

		panelInformation = new FlatPanel();
		panelInformation.setLayout(new BorderLayout());
		// The right-hand editor gets a fixed width of 350 pixels, the same as in the structures
		// editor.
		panelInformation.setPreferredSize(new Dimension(350,0));
		panelInformation.setRaisedBorder(0,1,0,0);

		setLayout(new BorderLayout());
		add(diagram,BorderLayout.CENTER);
		add(panelInformation,BorderLayout.EAST);
	}

	private void showLink()
	{
		// The old editor is dropped and a new one is made on every call, so it always matches the
		// diagram's current link.
		panelInformation.removeAll();
		panelLink=null;
		if(diagram.getLink()!=null)
		{
			// null is passed for the diagram argument, where the structures editor passes its
			// DiagramPlan.
			panelLink=new PanelConfigurationSubcontrollerDataStructureLink(m_controllerConfiguration,m_subcontrollerConfiguration,null,diagram.getStructure(),diagram.getLink());
			panelLink.editable(isEditable());
			panelInformation.add(panelLink,BorderLayout.CENTER);
		}
		panelInformation.revalidate();
		panelInformation.repaint();
		diagram.repaint();
	}
}
