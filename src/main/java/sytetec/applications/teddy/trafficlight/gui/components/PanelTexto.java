package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.gui.PanelGeneric;

import art.library.gui.flat.FlatScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 *
 * Panel for texts in colors
 * 
 *
 */
@SuppressWarnings("serial")
public class PanelTexto extends PanelGeneric
{
	// ---------------------------------------------------------------------
	//
	// Constants
	//
	private static Color myblack = new Color(35,35,35);
	
	// ---------------------------------------------------------------------
	//
	// Atributes
	//
	private FlatScrollPane      scrollPane = new FlatScrollPane();
	private DefaultStyledDocument   document   = new DefaultStyledDocument();
	private JTextPane            textpane   = new JTextPane(document);
	private StyleContext           context   = new StyleContext();
	/**
	 * One shared style is used for every insert and is changed in place by newLine.
	 */
	private Style                  style     = context.getStyle(StyleContext.DEFAULT_STYLE);
	private boolean            autoscroll	 = true;
	
	/**
	 * 
	 * Constructor
	 * 
	 */
	public PanelTexto()
	{
		super();

		// This replaces the document and text pane built by the field initialisers. newLine, clear
		// and copyToClipboard all use these ones.
		document = new DefaultStyledDocument(); 
		textpane = new JTextPane(document);
		
		textpane.setEditable(false);
		textpane.setEditable(false);
		textpane.setBackground(myblack);
		textpane.setMargin(new Insets(10,10,10,10));
		 
		StyleConstants.setSpaceAbove(style,10f);
		StyleConstants.setSpaceBelow(style,10f);
		StyleConstants.setFontSize(style,12);
		StyleConstants.setFontFamily(style,"Monospaced");
		StyleConstants.setForeground(style,Color.white);
		StyleConstants.setBackground(style,myblack);
		
		// Horizontal scroll bar as needed
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().add(textpane);
		
		setLayout(new BorderLayout());
		add(scrollPane,BorderLayout.CENTER);
	}
	/**
	 * 
	 * Enables autoscroll
	 * 
	 * @param value if is it true the autoscroll is enabled
	 * 
	 */
	public void autoscroll(boolean value)
	{
		// Takes effect on the next newLine call.
		autoscroll = value;
	}
	/**
	 * 
	 *  Save all the message in a system clipboard
	 * 
	 */
	public void copyToClipboard()
	{
		try
		{
			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();

			clpbrd.setContents(new StringSelection(textpane.getDocument().getText(0,textpane.getDocument().getLength())),null);
		} 
		catch (Exception exception) {}
	}
	/**
	 * 
	 *  Clears all messages
	 * 
	 */
	public void clear()
	{
		try
		{
			document.remove(0,document.getLength());
		}
		catch(Exception exception) {}
	}
	/**
	 * 
	 * Adds a new line of text, applying the colors given by its escape sequences.
	 * 
	 * @param texto text to add
	 * 
	 */
	public void newLine(String texto)
	{
		try
		{
			// Controls the "auto scroll" behaviour
			DefaultCaret caret = (DefaultCaret) textpane.getCaret();
			
			if(autoscroll)
			{
				// The caret policy decides whether inserts move the view to the new text.
				caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
			}
			else
			{
				caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
			}
			
 			List<Message> lmessage = this.getMessages(texto);
 			
 			for(Message message: lmessage)
 			{
 				// A null color leaves the shared style as it was. A color therefore stays in
 				// effect for later messages and lines until another escape sequence changes it.
 				if(message.foreground != null)
 				{
 					StyleConstants.setForeground(style, message.foreground);	
 				}
 				
 				if(message.background != null)
 				{
 					StyleConstants.setBackground(style, message.background);	
 				}
 				
 				document.insertString(document.getLength(), message.text, style);	 	 
 			}
 			
 			// The line break uses whatever colors the last message left in the style.
 			document.insertString(document.getLength(), "\n", style);	 	 
 			
			if(autoscroll)
 	 		{
				textpane.setCaretPosition(textpane.getDocument().getLength());
 	 		}
		} 
		catch(Exception exception) {}
	} 
	/**
	 * Get a list of all messages define to one text string
	 *
	 */
	private List getMessages(String text)
	{
		int          position = 0;
 		// Positions are counted in bytes of the platform default charset, and each piece is
 		// decoded back with the same charset.
 		byte[]           data = text.getBytes();
		List<Message> lmessage = new ArrayList<>();
 		
 		while(position >= 0)
 		{
 			position = nextMessage(data,position,lmessage);
 		}
 		
 		return lmessage;
	}
	/**
	 * Get message from text array 
	 * 
	 * @param data
	 * @param position 
	 * @param lmessage
	 * @return position
	 * 
	 */
	private int nextMessage(byte[] data,int position,List<Message> lmessage)
	{
		// Empty text gives no messages, so newLine only adds the line break.
		if(0 < data.length)
		{
			int escapePosition = getCharacter(data,position,(byte)0x1b);
			// The search restarts 10 bytes after the escape, so bytes inside the control sequence
			// are not taken as the next one.
			int nextEscapePosition = getCharacter(data,escapePosition+10,(byte)0x1b);
			
			// With no further escape, the message runs to the end of the data.
			if(nextEscapePosition == -1)
			{
				nextEscapePosition = data.length;
			}

			// Text without any escape becomes one message with an empty control, so its colors are
			// not changed.
			if(escapePosition == -1)
			{
				Message message = new Message("",new String(data));
				
				lmessage.add(message);
				
				return -1;
			}
			else
			{
				// Text before the first escape is a message of its own, in the current colors.
				if(escapePosition > position)
				{
					lmessage.add(new Message("",new String(data,position,escapePosition-position)));
				}
				
				byte[] control = new byte[10];
				// Each escape must be followed by at least 9 more bytes. A shorter tail makes this
				// size negative and throws.
				byte[] text = new byte[nextEscapePosition-escapePosition-10];
					  			
				System.arraycopy(data,escapePosition,control,0,control.length);
				System.arraycopy(data,escapePosition+10,text,0,text.length);
				
				Message message = new Message(new String(control),new String(text));
				lmessage.add(message);

				if(nextEscapePosition == data.length)
				{
					return -1;
				}
				else
				{
					return nextEscapePosition;
				}
			}
		}
		else
		{
			return -1;
		}
	}
	/**
	 *  Get position of character
	 *  
	 * @param data data to search
	 * @param position search from this position
	 * @param character character to search from 'position'
	 * @return the position of character
	 * 
	 */
	private int getCharacter(byte[] data,int position,byte character)
	{
		// A negative start, such as -1 carried over from an earlier failed search, yields "not
		// found" instead of an index error.
		if(position < 0)
		{
			return -1;
		}
		else
		{
			for(int i=position;i<data.length;i++)
			{
				if(data[i] == character) 
				{
					return i;
				}
			}
		}
		
		return -1;
	}
	// ------------------------------------------------------------------------------------------
	//
	// Message
	//
	private class Message
	{
 		public String     text        = null;
		public Color       foreground = null;
		public Color       background = null;
 		 
		public Message(String control,String text)
		{
			this.text = text;

			// Only control sequences of 10 characters carry colors
			if(control.length() == 10)
			{ 	 
				// Characters 4 and 5 of the sequence give the foreground color and characters 7 and 8
				// the background. For example, "31" gives 1, which is red, and "40" gives 0, dark.
				// Non-digits throw NumberFormatException.
				foreground = color(Integer.parseInt(control.substring(4,6))-30); 
				background = color(Integer.parseInt(control.substring(7,9))-40); 
			} 
		}
		private Color color(int color)
		{
			switch(color)
			{
				case 0: return myblack;
				case 1:  return Color.red;
				case 2:  return Color.green;
				case 3:  return Color.yellow;
				case 4:  return Color.blue;
				case 5:  return Color.magenta;
				case 6:  return Color.cyan;
				case 7:  return Color.white;
			}
			// Values outside 0..7 give no color, so newLine leaves that color as it was.
			return null;
		}
	}
}
