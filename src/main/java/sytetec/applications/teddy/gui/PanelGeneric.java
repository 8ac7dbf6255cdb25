/*
 * Serves as a base panel that tracks an editable flag and offers hooks that subclasses override:
 * selection, deselection, grants and timer. selection calls grants, so permission handling runs
 * each time a panel is selected. The helpers read integers from FlatTableInput fields, check that
 * they fall in a range, and convert between comma-separated text and int arrays. Validation
 * failures become Exceptions whose text is localized through Shared.getMessage, ready to show to
 * the user.
 */
package sytetec.applications.teddy.gui;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;

import java.util.ArrayList;
import java.util.List;

public class PanelGeneric extends FlatPanel
{/////////////////////////////////////////////////////////////////////////////
 //////////////////////////////////////////////////////// Variable declaration
 private boolean editable = false ;

 ///////////////////////////////////////////////////////////////////////////
 ////////////////////////////////////////////////////////////////// Procedures
 ///////////////////////////////////////////////////////////////////////////
 public void editable(boolean value) {editable = value ;}

 /**
  * A subclass that overrides grants gets it run on every selection without overriding selection
  * itself.
  */
 public void selection()
 {//Activa los permisos
  grants() ;
 }

 public void deselection() {}

 public void grants() {}

//////////////Temporizador

 public void timer() {}

 public boolean isEditable() {return editable ;}

 ///////////////////////////////////////////////////////////////////////////
 ////////////////////////////////////////////////////////////////// Functions
 ///////////////////////////////////////////////////////////////////////////
 public int getIntegerValue(FlatTableInput table, String group, String fieldName, String valueText, int minimo, int maximo) throws Exception
 {try
  {int value = Integer.parseInt(valueText) ;

   // The range is inclusive at both ends; with minimo 1 and maximo 255, the values 1 and 255 pass,
   // and 0 gives a message ending "1 .. 255".
   if(value < minimo || value > maximo) throw new Exception(group + "\n" + Shared.getMessage("Field") + " " + fieldName.toLowerCase() + "\n" + Shared.getMessage("Valid range values") + " " + minimo + " .. " + maximo) ;

   return value ;
  }
  catch(NumberFormatException e) {}

  // Reached only when parsing fails, for example on "abc", "" or null, because Integer.parseInt
  // throws NumberFormatException for all of these.
  throw new Exception(group + "\n" + Shared.getMessage("Invalid number value in field") + " " + fieldName) ;
 }

 public int getIntegerValue(FlatTableInput table, String group, String fieldName, int minimo, int maximo) throws Exception
 {return getIntegerValue(table, group, fieldName, (String)table.getValue(fieldName), minimo, maximo) ;}

 public int getIntegerValue(FlatTableInput table, String fieldName) throws Exception
 {try
  {return Integer.parseInt((String)table.getValue(fieldName)) ;}
  catch(NumberFormatException e) {}

  // Unlike the overloads above, there is no range check, and the message has no group line.
  throw new Exception(Shared.getMessage("Invalid number value in field") + " " + fieldName) ;
 }

 /**
  * For example, min 1, max 3 and empty true give {" ", "1", "2", "3"}, where the blank entry
  * stands for no value; if min is greater than max, the result holds only the optional blank.
  */
 public String[] getTextsNumbers(int min, int max, boolean empty)
 {//Crea una lista con los valores
  List<String> result = new ArrayList<String>() ;

  //Agrega el nulo
  if(empty) result.add(" ") ;

  //Recorre la lista de valores
  for(int i = min ; i <= max ; i++) result.add("" + i) ;

  return result.toArray(new String[result.size()]) ;
 }

 public int[] format(String value) throws Exception
 {//Obtiene los valores
  String[] values = value.trim().split(",") ;

  // Blank or all-space text splits into a single empty string and returns an empty array; a
  // trailing comma, as in "1,2,", is dropped by split, but an inner empty piece, as in "1,,2",
  // throws NumberFormatException.
  if(values.length == 1 && values[0].length() == 0) return new int[0] ;

  //Crea la lista
  int[] result = new int[values.length] ;

  //Recorre la lista
  for(int i = 0 ; i < values.length ; i++)
  {//Lo copia
   result[i] = Integer.parseInt(values[i].trim()) ;
  }

  return result ;
 }

 /**
  * For example, {1, 2, 3} gives "1, 2, 3", which format(String) parses back, and an empty array
  * gives "".
  */
 public String format(int[] lvalue)
 {//Almacena el valor
  String result = "" ;

  //Recorre la lista
  for(int i = 0 ; i < lvalue.length ; i++) if(i == 0) result += lvalue[i] ; else result += ", " + lvalue[i] ;

  return result ;
 }

 public int[] format(FlatTableInput table, String group, String fieldName, int minimo, int maximo) throws Exception
 {//Obtiene los valores
  String[] values = ((String)table.getValue(fieldName)).trim().split(",") ;

  if(values.length == 1 && values[0].length() == 0) return new int[0] ;

  //Crea la lista
  int[] result = new int[values.length] ;

  //Recorre la lista
  for(int i = 0 ; i < values.length ; i++)
  {//Lo copia
   // Each piece is checked like a single field, so the first bad piece aborts with its exception,
   // and the message names the field, not the position of the piece.
   result[i] = getIntegerValue(table, group, fieldName, values[i].trim(), minimo, maximo) ;
  }

  return result ;
 }

 public int getInteger(String value)
 {try {return Integer.parseInt(value) ;} catch (Exception e) {return 0 ;}}
}
