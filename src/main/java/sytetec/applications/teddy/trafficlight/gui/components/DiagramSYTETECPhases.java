/*
 * Draws a table with a label column and then one column per phase of the given list, a text row
 * per chosen field and a colour bar row per traffic group; getColumns and getRowHeight give the
 * edges used by both painting and click handling. A click on an editable text cell lays a
 * FlatTextField over it, which Enter or focus loss commits through stopEdition, and a click on a
 * bar row steps that group's colour. Edits change the listed phase objects themselves, then
 * changed() repaints the whole window and tells the listener which field changed.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTextField;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Strip of a sequence of phases (stable phases, intergreens, a path): one column per phase, with
 * the rows chosen by showFields (phase number, time, minimum, extension, start in the cycle) above
 * one colour bar per traffic group of the subcontroller. Columns are as wide as their times when
 * times are shown. Clicking a number or a time edits it in place; clicking a bar steps its colour
 * (right button backwards). Every edit is written into the phase and reported to the
 * ActionListener.
 */
@SuppressWarnings("serial")
public class DiagramSYTETECPhases extends FlatPanel
{
	/**
	 * Width in pixels of the label column; the phase columns share what is left.
	 */
	private static final int		LABEL_WIDTH		= 90;
	private static final int		MAXIMUM_ROW		= 40;
	private static final String[]	FIELDS			= {"Phase","Time","Minimum","Extension","Start"};

	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private ALUVISA_Plan					plan							= null;
	private List<ALUVISA_Phase>				lphase							= new ArrayList<ALUVISA_Phase>();

	/**
	 * Which entries of FIELDS are shown, by index; indices past the array's end count as hidden.
	 */
	private boolean[]		fields				= {true,true,true,true,true};
	/** [0] phase numbers, [1] times. */
	private boolean[]		editable			= {false,false};
	/**
	 * Colour bars also need at least one of the two editable flags.
	 */
	private boolean			colorEditable		= true;
	private ActionListener	actionListener		= null;
	/**
	 * The open in-place editor or null; there is at most one, since clicks and reloads close the
	 * current one first.
	 */
	private FlatTextField	textField			= null;

	public DiagramSYTETECPhases(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,List<ALUVISA_Phase> lphase)
	{
		this(m_controllerConfiguration,m_subcontrollerConfiguration,null,lphase);
	}

	public DiagramSYTETECPhases(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,ALUVISA_Phase phase)
	{
		this(m_controllerConfiguration,m_subcontrollerConfiguration,null,phase);
	}

	public DiagramSYTETECPhases(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,ALUVISA_Plan plan,ALUVISA_Phase phase)
	{
		this(m_controllerConfiguration,m_subcontrollerConfiguration,plan,new ArrayList<ALUVISA_Phase>());
		// The list is the diagram's own, its only phase is the caller's object.
		lphase.add(phase);
	}

	/**
	 * With a plan, start times count from its offset.
	 */
	public DiagramSYTETECPhases(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,ALUVISA_Plan plan,List<ALUVISA_Phase> lphase)
	{
		this.plan=plan;
		setConfiguration(m_controllerConfiguration,m_subcontrollerConfiguration,lphase);
		// Nothing is laid out here but the in-place editor, placed on its cell.
		setLayout(null);
		setPreferredSize(new Dimension(400,200));
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				click(e.getX(),e.getY(),e.getButton()==MouseEvent.BUTTON3);
			}
		});
	}

	public void setConfiguration(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration,List<ALUVISA_Phase> lphase)
	{
		this.m_controllerConfiguration=m_controllerConfiguration;
		this.m_subcontrollerConfiguration=m_subcontrollerConfiguration;
		// The list is kept, not copied, so the phases edited here are the caller's objects; null
		// becomes an empty list.
		this.lphase=(lphase!=null)?lphase:new ArrayList<ALUVISA_Phase>();
		reload();
	}

	public void reload()
	{
		// An open edit is dropped unwritten, as it may point at a column of the old list.
		stopEdition(false);
		repaint();
	}

	public void showFields(boolean[] fields)
	{
		this.fields=fields;
		repaint();
	}

	public void editable(boolean value)
	{
		editable(new boolean[]{value,value});
	}

	public void editable(boolean[] value)
	{
		editable=value;
		stopEdition(false);
	}

	public void colorEditable(boolean value)
	{
		colorEditable=value;
	}

	public void setActionListener(ActionListener actionListener)
	{
		this.actionListener=actionListener;
	}

	// Layout ------------------------------------------------------------------------------------

	private List<Integer> getRows()
	{
		List<Integer> rows=new ArrayList<Integer>();
		// Maps each shown row to its field index: {true,true,true,true,false} gives [0,1,2,3],
		// hiding Start.
		for(int i=0;i<FIELDS.length;i++) if(i<fields.length && fields[i]) rows.add(i);
		return rows;
	}

	private int getGroups()
	{
		// A missing subcontroller or group list counts as no groups.
		try {return m_subcontrollerConfiguration.ltrafficGroup.size();} catch(Exception e) {return 0;}
	}

	private double getRowHeight()
	{
		int rows=getRows().size()+getGroups();
		// Text and group rows share the height equally up to MAXIMUM_ROW: 4 fields and 6 groups in
		// 200 pixels give 20 each. With no rows the height is 0, and painting and clicks stop
		// there.
		return (rows==0)?0:Math.min(MAXIMUM_ROW,(double)getHeight()/rows);
	}

	/**
	 * Left edge of each column, and the right edge of the last one at the end.
	 */
	private double[] getColumns()
	{
		double[] x=new double[lphase.size()+1];
		double total=0;
		for(ALUVISA_Phase phase:lphase) total+=getWeight(phase);
		x[0]=LABEL_WIDTH;
		// Each column takes its weight's share of the width after the label column: width 400 and
		// times 20 and 10 split 309 pixels into 206 and 103, so x is [90, 296, 399]. An empty list
		// gives just [90].
		for(int i=0;i<lphase.size();i++) x[i+1]=x[i]+(getWidth()-LABEL_WIDTH-1)*getWeight(lphase.get(i))/total;
		return x;
	}

	private double getWeight(ALUVISA_Phase phase)
	{
		// Widths follow the maximum time only while the Time row shows; a time of 0 still weighs 1
		// so the column stays visible.
		return (fields.length>1 && fields[1])?Math.max(1,phase.maximumTime):1;
	}

	// Values ------------------------------------------------------------------------------------

	private int getValue(int index,int field)
	{
		ALUVISA_Phase phase=lphase.get(index);
		switch(field)
		{
			case 0: return phase.number;
			case 1: return phase.maximumTime;
			case 2: return phase.minimumTime;
			case 3: return phase.extensionTime;
			default:
				// The start of a phase is the sum of the times before it.
				int start=(plan!=null)?plan.offset:0;
				// With offset 5 and times 20, 10, 15 the starts are 5, 25, 35; without a plan the
				// first start is 0.
				for(int i=0;i<index;i++) start+=lphase.get(i).maximumTime;
				return start;
		}
	}

	private void setValue(int index,int field,int value)
	{
		ALUVISA_Phase phase=lphase.get(index);
		switch(field)
		{
			case 0: phase.number=value; break;
			case 1: phase.maximumTime=value; break;
			case 2: phase.minimumTime=value; break;
			case 3: phase.extensionTime=value; break;
		}
	}

	private boolean isEditable(int field)
	{
		// The number follows editable[0] and Time, Minimum and Extension follow editable[1]; Start
		// is derived and never editable.
		return (field==0)?editable[0]:(field<4 && editable.length>1 && editable[1]);
	}

	// Edition -----------------------------------------------------------------------------------

	private void click(int x,int y,boolean back)
	{
		// Commits any open editor first, so moving straight to another cell keeps the value just
		// typed.
		stopEdition(true);
		double[] columns=getColumns();
		double rowHeight=getRowHeight();
		int column=-1;
		// Columns are half-open [left, right), so a click in the label column or past the last
		// edge finds none.
		for(int i=0;i<lphase.size();i++) if(x>=columns[i] && x<columns[i+1]) column=i;
		if(column<0 || rowHeight<=0) return;
		List<Integer> rows=getRows();
		int row=(int)(y/rowHeight);
		if(row<rows.size())
		{
			if(isEditable(rows.get(row))) startEdition(column,rows.get(row),(int)columns[column],(int)(row*rowHeight),(int)(columns[column+1]-columns[column]),(int)rowHeight);
		}
		else if(row<rows.size()+getGroups() && colorEditable && (editable[0] || (editable.length>1 && editable[1])))
		{
			ALUVISA_Phase phase=lphase.get(column);
			// Rows below the text rows are the groups, in ltrafficGroup order.
			int group=row-rows.size();
			// Adding N-1 rather than subtracting 1 keeps the result non-negative: with N colours,
			// colour 0 stepped back becomes N-1, and N-1 stepped forward becomes 0.
			setColor(phase,group,(getColor(phase,group)+(back?DiagramColors.COLORS.length-1:1))%DiagramColors.COLORS.length);
			changed("Color");
		}
	}

	private void startEdition(final int column,final int field,int x,int y,int width,int height)
	{
		textField=new FlatTextField();
		textField.setText(""+getValue(column,field));
		textField.setBounds(x,y,width,height);
		// The name carries "column,field" so stopEdition still knows the cell after textField is
		// cleared.
		textField.setName(column+","+field);
		textField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopEdition(true);
			}
		});
		textField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				stopEdition(true);
			}
		});
		add(textField);
		textField.requestFocusInWindow();
		textField.selectAll();
		repaint();
	}

	/**
	 * Ends the edition in place; with accept, a number within 0..127 (numbers) or 0..120 (times)
	 * is written into the phase, anything else is dropped.
	 */
	private void stopEdition(boolean accept)
	{
		if(textField==null) return;
		FlatTextField field=textField;
		// textField is cleared before remove, so if removing the focused editor fires focusLost,
		// that call finds null and returns and the value is applied once.
		textField=null;
		remove(field);
		repaint();
		if(!accept) return;
		try
		{
			String[] cell=field.getName().split(",");
			int column=Integer.parseInt(cell[0]);
			int index=Integer.parseInt(cell[1]);
			int value=Integer.parseInt(field.getText().trim());
			// Text that does not parse throws and is dropped in the catch; an unchanged value
			// returns without notifying anyone.
			if(value<0 || value>((index==0)?127:120) || value==getValue(column,index)) return;
			setValue(column,index,value);
			changed(FIELDS[index]);
		}
		catch(Exception e){}
	}

	private void changed(String what)
	{
		// The other diagrams of the window (a plan's cycle, the intergreen matrix) may show the
		// value edited here.
		if(getRootPane()!=null) getRootPane().repaint(); else repaint();
		// The command is the field's name from FIELDS, or "Color" for a bar.
		if(actionListener!=null) actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,what));
	}

	// Colours of the groups in a phase ----------------------------------------------------------

	private static int getColor(ALUVISA_Phase phase,int group)
	{
		// A group missing from the phase's colour list reads as colour 0.
		try {return phase.lcolor.get(group);} catch(Exception e) {return 0;}
	}

	/**
	 * Pads the colour list with 0 up to the group, so a bar click on a phase with fewer colours
	 * than groups extends its list.
	 */
	private static void setColor(ALUVISA_Phase phase,int group,int color)
	{
		while(phase.lcolor.size()<=group) phase.lcolor.add(0);
		phase.lcolor.set(group,color);
	}

	// Painting ----------------------------------------------------------------------------------

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2=(Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fillRect(0,0,getWidth(),getHeight());
		List<Integer> rows=getRows();
		int groups=getGroups();
		double rowHeight=getRowHeight();
		if(rowHeight<=0) return;
		double[] columns=getColumns();
		// Font size is 60% of the row height, kept within 9..14 points; a 20-pixel row gives 12.
		Font font=getFont().deriveFont((float)Math.max(9,Math.min(14,rowHeight*0.6)));
		g2.setFont(font);
		FontMetrics metrics=g2.getFontMetrics();

		for(int r=0;r<rows.size()+groups;r++)
		{
			double y=r*rowHeight;
			String label=(r<rows.size())?Shared.getMessage(FIELDS[rows.get(r)]):Shared.getMessage("Group")+" "+getGroupNumber(r-rows.size());
			g2.setColor(Color.black);
			g2.drawString(label,4,(float)(y+(rowHeight+metrics.getAscent()-metrics.getDescent())/2));
			for(int i=0;i<lphase.size();i++)
			{
				int width=(int)Math.round(columns[i+1]-columns[i]);
				if(r<rows.size())
				{
					String text=""+getValue(i,rows.get(r));
					g2.setColor(Color.black);
					g2.drawString(text,(float)(columns[i]+(width-metrics.stringWidth(text))/2.0),(float)(y+(rowHeight+metrics.getAscent()-metrics.getDescent())/2));
				}
				else
				{
					DiagramColors.paint(g2,columns[i]+1,y+2,Math.max(1,width-2),(int)Math.max(1,rowHeight-4),getColor(lphase.get(i),r-rows.size()));
				}
			}
			g2.setColor(Color.lightGray);
			// A rule under every row, from the left edge to the right edge of the last column.
			g2.draw(new Line2D.Double(0,y+rowHeight,columns[lphase.size()],y+rowHeight));
		}
		g2.setColor(Color.gray);
		// A vertical line at every column edge, the first one closing the label column at x=90.
		for(double x:columns) g2.draw(new Line2D.Double(x,0,x,rowHeight*(rows.size()+groups)));
	}

	private String getGroupNumber(int index)
	{
		// Groups are labelled with their entry in ltrafficGroup as text, or with the 1-based index
		// when that fails.
		try {return ""+m_subcontrollerConfiguration.ltrafficGroup.get(index);} catch(Exception e) {return ""+(index+1);}
	}
}
