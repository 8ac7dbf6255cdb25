/*
 * Lets the user keep the controller configuration's list of special days by clicking dates on a
 * one-year calendar. A single-row table holds a weekday combo box. While the panel is editable,
 * each click builds an M_SpecialDay from the clicked date. With a weekday chosen, the click adds
 * that day to the configuration and marks the date with the weekday's short label. With the blank
 * entry chosen, the click removes the day and its mark. selection() redraws the stored days on the
 * calendar.
 */
package sytetec.applications.teddy.trafficlight.gui.configuration;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.calendar.CalendarInterval;
import art.library.gui.flat.calendar.FlatCalendarYear;
import art.library.gui.flat.listeners.FlatCalendarListener;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_SpecialDay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Calendar;

public class PanelConfigurationControllerSpecialDays extends PanelGeneric {

    /**
     * Shared with the caller and changed in place: reload reads its lspecialDay list, and clicks
     * call addSpecialDay or removeSpecialDay on it.
     */
    private M_ControllerConfiguration m_controllerConfiguration = null;

    /**
     * Holds only the "Weekday" combo. Its selected index, 0 to 7, decides both the calendar label
     * and whether a click adds or removes.
     */
    private FlatTableInput table1 = null;
    private FlatCalendarYear flatCalendarYear = null;
    /**
     * Wraps table1. grants shows it only while the panel is editable, which matches the isEditable
     * check that gates calendar clicks.
     */
    private FlatPanel panel1 = null;

    // ------------------------------------------------------------------------

    public PanelConfigurationControllerSpecialDays(
            M_ControllerConfiguration m_controllerConfiguration) {
        this.m_controllerConfiguration = m_controllerConfiguration;
        initialise();
    }

    public void editable(boolean flag) {
        super.editable(flag);
        grants();
    }

    public void selection() {
        reload();
    }

    public void deselection() {
    }

    /**
     * Any exception, for example panel1 still being null, is caught, so revalidate and repaint
     * still run.
     */
    public void grants() {
        try {
            panel1.setVisible(isEditable());
        } catch (Exception error) {
        }
        revalidate();
        repaint();
    }

    // ------------------------------------------------------------------------

    private void reload() {
        // Adds a mark for each stored day but never removes marks already on the calendar. An
        // exception from any day stops the loop, though grants and the repaint still run.
        try {
            for (M_SpecialDay specialDay : m_controllerConfiguration.lspecialDay) {
                selection(specialDay);
            }
        } catch (Exception error) {
        }
        grants();
        revalidate();
        repaint();
    }

    // ------------------------------------------------------------------------

    private void initialise() {
        // Index 0 is a blank entry that means "remove". Indices 1 to 7 (Monday to Sunday) become
        // M_SpecialDay.weekday 1 to 7 in selection(Calendar).
        String[] comboBoxWeekDays = new String[] { Shared.getMessage(" "),
                Shared.getMessage("Monday"), Shared.getMessage("Tuesday"),
                Shared.getMessage("Wednesday"), Shared.getMessage("Thursday"),
                Shared.getMessage("Friday"), Shared.getMessage("Saturday"),
                Shared.getMessage("Sunday") };

        panel1 = new FlatPanel();
        table1 = new FlatTableInput(200);
        table1.addComboBox(Shared.getMessage("Weekday"), comboBoxWeekDays,
                22);
        table1.setEditable(true);
        table1.revalidate();
        panel1.setLayout(new BorderLayout());
        panel1.add(table1.getScrollPane(), BorderLayout.CENTER);
        panel1.setRaisedBorder(0, 0, 1, 0);
        // Sizes the north panel to the table's height plus 1 pixel for the bottom raised border.
        panel1.setSize(0, table1.getDimensionHeight() + 1);
        /*****************************************************/
        FlatPanel panel2 = new FlatPanel();
        // The calendar is built for the year current at construction time only.
        flatCalendarYear = new FlatCalendarYear(Calendar.getInstance().get(
                Calendar.YEAR), 4, 3);
        // Turns the clicked timestamp back into a Calendar so that selection(Calendar) can read
        // its day and month fields.
        flatCalendarYear.addListener(new FlatCalendarListener() {
            public void selected(long timestamp) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);
                selection(calendar);
            }
        });
        panel2.setLayout(new BorderLayout());
        panel2.add(flatCalendarYear, BorderLayout.CENTER);
        /*****************************************************/
        setLayout(new BorderLayout());
        add(panel1, BorderLayout.NORTH);
        add(panel2, BorderLayout.CENTER);
    }

    // ------------------------------------------------------------------------

    private void selection(Calendar calendar) {
        // Clicks do nothing while the panel is read-only, so the configuration changes only in
        // edit mode.
        if (isEditable()) {
            // Uses the same timestamp2, colours and labels as selection(M_SpecialDay), so clicked
            // dates and reloaded dates look alike.
            CalendarInterval interval = new CalendarInterval();
            interval.timestamp1 = calendar.getTimeInMillis();
            interval.timestamp2 = 0;
            interval.background = Color.green;
            interval.foreground = Color.black;
            /*****************************************************/
            M_SpecialDay special = new M_SpecialDay();
            special.day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so +1 stores 1 to 12; for example, 25 December gives
            // day 25, month 12. The year is not stored.
            special.month = calendar.get(Calendar.MONTH) + 1;
            /*****************************************************/
            switch (table1.getValueIndex(Shared.getMessage("Weekday"))) {
            case 0:
                interval.text = "";
                break;
            case 1:
                interval.text = Shared.getMessage("Mon");
                special.weekday = 1;
                break;
            case 2:
                interval.text = Shared.getMessage("Tue");
                special.weekday = 2;
                break;
            case 3:
                interval.text = Shared.getMessage("Wed");
                special.weekday = 3;
                break;
            case 4:
                interval.text = Shared.getMessage("Thu");
                special.weekday = 4;
                break;
            case 5:
                interval.text = Shared.getMessage("Fri");
                special.weekday = 5;
                break;
            case 6:
                interval.text = Shared.getMessage("Sat");
                special.weekday = 6;
                break;
            case 7:
                interval.text = Shared.getMessage("Sun");
                special.weekday = 7;
                break;
            }
            // The index is read again here: 0 erases the clicked date from both the calendar and
            // the configuration, and any other index adds it.
            if (table1.getValueIndex(Shared.getMessage("Weekday")) == 0) {
                flatCalendarYear.removeSelectionInterval(interval);
                m_controllerConfiguration.removeSpecialDay(special);
            } else {
                flatCalendarYear.addSelectionInterval(interval);
                m_controllerConfiguration.addSpecialDay(special);
            }
        }
    }

    /**
     * Draws one stored day from its getTimestamp() value. This path never touches the
     * configuration and has no editability check, so stored days show in read-only mode too. A
     * weekday outside 0 to 7 matches no case and leaves interval.text unset.
     */
    private void selection(M_SpecialDay special) {
        CalendarInterval interval = new CalendarInterval();
        interval.timestamp1 = special.getTimestamp();
        interval.timestamp2 = 0;
        interval.background = Color.green;
        interval.foreground = Color.black;
        switch (special.weekday) {
        case 0:
            interval.text = "";
            break;
        case 1:
            interval.text = Shared.getMessage("Mon");
            special.weekday = 1;
            break;
        case 2:
            interval.text = Shared.getMessage("Tue");
            special.weekday = 2;
            break;
        case 3:
            interval.text = Shared.getMessage("Wed");
            special.weekday = 3;
            break;
        case 4:
            interval.text = Shared.getMessage("Thu");
            special.weekday = 4;
            break;
        case 5:
            interval.text = Shared.getMessage("Fri");
            special.weekday = 5;
            break;
        case 6:
            interval.text = Shared.getMessage("Sat");
            special.weekday = 6;
            break;
        case 7:
            interval.text = Shared.getMessage("Sun");
            special.weekday = 7;
            break;
        }
        flatCalendarYear.addSelectionInterval(interval);
    }
}
