/*
 * Edits one subcontroller's list of weekly timetable entries through a form table set above a week
 * diagram, changing the model objects in place. reload() rebuilds the form for the entry at index
 * selected. It binds day, hour, minute, mode and plan to this panel's setters, and the three
 * outputs straight to fields of the entry. The start setters and the add and remove buttons go
 * through arrange(), which re-sorts the list, recomputes every end time and then calls reload().
 * Mode and plan changes only refresh the diagram. selection() and deselection() put the two
 * buttons into the enclosing window's menu and take them out again, and grants() shows them
 * according to the editable state.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramScheduleWeek;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatWindow;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_TimeTable;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.SwingUtilities;

/**
 * Editor for the weekly timetable of a subcontroller: the rows of one entry above the week
 * diagram. Entries follow each other through the week, each one running until the next starts,
 * the last until the end of the week (times are in the reference week of Monday 1 May 2000).
 */
public class PanelConfigurationSubcontrollerTimetable extends PanelGeneric
{
	/**
	 * Both configurations are the caller's objects; every edit made here lands in them directly,
	 * and the diagram is built on the same two objects.
	 */
	private M_ControllerConfiguration		m_controllerConfiguration		= null;
	private M_SubcontrollerConfiguration	m_subcontrollerConfiguration	= null;
	private DiagramScheduleWeek				diagram							= null;
	private FlatTableInput					table1							= null;
	private FlatPanel						panel1							= null;
	private FlatButton						buttonAdd						= null;
	private FlatButton						buttonRemove					= null;
	/**
	 * Index into ltimetable of the entry shown in the form; reload() clamps it when the list
	 * shrinks and arrange() moves it to follow a re-sorted entry.
	 */
	private int								selected						= 0;

	/**
	 * initialise() has to run first because reload() uses the diagram, table and panel that it
	 * creates.
	 */
	public PanelConfigurationSubcontrollerTimetable(M_ControllerConfiguration m_controllerConfiguration,M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration		= m_controllerConfiguration;
		this.m_subcontrollerConfiguration	= m_subcontrollerConfiguration;

		initialise();
		reload();
	}

	/**
	 * After the base class stores the flag, grants() applies it again to the buttons and the
	 * table.
	 */
	public void editable(boolean value)
	{
		super.editable(value);
		grants();
	}

	/**
	 * When the root is not a FlatWindow, or is null, the cast or call throws and is swallowed, and
	 * reload() still runs so the form shows the current model.
	 */
	public void selection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.addButtonSeparator();
			window.addButtonMenu(new FlatButton[] { buttonAdd });
			window.addButtonMenu(new FlatButton[] { buttonRemove });
		}
		catch(Exception e){}
		reload();
	}

	/**
	 * Removes the same two buttons that selection() added.
	 */
	public void deselection()
	{
		try
		{
			FlatWindow window = (FlatWindow) SwingUtilities.getRoot(this);
			window.removeComponentMenu(new Component[] { buttonAdd });
			window.removeComponentMenu(new Component[] { buttonRemove });
		}
		catch(Exception e){}
	}

	public void grants()
	{
		try
		{
			buttonAdd.setVisible(isEditable());
			// Remove is shown only in edit mode and only when there is at least one entry to
			// remove.
			buttonRemove.setVisible(m_subcontrollerConfiguration.ltimetable.size()>0 && isEditable());
			table1.setEditable(isEditable());
			// The entry chooser stays usable to look through the entries.
			table1.setEditable(Shared.getMessage("Timetable"),true);
		}
		catch(Exception e){}
	}

	/**
	 * Rebuilds every row from scratch on each call. An exception while building the rows is
	 * swallowed, so the layout refresh below always runs.
	 */
	private void reload()
	{
		try
		{
			// The diagram may add the entry that starts the week, so it is refreshed first.
			diagram.reload();
			int total=m_subcontrollerConfiguration.ltimetable.size();
			// After removing the last of three entries while selected was 2, total is 2 and
			// selected becomes 1; with no entries left it becomes 0.
			if(selected>=total) selected=Math.max(0,total-1);

			table1.removeAll();
			table1.addComboBox(Shared.getMessage("Timetable"),getTextsNumbers(1,total,false),22);
			// Picking another number in the chooser calls setSelected, which rebuilds the form for
			// that entry.
			table1.setFieldIndex(Shared.getMessage("Timetable"),this,"setSelected");
			// With an empty list only the chooser row is built.
			if(total>0)
			{
				M_TimeTable timetable=m_subcontrollerConfiguration.ltimetable.get(selected);
				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(timetable.timestampStart);

				table1.addComboBox(Shared.getMessage("Day"),new String[]{Shared.getMessage("Mon"),Shared.getMessage("Tue"),Shared.getMessage("Wed"),Shared.getMessage("Thu"),Shared.getMessage("Fri"),Shared.getMessage("Sat"),Shared.getMessage("Sun")},22);
				table1.addComboBox(Shared.getMessage("Hour"),getTextsNumbers(0,23,false),22);
				table1.addComboBox(Shared.getMessage("Minute"),getTextsNumbers(0,59,false),22);
				// The "?" item takes index 0, so operationMode is used directly as the index: 1
				// shows Fixed and 5 shows Group.
				table1.addComboBox(Shared.getMessage("Operation mode"),new String[]{"?",Shared.getMessage("Fixed"),Shared.getMessage("Semiactuated"),Shared.getMessage("Actuated"),Shared.getMessage("Flashing"),Shared.getMessage("Group")},22);
				table1.addComboBox(Shared.getMessage("Plan"),m_subcontrollerConfiguration.getPlansNumbers(),22);
				table1.addNumericTextField(Shared.getMessage("Red output"),0,127,22);
				table1.addNumericTextField(Shared.getMessage("Yellow output"),0,127,22);
				table1.addNumericTextField(Shared.getMessage("Green output"),0,127,22);

				table1.setValueIndex(Shared.getMessage("Timetable"),selected);
				// Calendar counts Sunday as 1, the combo starts on Monday.
				table1.setValueIndex(Shared.getMessage("Day"),(calendar.get(Calendar.DAY_OF_WEEK)+5)%7);
				table1.setValueIndex(Shared.getMessage("Hour"),calendar.get(Calendar.HOUR_OF_DAY));
				table1.setValueIndex(Shared.getMessage("Minute"),calendar.get(Calendar.MINUTE));
				table1.setValueIndex(Shared.getMessage("Operation mode"),timetable.operationMode);
				table1.setValue(Shared.getMessage("Plan"),""+timetable.plan);
				table1.setValue(Shared.getMessage("Red output"),""+timetable.redOutput);
				table1.setValue(Shared.getMessage("Yellow output"),""+timetable.yellowOutput);
				table1.setValue(Shared.getMessage("Green output"),""+timetable.greenOutput);

				// Day, hour and minute go through setStart so the entry is re-sorted. The output
				// fields below bind straight to the entry because they do not affect the order.
				table1.setFieldIndex(Shared.getMessage("Day"),this,"setDay");
				table1.setFieldIndex(Shared.getMessage("Hour"),this,"setHour");
				table1.setFieldIndex(Shared.getMessage("Minute"),this,"setMinute");
				table1.setFieldIndex(Shared.getMessage("Operation mode"),this,"setOperationMode");
				table1.setField(Shared.getMessage("Plan"),this,"setPlan");
				table1.setField(Shared.getMessage("Red output"),timetable,"redOutput");
				table1.setField(Shared.getMessage("Yellow output"),timetable,"yellowOutput");
				table1.setField(Shared.getMessage("Green output"),timetable,"greenOutput");
			}
		}
		catch(Exception e){}

		table1.revalidate();
		// In the NORTH slot of a BorderLayout only the preferred height counts, so the table's
		// height sets how much room is left to the diagram.
		panel1.setPreferredSize(new Dimension(0,table1.getDimensionHeight()+1));
		grants();
		revalidate();
		repaint();
	}

	/**
	 * Creates the buttons but does not show them; selection() puts them into the window menu.
	 */
	private void initialise()
	{
		buttonAdd = new FlatButton(Shared.getMessage("&Add timetable"));
		buttonAdd.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/002-music.png"));
		buttonAdd.setPreferredSize(new Dimension(buttonAdd.getStringWidth(),0));
		buttonAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				addTimetable();
			}
		});
		buttonRemove = new FlatButton(Shared.getMessage("&Remove timetable"));
		buttonRemove.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/003-music.png"));
		buttonRemove.setPreferredSize(new Dimension(buttonRemove.getStringWidth(),0));
		buttonRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				removeTimetable();
			}
		});

		diagram = new DiagramScheduleWeek(m_controllerConfiguration,m_subcontrollerConfiguration);

		table1 = new FlatTableInput(200);
		panel1 = new FlatPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setRaisedBorder(0,0,1,0);
		panel1.add(table1.getScrollPane(),BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(panel1,BorderLayout.NORTH);
		add(diagram,BorderLayout.CENTER);
	}

	/**
	 * A new entry starts one hour after the last one (at the start of the week when there is none)
	 * and keeps its mode and plan.
	 */
	private void addTimetable()
	{
		M_TimeTable timetable=new M_TimeTable();
		int total=m_subcontrollerConfiguration.ltimetable.size();
		// With no entries the new one starts at the week start and keeps the default mode and plan
		// of a new M_TimeTable.
		timetable.timestampStart=getWeekStart();
		if(total>0)
		{
			M_TimeTable last=m_subcontrollerConfiguration.ltimetable.get(total-1);
			// If the last entry starts Tuesday 10:00, the new one starts Tuesday 11:00. If the
			// last one starts Sunday 23:30, adding an hour would pass the week end, so the start
			// is capped one minute before it, at Sunday 23:59.
			timetable.timestampStart=Math.min(last.timestampStart+3600000L,getWeekEnd()-60000L);
			timetable.operationMode=last.operationMode;
			timetable.plan=last.plan;
		}
		m_subcontrollerConfiguration.ltimetable.add(timetable);
		// The list is sorted by start, so get(total-1) is the latest entry; arrange() then selects
		// the new entry wherever it lands.
		arrange(timetable);
	}

	private void removeTimetable()
	{
		try
		{
			// With an empty list the index is out of range; the exception is swallowed and
			// arrange(null) simply reloads.
			m_subcontrollerConfiguration.ltimetable.remove(selected);
		}
		catch(Exception e){}
		arrange(null);
	}

	private void setSelected(int index)
	{
		selected=index;
		reload();
	}

	/**
	 * Each setter passes -1 for the parts of the start it leaves as they are.
	 */
	private void setDay(int day){setStart(day,-1,-1);}
	private void setHour(int hour){setStart(-1,hour,-1);}
	private void setMinute(int minute){setStart(-1,-1,minute);}

	/**
	 * Moves the start of the selected entry; -1 keeps that part of it.
	 */
	private void setStart(int day,int hour,int minute)
	{
		try
		{
			M_TimeTable timetable=m_subcontrollerConfiguration.ltimetable.get(selected);
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(timetable.timestampStart);
			// Calendar numbers Sunday 1 through Saturday 7, so Wednesday (4) gives (4+5)%7 = 2,
			// the third item, and Sunday (1) gives 6, the last item.
			if(day<0) day=(calendar.get(Calendar.DAY_OF_WEEK)+5)%7;
			if(hour<0) hour=calendar.get(Calendar.HOUR_OF_DAY);
			if(minute<0) minute=calendar.get(Calendar.MINUTE);
			// The start is rebuilt from the week start, so seconds and milliseconds stay zero. Day
			// 2, hour 7 and minute 30 give Wednesday 07:30 of the reference week.
			calendar.setTimeInMillis(getWeekStart());
			calendar.add(Calendar.DAY_OF_MONTH,day);
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			calendar.set(Calendar.MINUTE,minute);
			timetable.timestampStart=calendar.getTimeInMillis();
			// The moved entry can change its position in the list; arrange() makes selected follow
			// it.
			arrange(timetable);
		}
		catch(Exception e){}
	}

	/**
	 * The start does not change, so the order stays the same and only the diagram is redrawn. With
	 * no entry selected the exception is swallowed.
	 */
	private void setOperationMode(int mode)
	{
		try
		{
			m_subcontrollerConfiguration.ltimetable.get(selected).operationMode=mode;
		}
		catch(Exception e){}
		diagram.reload();
	}

	private void setPlan(String plan)
	{
		try
		{
			// Text that is not a number throws and leaves the entry's plan unchanged.
			m_subcontrollerConfiguration.ltimetable.get(selected).plan=Integer.parseInt(plan.trim());
		}
		catch(Exception e){}
		diagram.reload();
	}

	/**
	 * Orders the entries by start and makes each one end where the next starts, then shows the
	 * given entry again.
	 */
	private void arrange(M_TimeTable timetable)
	{
		// Collections.sort is stable, so entries with equal starts keep their list order.
		Collections.sort(m_subcontrollerConfiguration.ltimetable,new Comparator<M_TimeTable>()
		{
			public int compare(M_TimeTable t1,M_TimeTable t2)
			{
				return Long.compare(t1.timestampStart,t2.timestampStart);
			}
		});
		int total=m_subcontrollerConfiguration.ltimetable.size();
		for(int i=0;i<total;i++)
		{
			// Starts Mon 00:00 and Mon 08:00 give the first entry an end of Mon 08:00 and the
			// second an end at the week end. Two equal starts leave the first entry with zero
			// length.
			m_subcontrollerConfiguration.ltimetable.get(i).timestampEnd=(i+1<total)?m_subcontrollerConfiguration.ltimetable.get(i+1).timestampStart:getWeekEnd();
		}
		// After a removal timetable is null; selected is left as it was and reload() clamps it.
		if(timetable!=null) selected=m_subcontrollerConfiguration.ltimetable.indexOf(timetable);
		reload();
	}

	/**
	 * Each call builds a new calendar in the default time zone; clear() zeroes every field, so the
	 * value is local midnight with no milliseconds.
	 */
	private static long getWeekStart()
	{
		Calendar calendar=Calendar.getInstance();
		calendar.clear();
		calendar.set(2000,Calendar.MAY,1,0,0,0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Seven calendar days after the week start. It is the end of the last entry and the cap for
	 * new starts.
	 */
	private static long getWeekEnd()
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(getWeekStart());
		calendar.add(Calendar.DAY_OF_MONTH,7);
		return calendar.getTimeInMillis();
	}
}
