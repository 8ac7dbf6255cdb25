/*
 * Shows a status bar with a message label on the left, filling the centre, and a clock label with
 * an icon on the right. timer, which overrides the PanelGeneric hook, calls reload; reload writes
 * the current time in the long pattern (day name, date, month name, year and time) and resizes the
 * clock to fit the text. mensaje sets the left-hand text, and null clears it.
 */
package sytetec.applications.teddy.gui;

import art.library.gui.flat.FlatLabel;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;

import javax.swing.SwingConstants;

public class PanelReloj extends PanelGeneric
{/////////////////////////////////////////////////////////////////////////////
 //////////////////////////////////////////////////////// Variable declaration
 private FlatLabel mensaje, reloj ;

 /**
  * Both formatters are static and shared by every instance; SimpleDateFormat is not thread-safe,
  * so reload should run on one thread at a time.
  */
 private static final SimpleDateFormat formato1 = new SimpleDateFormat("EEEE, d MMMM yyyy HH:mm:ss") ;
 private static final SimpleDateFormat formato2 = new SimpleDateFormat("HH:mm:ss") ;
 //////////////////////////////////////////////////////////////////////////////
 //////////////////////////////////////////////////////////////////////// Panel
 //////////////////////////////////////////////////////////////////////////////
 public PanelReloj()
 {setLayout(new BorderLayout()) ;

  mensaje = new FlatLabel() ;
  reloj = new FlatLabel() ;
  // This starting size only lasts until the first reload, which replaces it with the text width
  // plus 8 and a height of 21.
  reloj.setPreferredSize(new Dimension(224, 25)) ;
  //Reloj alineado a la derecha, mensaje a la izquierda
  reloj.getLook().horizontalAlignment = SwingConstants.RIGHT ;
  mensaje.getLook().horizontalAlignment = SwingConstants.LEFT ;
  reloj.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/16x16/schedule2.png")) ;
  reloj.revalidate() ;
  mensaje.revalidate() ;

  add(mensaje, BorderLayout.CENTER) ;
  add(reloj, BorderLayout.EAST) ;
 }
 //////////////////////////////////////////////////////////////////////////////
 public void reload()
 {//Compone el texto
  String text = formato1.format(System.currentTimeMillis()) ;

  //Compone el mensaje
  reloj.setText(text) ;

  //Ajusta el tamaño
  reloj.setPreferredSize(new Dimension(reloj.getStringWidth() + 8, 21)) ;
 }
 /////////////////////////////////////////////////////////////////////////////
 ////////////////////////////////////////////////////// Clock - Timer listener
 /////////////////////////////////////////////////////////////////////////////
 public void timer()
 {//Actualiza el reloj
  reload() ;
 }
 /////////////////////////////////////////////////////////// Formato de mensaje
 public void mensaje(String texto)
 {if(texto != null)
  {if(texto.length() > 0)
   {//Compone el mensaje
    mensaje.setText(texto) ;
   }
   else
   {//Compone el mensaje
    mensaje.setText(texto) ;
   }
  }
  else mensaje.setText("") ;
 }
}
