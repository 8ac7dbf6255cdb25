/*
 * Marks the controller's special days on a calendar of the current year. The constructor keeps the
 * configuration, builds the FlatCalendarYear, then calls reload. reload adds one green interval
 * per M_SpecialDay, labelled with its weekday abbreviation when weekday is 1 to 7. reload only
 * adds intervals and removes none.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.calendar.CalendarInterval;
import art.library.gui.flat.calendar.FlatCalendarYear;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_SpecialDay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Calendar;

/**
 * 
 * Yearly calendar with the special days of the controller.
 *
 */
@SuppressWarnings("serial")
public class DiagramSpecialDays extends FlatPanel 
{
	/**
	 * Null until initialise creates it; selection adds intervals to it.
	 */
	public  FlatCalendarYear    flatCalendarYear  = null;
	private M_ControllerConfiguration    m_controllerConfiguration    = null;

	/**
	 * 
	 * @param m_controllerConfiguration controller configuration with the special days
	 */
	public DiagramSpecialDays(M_ControllerConfiguration m_controllerConfiguration)
	{
		this.m_controllerConfiguration = m_controllerConfiguration;
		
		// initialise must run first, because selection calls flatCalendarYear.
		initialise();
		reload();
	}

	public void reload()
	{
		for(M_SpecialDay special: m_controllerConfiguration.lspecialDay)
		{
			selection(special);
		}
	}
	/**
	 * 
	 * Load swing components
	 * 
	 */
	private void initialise()
	{
		// -----------------------------------------------------------------------------------
		//
		// flatCalendarYear
		//
		flatCalendarYear = new FlatCalendarYear(Calendar.getInstance().get(Calendar.YEAR),4,3);
		
		// Layout
		setLayout(new BorderLayout());
		
		add(flatCalendarYear,BorderLayout.CENTER);
	}
	/**
	 *    Select day
	 */
	private void selection(M_SpecialDay special)
	{
		CalendarInterval interval = new CalendarInterval();
		 
		interval.timestamp1 = special.getTimestamp();
		// Each interval is built from the special day's single timestamp; the second timestamp is
		// left at 0.
		interval.timestamp2 = 0;
		interval.background = Color.green;
		interval.foreground = Color.black;
		
		// Text indicates the weekday of the special day
		// 0 has no text
		// 1 is monday
		// 2 is tuesday, etc.
		switch(special.weekday)
		{
			// Weekday 0 gives an empty label, and values above 7 leave the text unset.
			case 0: interval.text = "";                break;
			case 1: interval.text = Shared.getMessage("Mon"); special.weekday = 1; break;
			case 2: interval.text = Shared.getMessage("Tue"); special.weekday = 2; break;
			case 3: interval.text = Shared.getMessage("Wed"); special.weekday = 3; break;
			case 4: interval.text = Shared.getMessage("Thu"); special.weekday = 4; break;
			case 5: interval.text = Shared.getMessage("Fri"); special.weekday = 5; break;
			case 6: interval.text = Shared.getMessage("Sat"); special.weekday = 6; break;
			case 7: interval.text = Shared.getMessage("Sun"); special.weekday = 7; break;
		}
		
		// Intervals are added one at a time, in the order of lspecialDay.
		flatCalendarYear.addSelectionInterval(interval);
	}
}
