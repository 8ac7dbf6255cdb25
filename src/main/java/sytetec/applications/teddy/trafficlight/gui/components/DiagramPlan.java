/*
 * Lays the plan's phases out as rounded boxes on an ellipse and its links as offset arrows between
 * them, and find uses the same geometry as painting to hit-test clicks. A press selects, unless
 * the panel is editable and the right button is used, in which case it removes a phase or link or
 * appends a missing stable phase; a press and release on two different phases adds a link. Each
 * edit goes straight into the plan's lphase and llink lists and ends in changed(), which clears
 * the selection and calls plans() on the listener.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

/**
 * Cycle of a plan or structure: its phases round a ring, in order from the top, and its links as
 * arrows between them, each with the number of its intergreen steps. A click on a phase, a link or
 * the background is reported to the DiagramPlanListener. When editable, the cycle itself can be
 * changed: dragging from one phase to another adds a link, a right click on a phase or a link
 * takes it away, and a right click on the background adds the first stable phase the cycle lacks,
 * after the last phase. Those changes are reported through plans().
 */
@SuppressWarnings("serial")
public class DiagramPlan extends FlatPanel
{
	/**
	 * Radius of the circle at each arrow's middle, length of an arrow head and sideways shift of
	 * an arrow; find also takes a click within this distance of the middle as a hit on the link.
	 */
	private static final double	MARK	= 10;

	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private ALUVISA_Plan					plan							= null;
	private DiagramSYTETECPhases			diagramPhases					= null;
	/** A structure has no times to show. */
	private boolean							structure						= false;
	private boolean							editable						= false;
	private DiagramPlanListener				listener						= null;
	/**
	 * A phase or link of the current plan, compared by identity when painting; null highlights
	 * nothing.
	 */
	private Object							selected						= null;
	/**
	 * The phase under an editable press, kept until release to become the source of a new link.
	 */
	private ALUVISA_Phase					dragged							= null;

	public DiagramPlan(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,ALUVISA_Plan plan,boolean structure)
	{
		this(m_controllerConfiguration,m_subcontrollerConfiguration,plan,null,structure);
	}

	/**
	 * diagramPhases shows the sequence of this plan (a path) and is reloaded with it.
	 */
	public DiagramPlan(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,ALUVISA_Plan plan,DiagramSYTETECPhases diagramPhases,boolean structure)
	{
		this.m_controllerConfiguration=m_controllerConfiguration;
		this.m_subcontrollerConfiguration=m_subcontrollerConfiguration;
		this.plan=plan;
		this.diagramPhases=diagramPhases;
		this.structure=structure;
		setPreferredSize(new Dimension(400,300));
		MouseAdapter mouse=new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				Object object=find(e.getX(),e.getY());
				dragged=(editable && object instanceof ALUVISA_Phase)?(ALUVISA_Phase)object:null;
				// In edit mode the right button changes the cycle instead of selecting; the drag
				// start is already recorded above.
				if(editable && e.getButton()==MouseEvent.BUTTON3) change(object);
				else select(object);
			}

			public void mouseReleased(MouseEvent e)
			{
				Object object=find(e.getX(),e.getY());
				if(dragged!=null && object instanceof ALUVISA_Phase && object!=dragged) addLink(dragged.number,((ALUVISA_Phase)object).number);
				dragged=null;
			}
		};
		addMouseListener(mouse);
	}

	public void setDiagramPlanListener(DiagramPlanListener listener)
	{
		this.listener=listener;
	}

	public void editable(boolean value)
	{
		editable=value;
	}

	public void reload()
	{
		if(diagramPhases!=null) diagramPhases.reload();
		repaint();
	}

	public void reload(ALUVISA_Plan plan)
	{
		this.plan=plan;
		// The old selection belongs to the previous plan, so it is dropped before the new one is
		// painted.
		selected=null;
		reload();
	}

	private void select(Object object)
	{
		selected=object;
		repaint();
		if(listener==null) return;
		if(object instanceof ALUVISA_Phase) listener.selected((ALUVISA_Phase)object);
		else if(object instanceof ALUVISA_Link) listener.selected((ALUVISA_Link)object);
		else listener.selected();
	}

	// Changes of the cycle ------------------------------------------------------------------------

	private void change(Object object)
	{
		// Removing a phase also drops every link that starts or ends at its number, so no arrow is
		// left pointing at a missing box.
		if(object instanceof ALUVISA_Link) plan.llink.remove(object);
		else if(object instanceof ALUVISA_Phase)
		{
			int number=((ALUVISA_Phase)object).number;
			plan.lphase.remove(object);
			plan.llink.removeIf(link -> link.sourcePhase==number || link.destinationPhase==number);
		}
		else
		{
			ALUVISA_Phase phase=null;
			// Takes the first stable phase, in lphaseStable order, whose number the plan lacks;
			// when all are present nothing changes.
			for(ALUVISA_Phase stable:m_subcontrollerConfiguration.lphaseStable) if(phase==null && getPhase(stable.number)==null) phase=stable;
			if(phase==null) return;
			ALUVISA_Phase added=new ALUVISA_Phase();
			added.number=phase.number;
			// The copy gets its own colour list, so later colour edits on it do not reach the
			// stable phase.
			added.lcolor=new ArrayList<Integer>(phase.lcolor);
			added.minimumTime=phase.minimumTime;
			added.maximumTime=phase.maximumTime;
			added.extensionTime=phase.extensionTime;
			plan.lphase.add(added);
			if(plan.lphase.size()>1)
			{
				// The new phase follows the old last one, so the closing link last to first is
				// replaced by last to new and new to first: cycle 1→2→3→1 plus phase 4 becomes
				// 1→2→3→4→1.
				int first=plan.lphase.get(0).number;
				int last=plan.lphase.get(plan.lphase.size()-2).number;
				plan.llink.removeIf(link -> link.sourcePhase==last && link.destinationPhase==first);
				addLink(last,added.number);
				addLink(added.number,first);
			}
		}
		changed();
	}

	/**
	 * A link that exists already is not added again; a new one has no intergreen steps yet.
	 */
	private void addLink(int source,int destination)
	{
		// A pair already linked returns before changed(), so nothing is reported for it.
		for(ALUVISA_Link link:plan.llink) if(link.sourcePhase==source && link.destinationPhase==destination) return;
		ALUVISA_Link link=new ALUVISA_Link();
		link.sourcePhase=source;
		link.destinationPhase=destination;
		plan.llink.add(link);
		changed();
	}

	private void changed()
	{
		selected=null;
		repaint();
		// addLink also ends here, so an edit that creates links reports once per new link and once
		// more from change().
		if(listener!=null) listener.plans();
	}

	// Geometry ------------------------------------------------------------------------------------

	private ALUVISA_Phase getPhase(int number)
	{
		for(ALUVISA_Phase phase:plan.lphase) if(phase.number==number) return phase;
		return null;
	}

	/**
	 * Width shares the panel among the phases plus two, kept within 30..130; height is a fifth of
	 * the panel, within 20..44. For 4 phases in 400 by 300: about 66.7 wide and 44 high.
	 */
	private double getBoxWidth(){return Math.max(30,Math.min(130,getWidth()/(plan.lphase.size()+2.0)));}
	private double getBoxHeight(){return Math.max(20,Math.min(44,getHeight()/5.0));}

	/**
	 * Centre of phase i, clockwise from the top of the ring.
	 */
	private Point2D getCentre(int i)
	{
		// An angle of -π/2 puts phase 0 at the top, and since screen y grows downwards the phases
		// follow clockwise. In 400 by 300 with 4 phases, rx=133.3 and ry=106, so phase 0 sits at
		// (200,44) and phase 1 at (333.3,150).
		double angle=-Math.PI/2+2*Math.PI*i/plan.lphase.size();
		double rx=Math.max(0,getWidth()/2.0-getBoxWidth());
		double ry=Math.max(0,getHeight()/2.0-getBoxHeight());
		return new Point2D.Double(getWidth()/2.0+rx*Math.cos(angle),getHeight()/2.0+ry*Math.sin(angle));
	}

	/**
	 * Ends of the arrow of a link, moved aside so that the links both ways between two phases do
	 * not overlap; null when a phase of the link is missing.
	 */
	private Point2D[] getArrow(ALUVISA_Link link)
	{
		int source=plan.lphase.indexOf(getPhase(link.sourcePhase));
		int destination=plan.lphase.indexOf(getPhase(link.destinationPhase));
		if(source<0 || destination<0 || source==destination) return null;
		Point2D a=getCentre(source);
		Point2D b=getCentre(destination);
		// Unit direction from source to destination; the length is at least 1 so coincident
		// centres do not divide by zero.
		double length=Math.max(1,a.distance(b));
		double dx=(b.getX()-a.getX())/length;
		double dy=(b.getY()-a.getY())/length;
		// Leave the boxes out: the arrow runs between their edges.
		double gap=Math.min(getBoxWidth()/2/Math.max(0.01,Math.abs(dx)),getBoxHeight()/2/Math.max(0.01,Math.abs(dy)));
		double side=MARK;
		// Both ends move by MARK along (-dy, dx), at right angles to the arrow; the reverse link
		// runs the other way and so moves to the other side. A horizontal link from left to right
		// with 66.7 by 44 boxes gets gap 33.3 and sits 10 pixels lower.
		return new Point2D[]{new Point2D.Double(a.getX()+dx*gap-dy*side,a.getY()+dy*gap+dx*side),new Point2D.Double(b.getX()-dx*gap-dy*side,b.getY()-dy*gap+dx*side)};
	}

	private RoundRectangle2D getBox(int i)
	{
		Point2D centre=getCentre(i);
		return new RoundRectangle2D.Double(centre.getX()-getBoxWidth()/2,centre.getY()-getBoxHeight()/2,getBoxWidth(),getBoxHeight(),10,10);
	}

	private Object find(int x,int y)
	{
		if(plan==null) return null;
		// Boxes are tested first, so where a box covers an arrow the phase is picked.
		for(int i=0;i<plan.lphase.size();i++) if(getBox(i).contains(x,y)) return plan.lphase.get(i);
		for(ALUVISA_Link link:plan.llink)
		{
			Point2D[] arrow=getArrow(link);
			// Only the circle at the arrow's middle counts as the link, not the whole line.
			if(arrow!=null && new Point2D.Double((arrow[0].getX()+arrow[1].getX())/2,(arrow[0].getY()+arrow[1].getY())/2).distance(x,y)<=MARK) return link;
		}
		return null;
	}

	// Painting ------------------------------------------------------------------------------------

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2=(Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fillRect(0,0,getWidth(),getHeight());
		if(plan==null) return;
		g2.setFont(getFont());
		FontMetrics metrics=g2.getFontMetrics();
		g2.setColor(Color.black);
		String title=Shared.getMessage(structure?"Structure":"Plan")+" "+plan.number;
		if(!structure)
		{
			int cycle=0;
			// The cycle adds the maximum times along the first path's sequence; if reading it
			// throws, the sum reached so far is shown, 0 at worst.
			try {for(ALUVISA_Phase phase:plan.getPaths().get(0).getPathSequence()) cycle+=phase.maximumTime;} catch(Exception e){}
			title+="   "+Shared.getMessage("Cycle")+" "+cycle+" s   "+Shared.getMessage("Offset")+" "+plan.offset+" s";
		}
		g2.drawString(title,6,metrics.getAscent()+4);

		// Links are painted before phases, so the boxes cover the arrow ends.
		for(ALUVISA_Link link:plan.llink)
		{
			Point2D[] arrow=getArrow(link);
			if(arrow==null) continue;
			g2.setColor(link==selected?Color.blue:Color.darkGray);
			g2.setStroke(new BasicStroke(link==selected?2.5f:1.5f));
			g2.draw(new Line2D.Double(arrow[0],arrow[1]));
			double angle=Math.atan2(arrow[1].getY()-arrow[0].getY(),arrow[1].getX()-arrow[0].getX());
			Path2D head=new Path2D.Double();
			head.moveTo(arrow[1].getX(),arrow[1].getY());
			head.lineTo(arrow[1].getX()-MARK*Math.cos(angle-0.4),arrow[1].getY()-MARK*Math.sin(angle-0.4));
			head.lineTo(arrow[1].getX()-MARK*Math.cos(angle+0.4),arrow[1].getY()-MARK*Math.sin(angle+0.4));
			head.closePath();
			g2.fill(head);
			double x=(arrow[0].getX()+arrow[1].getX())/2;
			double y=(arrow[0].getY()+arrow[1].getY())/2;
			Ellipse2D mark=new Ellipse2D.Double(x-MARK,y-MARK,2*MARK,2*MARK);
			g2.setColor(Color.white);
			g2.fill(mark);
			g2.setColor(link==selected?Color.blue:Color.darkGray);
			g2.draw(mark);
			String text=""+link.lTransition.size();
			g2.drawString(text,(float)(x-metrics.stringWidth(text)/2.0),(float)(y+(metrics.getAscent()-metrics.getDescent())/2.0));
		}

		for(int i=0;i<plan.lphase.size();i++)
		{
			ALUVISA_Phase phase=plan.lphase.get(i);
			RoundRectangle2D box=getBox(i);
			g2.setColor(new Color(235,240,250));
			g2.fill(box);
			g2.setColor(phase==selected?Color.blue:Color.darkGray);
			g2.setStroke(new BasicStroke(phase==selected?2.5f:1.5f));
			g2.draw(box);
			String text=Shared.getMessage("Phase")+" "+phase.number+(structure?"":"  "+phase.maximumTime+" s");
			g2.setColor(Color.black);
			g2.drawString(text,(float)(box.getCenterX()-metrics.stringWidth(text)/2.0),(float)(box.getCenterY()+(metrics.getAscent()-metrics.getDescent())/2.0));
		}
	}
}
