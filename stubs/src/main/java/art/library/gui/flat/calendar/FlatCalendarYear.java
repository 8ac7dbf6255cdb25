// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.calendar;

import art.library.gui.flat.listeners.FlatCalendarListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The twelve months of a year in a grid of columns by rows, weeks starting on Monday. Marked days
 * show their colours and text; a click on a day tells the listeners.
 */
public class FlatCalendarYear extends JPanel
{
	private int year;
	private List<FlatCalendarListener> listeners = new ArrayList<FlatCalendarListener>();
	private Map<Integer, CalendarInterval> marks = new HashMap<Integer, CalendarInterval>();

	public FlatCalendarYear(int year, int columns, int rows)
	{
		this.year = year;
		String[] months = new DateFormatSymbols().getMonths();
		setLayout(new GridLayout(rows, columns, 8, 8));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		for (int month = 0; month < 12; month++)
		{
			JPanel panel = new JPanel(new BorderLayout());
			JLabel title = new JLabel(months[month] + " " + year, SwingConstants.CENTER);
			title.setFont(title.getFont().deriveFont(Font.BOLD));
			panel.add(title, BorderLayout.NORTH);
			JPanel days = new JPanel(new GridLayout(7, 7));
			String[] weekdays = new DateFormatSymbols().getShortWeekdays();
			for (int i = 0; i < 7; i++)
			{
				String weekday = weekdays[(i + 1) % 7 + 1];
				JLabel label = new JLabel(weekday.substring(0, Math.min(2, weekday.length())), SwingConstants.CENTER);
				label.setFont(label.getFont().deriveFont(10f));
				days.add(label);
			}
			Calendar calendar = day(year, month, 1);
			int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < 42; i++)
			{
				int number = i - offset + 1;
				days.add((number >= 1 && number <= length) ? new Day(month, number) : new JLabel());
			}
			panel.add(days, BorderLayout.CENTER);
			add(panel);
		}
	}

	public void addListener(FlatCalendarListener listener)
	{
		listeners.add(listener);
	}

	public void addSelectionInterval(CalendarInterval interval)
	{
		for (int key : keys(interval)) marks.put(key, interval);
		repaint();
	}

	/**
	 * Unmarks the days of the interval, whichever interval marked them.
	 */
	public void removeSelectionInterval(CalendarInterval interval)
	{
		for (int key : keys(interval)) marks.remove(key);
		repaint();
	}

	private static Calendar day(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar;
	}

	private static int key(Calendar calendar)
	{
		return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	}

	private static List<Integer> keys(CalendarInterval interval)
	{
		List<Integer> result = new ArrayList<Integer>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(interval.timestamp1);
		long end = Math.max(interval.timestamp1, interval.timestamp2);
		while (result.size() < 3660)
		{
			result.add(key(calendar));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (calendar.getTimeInMillis() > end) break;
		}
		return result;
	}

	private class Day extends JComponent
	{
		private int month, number;

		private Day(int month, int number)
		{
			this.month = month;
			this.number = number;
			addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					long timestamp = day(year, Day.this.month, Day.this.number).getTimeInMillis();
					for (FlatCalendarListener listener : new ArrayList<FlatCalendarListener>(listeners)) listener.selected(timestamp);
				}
			});
		}

		protected void paintComponent(Graphics g)
		{
			CalendarInterval mark = marks.get(year * 10000 + month * 100 + number);
			int w = getWidth(), h = getHeight();
			if (mark != null && mark.background != null)
			{
				g.setColor(mark.background);
				g.fillRect(1, 1, w - 2, h - 2);
			}
			g.setColor((mark != null && mark.foreground != null) ? mark.foreground : Color.black);
			Font font = getFont().deriveFont(Font.PLAIN, 11f);
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			String text = "" + number;
			if (mark != null && mark.text != null && mark.text.length() > 0)
			{
				g.drawString(text, 2, metrics.getAscent());
				text = mark.text;
				g.setFont(font.deriveFont(Font.BOLD, 9f));
				metrics = g.getFontMetrics();
				g.drawString(text, (w - metrics.stringWidth(text)) / 2, h - 2);
			}
			else g.drawString(text, (w - metrics.stringWidth(text)) / 2, (h + metrics.getAscent()) / 2 - 1);
		}
	}
}
