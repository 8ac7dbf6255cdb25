/*
 * Shows a subcontroller's timetables as a read-only weekly schedule. The constructor stores both
 * configurations, builds the PanelSchedule anchored to a reference date, then calls reload. reload
 * turns each M_TimeTable into a ScheduleTask, labelled and coloured by operation mode, and hands
 * the whole list to the panel. Before converting, reload may add a timetable at the front so the
 * week is covered from Monday 00:00, and that entry goes into the configuration's own list.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.schedule.PanelSchedule;
import art.library.gui.flat.schedule.ScheduleTask;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_TimeTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * Weekly schedule of the timetables of a subcontroller.
 *
 */
@SuppressWarnings("serial")
public class DiagramScheduleWeek extends FlatPanel 
{
	/**
	 * Null until initialise creates it; reload writes to it, so it must exist before any reload
	 * call.
	 */
	public  PanelSchedule    panelSchedule  = null;
	private M_ControllerConfiguration    m_controllerConfiguration    = null;
	/**
	 * Supplies the ltimetable list that reload reads and may extend in place.
	 */
	private M_SubcontrollerConfiguration m_subcontrollerConfiguration = null;

	/** 
	 * Creates a new instance of DiagramScheduleWeek 
	 * @param m_controllerConfiguration controller configuration
	 * @param m_subcontrollerConfiguration subcontroller configuration with the timetables
	 */
	public DiagramScheduleWeek(M_ControllerConfiguration m_controllerConfiguration, M_SubcontrollerConfiguration m_subcontrollerConfiguration)
	{
		this.m_controllerConfiguration    = m_controllerConfiguration;
		this.m_subcontrollerConfiguration = m_subcontrollerConfiguration;
		
		// initialise must run first, because reload hands its tasks to panelSchedule.
		initialise();
		reload();
	}

	/**
	 * Builds a fresh task list on each call and replaces the panel's tasks with it.
	 */
	public void reload()
	{
		ArrayList<ScheduleTask> lTask    = new ArrayList<>();
		
		// ----------------------------------------
		//
		// Check that the first timetable starts on monday at 00:00
		//
		if(m_subcontrollerConfiguration.ltimetable.size() > 0)
		{
			// Only the entry at index 0 is checked for a Monday 00:00 start.
			ScheduleTask firsTask = new ScheduleTask(m_subcontrollerConfiguration.ltimetable.get(0).timestampStart,m_subcontrollerConfiguration.ltimetable.get(0).timestampEnd);
			
			if(firsTask.calendarBegin.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || firsTask.calendarBegin.get(Calendar.HOUR_OF_DAY) != 0 || firsTask.calendarBegin.get(Calendar.MINUTE) != 0)
			{
				// The week wraps, so the settings of the last timetable carry on into the start of
				// the week. For example, with entries starting Tue 08:00 and Sun 22:00, a new
				// entry with the Sun 22:00 settings fills Mon 00:00 to Tue 08:00.
				int             last       = m_subcontrollerConfiguration.ltimetable.size() - 1;
				M_TimeTable lastTimetable  = m_subcontrollerConfiguration.ltimetable.get(last);
				M_TimeTable newfirsttimeTable = new M_TimeTable();
				
				newfirsttimeTable.operationMode    = lastTimetable.operationMode;
				newfirsttimeTable.plan            = lastTimetable.plan;						  
				newfirsttimeTable.redOutput        = lastTimetable.redOutput;
				newfirsttimeTable.yellowOutput      = lastTimetable.yellowOutput;
				newfirsttimeTable.greenOutput      = lastTimetable.greenOutput;
				 
				Calendar calendar = Calendar.getInstance();
				
				// 1 May 2000 fell on a Monday, so this gives Monday 00:00:00.000 of the reference
				// week.
				calendar.set(Calendar.YEAR,2000);
				calendar.set(Calendar.DAY_OF_MONTH,1);
				calendar.set(Calendar.MONTH,Calendar.MAY);
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				calendar.set(Calendar.MILLISECOND,0);
				newfirsttimeTable.timestampStart = calendar.getTimeInMillis();
				
				// With a single timetable, last is 0, so both branches end the new entry where
				// that one timetable starts.
				if(last == 0)
				{
					newfirsttimeTable.timestampEnd = lastTimetable.timestampStart; 
				}
				else
				{
					newfirsttimeTable.timestampEnd = m_subcontrollerConfiguration.ltimetable.get(0).timestampStart; 
				}
				
				// Inserting at index 0 changes the model's list, so the added entry stays after
				// this call.
				m_subcontrollerConfiguration.ltimetable.add(0,newfirsttimeTable);
			}
		}
		
		
		// ----------------------------------------
		//
		// For each timetable create a ScheduleTask 
		//
		for(M_TimeTable timetable: m_subcontrollerConfiguration.ltimetable)
		{
			ScheduleTask task = new ScheduleTask(timetable.timestampStart,timetable.timestampEnd);
			
			task.object       = timetable;
			// This is the default label; modes 1 to 3 append to it, while modes 0, 4 and 5 replace
			// it.
			task.name         = Shared.getMessage("mnemonic-Plan") + timetable.plan;
			
			switch(timetable.operationMode)
			{
				// For modes outside 0 to 5, the plan label is kept and no colour is assigned here.
				case 0:
					task.name  = Shared.getMessage("?");
					task.color = Color.gray;
					break;
				case 1:
					task.name  = task.name+Shared.getMessage("mnemonic-Fixed");
					task.color = Color.green;
					break;
				case 2:
					task.name  = task.name +Shared.getMessage("mnemonic-Semiactuated");
					task.color = Color.green;
					break;
				case 3:
					task.name  = task.name +Shared.getMessage("mnemonic-Actuated");
					task.color = Color.green;
					break;
				case 4:
					task.name  = Shared.getMessage("Y^");
					task.color = Color.yellow;
					break;
				case 5:
					task.name  = Shared.getMessage("mnemonic-Group");
					task.color = Color.orange;
					break;
			}
			
			task.description = task.name;
			task.setTimestamps(timetable.timestampStart,timetable.timestampEnd);
			lTask.add(task);
		}
		
		// ----------------------------------------
		//
		// Loads the panelSchedule
		//
		panelSchedule.setScheduleTask(lTask);
		// revalidate lays out the new tasks, and repaint redraws this panel.
		panelSchedule.revalidate();
		repaint();
	}
	/**
	 *
	 * Create GUI components
	 * 
	 */
	private void initialise()
	{
		// -----------------------------------------------------------------------------------
		//
		// panelSchedule
		//
		panelSchedule = new PanelSchedule((byte) 2,5);
		// The schedule is display-only; edits are not allowed.
		panelSchedule.setEditable(false);
		
		Calendar calendar = Calendar.getInstance();
		
		// Starting from epoch 0 and setting year, hour, day and month gives the same 1 May 2000
		// reference date that reload uses.
		calendar.setTimeInMillis(0);
		calendar.set(Calendar.YEAR,2000);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.DAY_OF_MONTH,1);
		calendar.set(Calendar.MONTH,Calendar.MAY);
		
		panelSchedule.setTimestamp(calendar.getTimeInMillis());

		// Layout
		setLayout(new BorderLayout());
		
		add(panelSchedule,BorderLayout.CENTER);
	}
}
