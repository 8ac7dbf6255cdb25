// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal message box on JOptionPane.
 */
public class FlatDialog extends JDialog
{
	/**
	 * type 0 information, 1 question (OK/Cancel), 2 warning, 3 error. Returns 0 when accepted
	 * (JOptionPane.OK_OPTION), anything else when cancelled or closed. Long messages, such as stack
	 * traces, are shown in a scrolling text area. Without a display the message goes to the error
	 * output, and only a question counts as not accepted.
	 */
	public static int showDialog(Component owner, String title, String message, boolean modal, byte type)
	{
		if (GraphicsEnvironment.isHeadless())
		{
			System.err.println(title + ": " + message);
			return (type == 1) ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION;
		}

		Object content = message;
		if (message != null && (message.length() > 600 || message.split("\n").length > 12))
		{
			JTextArea area = new JTextArea(message);
			area.setEditable(false);
			area.setCaretPosition(0);
			JScrollPane scroll = new JScrollPane(area);
			scroll.setPreferredSize(new Dimension(640, 320));
			content = scroll;
		}

		switch (type)
		{
			case 1:
				return JOptionPane.showConfirmDialog(owner, content, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			case 2:
				JOptionPane.showMessageDialog(owner, content, title, JOptionPane.WARNING_MESSAGE);
				return JOptionPane.OK_OPTION;
			case 3:
				JOptionPane.showMessageDialog(owner, content, title, JOptionPane.ERROR_MESSAGE);
				return JOptionPane.OK_OPTION;
			default:
				JOptionPane.showMessageDialog(owner, content, title, JOptionPane.INFORMATION_MESSAGE);
				return JOptionPane.OK_OPTION;
		}
	}
}
