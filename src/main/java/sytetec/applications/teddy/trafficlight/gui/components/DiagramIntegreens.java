/*
 * Draws a square grid whose first row and column name the subcontroller's stable phases and whose
 * other cells sum up the intergreen link for each ordered pair of them. getCell gives one cell
 * size to both painting and hit testing, so a click maps back to the cell that was drawn. A press
 * stores the pair of phase numbers, repaints and fires an ActionEvent; getStructure and getLink
 * then look that pair up again on each call.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Intergreen matrix of a subcontroller: one row per stable phase left, one column per stable
 * phase reached, and in each cell the steps and seconds of the intergreen between them, as the
 * first structure (else plan) with that link has it. A click on a cell selects it and is reported
 * to the ActionListener.
 */
@SuppressWarnings("serial")
public class DiagramIntegreens extends FlatPanel
{
	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private ActionListener					actionListener					= null;
	/**
	 * Phase numbers, not indices, of the selected cell; both start at -1, so before a click no
	 * cell gets the highlight.
	 */
	private int								source							= -1;
	private int								destination						= -1;

	public DiagramIntegreens(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration=m_controllerConfiguration;
		this.m_subcontrollerConfiguration=m_subcontrollerConfiguration;
		setPreferredSize(new Dimension(400,300));
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// Subtracting one skips the header row and column: with a 75-pixel cell, a press
				// at x=160 gives column 2-1=1, the second stable phase.
				double cell=getCell();
				int row=(int)(e.getY()/cell)-1;
				int column=(int)(e.getX()/cell)-1;
				List<ALUVISA_Phase> lphase=m_subcontrollerConfiguration.lphaseStable;
				// Headers, points past the last phase and the diagonal, where a phase would lead
				// to itself, are ignored and leave the selection as it was.
				if(row<0 || column<0 || row>=lphase.size() || column>=lphase.size() || row==column) return;
				source=lphase.get(row).number;
				destination=lphase.get(column).number;
				repaint();
				// The command string is "source,destination", for example "2,5" for the intergreen
				// from phase 2 to phase 5.
				if(actionListener!=null) actionListener.actionPerformed(new ActionEvent(DiagramIntegreens.this,ActionEvent.ACTION_PERFORMED,source+","+destination));
			}
		});
	}

	public void setActionListener(ActionListener actionListener)
	{
		this.actionListener=actionListener;
	}

	public void reload()
	{
		repaint();
	}

	/**
	 * The structure or plan holding the intergreen of the selected cell, null when none has it.
	 */
	public ALUVISA_Plan getStructure()
	{
		return (ALUVISA_Plan)find(source,destination)[0];
	}

	public ALUVISA_Link getLink()
	{
		return (ALUVISA_Link)find(source,destination)[1];
	}

	/**
	 * Structures are searched before plans and the first matching link wins, so a plan's link for
	 * a pair is reached only when no structure has one. Returns plan and link as a two-element
	 * array, both null when nothing matches.
	 */
	private Object[] find(int source,int destination)
	{
		List<ALUVISA_Plan> lplan=new ArrayList<ALUVISA_Plan>(m_subcontrollerConfiguration.listStructure);
		lplan.addAll(m_subcontrollerConfiguration.listPlan);
		for(ALUVISA_Plan plan:lplan)
		{
			for(ALUVISA_Link link:plan.llink) if(link.sourcePhase==source && link.destinationPhase==destination) return new Object[]{plan,link};
		}
		return new Object[]{null,null};
	}

	private double getCell()
	{
		// One extra cell holds the headers, and the size is capped at 160. With 3 stable phases in
		// a 400 by 300 panel: total 4, min(160, 300/4) = 75 pixels.
		int total=m_subcontrollerConfiguration.lphaseStable.size()+1;
		return Math.min(160,Math.min(getWidth(),getHeight())/(double)total);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2=(Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fillRect(0,0,getWidth(),getHeight());
		List<ALUVISA_Phase> lphase=m_subcontrollerConfiguration.lphaseStable;
		double cell=getCell();
		g2.setFont(getFont());
		FontMetrics metrics=g2.getFontMetrics();
		for(int row=-1;row<lphase.size();row++)
		{
			for(int column=-1;column<lphase.size();column++)
			{
				Rectangle2D rect=new Rectangle2D.Double((column+1)*cell,(row+1)*cell,cell,cell);
				String text="";
				g2.setColor(Color.white);
				// True when exactly one index is a header, so max picks the other one, the phase
				// being named.
				if(row<0 ^ column<0)
				{
					g2.setColor(new Color(235,240,250));
					text=Shared.getMessage("Phase")+" "+lphase.get(Math.max(row,column)).number;
				}
				// The corner stays blank, the diagonal grey.
				else if(row==column) {if(row>=0) g2.setColor(Color.lightGray);}
				else
				{
					ALUVISA_Link link=(ALUVISA_Link)find(lphase.get(row).number,lphase.get(column).number)[1];
					if(link!=null)
					{
						int time=0;
						// The cell shows the count of intergreen steps and the sum of their
						// maximum times: steps of 3 s and 4 s give "2 / 7 s". A pair without a
						// link stays blank.
						for(ALUVISA_Phase step:link.lTransition) time+=step.maximumTime;
						text=link.lTransition.size()+" / "+time+" s";
					}
					if(lphase.get(row).number==source && lphase.get(column).number==destination) g2.setColor(new Color(200,220,255));
				}
				g2.fill(rect);
				g2.setColor(Color.gray);
				g2.draw(rect);
				g2.setColor(Color.black);
				g2.drawString(text,(float)(rect.getCenterX()-metrics.stringWidth(text)/2.0),(float)(rect.getCenterY()+(metrics.getAscent()-metrics.getDescent())/2.0));
			}
		}
	}
}
