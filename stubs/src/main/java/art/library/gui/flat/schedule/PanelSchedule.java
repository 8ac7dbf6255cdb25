// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.schedule;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JPanel;

/**
 * A week drawn as seven day columns (from the day of setTimestamp) over 24 hours, each task a
 * coloured block with its name; a task crossing midnight continues in the next column.
 */
public class PanelSchedule extends JPanel
{
	private static final int HEADER = 22, HOURS = 40;

	private int days = 7;
	private boolean editable = false;
	private long timestamp = 0;
	private List<ScheduleTask> tasks = new ArrayList<ScheduleTask>();

	/**
	 * Only the week view (mode 2) is drawn; the second value is accepted as given.
	 */
	public PanelSchedule(byte mode, int value)
	{
		setBackground(Color.white);
		setToolTipText("");
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
		repaint();
	}

	public void setScheduleTask(List<ScheduleTask> tasks)
	{
		this.tasks = new ArrayList<ScheduleTask>(tasks);
		repaint();
	}

	private long dayStart(int day)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return calendar.getTimeInMillis();
	}

	private double columnWidth()
	{
		return (getWidth() - HOURS) / (double) days;
	}

	private double y(long time, long start, long end)
	{
		return HEADER + (getHeight() - HEADER - 1) * (time - start) / (double) (end - start);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics metrics = g2.getFontMetrics();
		double width = columnWidth();
		String[] names = new DateFormatSymbols().getWeekdays();

		for (int day = 0; day < days; day++)
		{
			long start = dayStart(day), end = dayStart(day + 1);
			int x = HOURS + (int) (day * width);
			for (ScheduleTask task : tasks)
			{
				long from = Math.max(task.timestampStart, start), to = Math.min(task.timestampEnd, end);
				if (to <= from) continue;
				int y1 = (int) y(from, start, end), y2 = (int) y(to, start, end);
				g2.setColor((task.color != null) ? task.color : Color.lightGray);
				g2.fillRect(x + 1, y1, (int) width - 1, Math.max(1, y2 - y1));
				g2.setColor(Color.darkGray);
				g2.drawRect(x + 1, y1, (int) width - 2, Math.max(1, y2 - y1));
				if (task.name != null && y2 - y1 > metrics.getHeight())
				{
					Shape clip = g2.getClip();
					g2.clipRect(x + 1, y1, (int) width - 1, y2 - y1);
					g2.setColor(Color.black);
					g2.drawString(task.name, x + 4, y1 + metrics.getAscent() + 1);
					g2.setClip(clip);
				}
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(start);
			String name = names[calendar.get(Calendar.DAY_OF_WEEK)];
			g2.setColor(Color.black);
			g2.drawString(name, x + (int) (width - metrics.stringWidth(name)) / 2, HEADER - 6);
			g2.setColor(Color.gray);
			g2.drawLine(x, 0, x, getHeight());
		}

		long start = dayStart(0), end = dayStart(1);
		for (int hour = 0; hour <= 24; hour++)
		{
			int y = (int) y(start + hour * 3600000L, start, end);
			g2.setColor(new Color(220, 220, 220));
			g2.drawLine(HOURS, y, getWidth(), y);
			if (hour % 2 == 0 && hour < 24)
			{
				g2.setColor(Color.black);
				g2.drawString(String.format("%02d:00", hour), 2, y + metrics.getAscent());
			}
		}
	}

	/**
	 * The description of the task under the pointer.
	 */
	public String getToolTipText(MouseEvent e)
	{
		int day = (int) ((e.getX() - HOURS) / columnWidth());
		if (e.getX() < HOURS || day >= days || e.getY() < HEADER) return null;
		long start = dayStart(day), end = dayStart(day + 1);
		long time = start + (long) ((e.getY() - HEADER) * (end - start) / (double) (getHeight() - HEADER - 1));
		for (ScheduleTask task : tasks) if (time >= task.timestampStart && time < task.timestampEnd) return task.description;
		return null;
	}
}
