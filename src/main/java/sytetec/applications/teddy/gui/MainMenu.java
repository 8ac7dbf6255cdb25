/*
 * Builds the application's popup menu as three groups, each under a bold heading label. The first
 * two groups are for the ITC2 and ITC3 controllers, and each has items that open a connection,
 * configuration or updater window. The last group has one item that opens a traffic counter
 * window. Every text goes through Shared.getMessage when the menu is constructed, so the labels
 * follow the language active at that moment, and a menu built earlier keeps its old texts. Each
 * item's action calls a static Teddy method, passing Shared.ITC2 or Shared.ITC3 to say which
 * controller the window is for.
 */
package sytetec.applications.teddy.gui;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatLabel;
import art.library.gui.flat.FlatMenuItem;
import art.library.gui.flat.FlatPopupMenu;
import art.library.utils.resources.Resources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MainMenu extends FlatPopupMenu
{/////////////////////////////////////////////////////////////////////////////
 ////////////////////////////////////////////////////////////////// Constructor
 ///////////////////////////////////////////////////////////////////////////
 public MainMenu()
 {//Menu labels
  // Headings are labels, not menu items, so they show text but cannot be clicked, and the 32 by 32
  // preferred size gives each heading a taller row.
  FlatLabel dynamicLabel2 = new FlatLabel() ;
  dynamicLabel2.setText(Shared.getMessage("Dynamic (ITC2)")) ;
  dynamicLabel2.setPreferredSize(new Dimension(32, 32)) ;
  // The bold font is derived from the label's current font, so family and size are kept, and
  // revalidate makes the layout pick up the new font.
  dynamicLabel2.getLook().font = dynamicLabel2.getLook().font.deriveFont(Font.BOLD) ;
  dynamicLabel2.revalidate() ;

  FlatMenuItem connectionItem2 = new FlatMenuItem() ;
  connectionItem2.setText(Shared.getMessage("Open new connection window")) ;
  connectionItem2.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/traffic-light.png")) ;
  // The listener passes the controller constant directly, and the ITC3 group below repeats the
  // same three items with Shared.ITC3.
  connectionItem2.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficLight(Shared.ITC2) ;}}) ;

  FlatMenuItem configurationItem2 = new FlatMenuItem() ;
  configurationItem2.setText(Shared.getMessage("Open new configuration window")) ;
  configurationItem2.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/configuration.png")) ;
  configurationItem2.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficLightConfiguration(Shared.ITC2) ;}}) ;

  FlatMenuItem updaterItem2 = new FlatMenuItem() ;
  updaterItem2.setText(Shared.getMessage("Open new updater window")) ;
  updaterItem2.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/rom-memory.png")) ;
  updaterItem2.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficLightUpdate(Shared.ITC2) ;}}) ;

  // Built exactly like the ITC2 heading, so a change to one heading's style has to be repeated for
  // the other two.
  FlatLabel dynamicLabel3 = new FlatLabel() ;
  dynamicLabel3.setText(Shared.getMessage("Dynamic II (ITC3)")) ;
  dynamicLabel3.setPreferredSize(new Dimension(32, 32)) ;
  dynamicLabel3.getLook().font = dynamicLabel3.getLook().font.deriveFont(Font.BOLD) ;
  dynamicLabel3.revalidate() ;

  FlatMenuItem connectionItem3 = new FlatMenuItem() ;
  connectionItem3.setText(Shared.getMessage("Open new connection window")) ;
  connectionItem3.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/traffic-light.png")) ;
  connectionItem3.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficLight(Shared.ITC3) ;}}) ;

  FlatMenuItem configurationItem3 = new FlatMenuItem() ;
  configurationItem3.setText(Shared.getMessage("Open new configuration window")) ;
  configurationItem3.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/configuration.png")) ;
  configurationItem3.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficLightConfiguration(Shared.ITC3) ;}}) ;

  FlatMenuItem updaterItem3 = new FlatMenuItem() ;
  updaterItem3.setText(Shared.getMessage("Open new updater window")) ;
  updaterItem3.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/rom-memory.png")) ;
  updaterItem3.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficLightUpdate(Shared.ITC3) ;}}) ;

  // This group has a single item, and its action takes no controller argument.
  FlatLabel counterLabel = new FlatLabel() ;
  counterLabel.setText(Shared.getMessage("Traffic Counter")) ;
  counterLabel.setPreferredSize(new Dimension(32, 32)) ;
  counterLabel.getLook().font = counterLabel.getLook().font.deriveFont(Font.BOLD) ;
  counterLabel.revalidate() ;

  FlatMenuItem counterItem = new FlatMenuItem() ;
  counterItem.setText(Shared.getMessage("Open new window")) ;
  counterItem.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/etd.png")) ;
  counterItem.addActionListener(new ActionListener()
  {public void actionPerformed(ActionEvent e) {Teddy.showTrafficCounter() ;}}) ;

  //Menu addMenu(s)
  add(dynamicLabel2) ;
  // Order of the add calls is the display order from top to bottom: each heading is followed by
  // its items, then an empty separator.
  add(connectionItem2) ;
  add(configurationItem2) ;
  add(updaterItem2) ;
  // Empty separators space the groups apart, and the last one, with 4 instead of 8 as its second
  // argument, closes the menu.
  addSeparatorEmpty(32, 8) ;
  add(dynamicLabel3) ;
  add(connectionItem3) ;
  add(configurationItem3) ;
  add(updaterItem3) ;
  addSeparatorEmpty(32, 8) ;
  add(counterLabel) ;
  add(counterItem) ;
  addSeparatorEmpty(32, 4) ;

  //PopupMenu Listener
  addPopupMenuListener(new MyPopupMenuListener()) ;
 }
 /////////////////////////////////////////////////////////////////////////////
 ///////////////////////////////////////////////////////////// Popup listener
 private class MyPopupMenuListener implements PopupMenuListener
 {/////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////// Actions
  ///////////////////////////////////////////////////////////////////////////
  @Override public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {}
  /**
   * All three callbacks are empty, so showing, hiding or cancelling the menu triggers no extra
   * work.
   */
  @Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
  @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

 }
}
