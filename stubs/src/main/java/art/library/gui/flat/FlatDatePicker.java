// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Date and time picker: a spinner over day, month, year, hour and minute (seconds too when asked).
 */
public class FlatDatePicker extends JPanel
{
	private SpinnerDateModel model = new SpinnerDateModel();

	/**
	 * The mode and the precision are accepted as given; time shows hours and minutes, and seconds
	 * adds the seconds.
	 */
	public FlatDatePicker(byte mode, int precision, boolean time, boolean seconds)
	{
		JSpinner spinner = new JSpinner(model);
		String pattern = "dd/MM/yyyy" + (time ? " HH:mm" : "") + ((time && seconds) ? ":ss" : "");
		spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
		setLayout(new BorderLayout());
		setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(spinner, BorderLayout.CENTER);
	}

	public void setTimestamp(long timestamp)
	{
		model.setValue(new Date(timestamp));
	}

	public long getTimestamp()
	{
		return model.getDate().getTime();
	}

	public void setCalendar(Calendar calendar)
	{
		setTimestamp(calendar.getTimeInMillis());
	}
}
