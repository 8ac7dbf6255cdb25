/*
 * Lets the user choose a time range and an aggregation period in seconds, asks a traffic counter
 * at the given address and port for that range, and shows one tab per lane with data plus a summed
 * Totals tab. The constructor stores the endpoint and builds all widgets through initialise. The
 * six shortcut toggle buttons only fill the two date pickers and the aggregation cell. The Reload
 * button, which selection adds to the host window's tool bar and deselection removes, reads those
 * same widgets in reload, queries a new ControllerDGT through DOP and rebuilds resultPanel from
 * the reply.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.gui.PanelGeneric;
import sytetec.applications.teddy.trafficcounter.controllers.ControllerDGT;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriod;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriodList;

import art.library.gui.FlatGUI;
import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDatePicker;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatToggleButton;
import art.library.gui.flat.FlatWindow;
import art.library.utils.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TeddyTrafficCounterPanelStatusHistorical
extends PanelGeneric {

  /**
   * Set once in the constructor and read only by reload, which opens a new controller to this
   * endpoint on every press.
   */
  private String address = null;
  private int port = 0;
  
  // Action buttons
  private FlatButton buttonReload = null;

  // Main layout components
  private FlatPanel leftPanel = null;
  private FlatPanel tablePanel = null;
  private FlatPanel resultPanel = null;

  // Calendar selector
  private FlatDatePicker startPicker = null;
  private FlatDatePicker endPicker = null;
  /**
   * Shared by all six shortcut toggle buttons, so selecting one clears the others in the usual
   * ButtonGroup way.
   */
  private ButtonGroup buttonGroup = new ButtonGroup();

  // Aggregation period table
  private FlatTableInput periodTable = null;


  
  /**
   * initialise runs here, so buttonReload, the pickers and periodTable exist before selection or
   * reload can touch them.
   */
  public TeddyTrafficCounterPanelStatusHistorical(
      String address,
      int port
      ) {
    this.address = address;
    this.port = port;
    
    // Initialise data
    initialise();
  }



  // ===============================================================
  // Generic functions
  // ===============================================================

  public void editable(boolean value) {
    super.editable(value);
    
    // Check grants
    grants();
  }
  
  
  /**
   * getRoot returns null when the panel is not yet in a window, and the cast fails under any other
   * root type; either exception is swallowed, and the button is then not added.
   */
  public void selection() {
    try {
      // Add buttons to the window tool bar
      FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
      window.addButtonSeparator();
      window.addButtonMenu(
          new FlatButton[] {
              buttonReload
          }
          );
    }
    catch (Exception exception) {
    }
  }



  /**
   * Removes the same buttonReload instance that selection added, so the window's tool bar is left
   * without this panel's action.
   */
  public void deselection() {
    try {
      // Remove buttons from window
      FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
      window.removeComponentMenu(
          new Component[] {
              buttonReload
          }
          );
    }
    catch (Exception exception) {
    }
  }



  // ===============================================================
  // Specific functions
  // ===============================================================

  private void initialise() {
    // Reload button
    buttonReload = new FlatButton(Shared.getMessage("&Reload"));
    buttonReload.setIcon(Resources.getResourceURL("data/sytetec.applications.teddy/icons/24x24/arrows.png"));
    buttonReload.revalidate();
    buttonReload.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // The query runs inside this listener, so the event thread waits until the controller
            // answers or fails.
            reload();
          }
        }
        );

    // Left panel
    leftPanel = new FlatPanel();

    // -----------------------------------------------------------------
    // Aggregation selector
    // -----------------------------------------------------------------
    FlatPanel tablePanel = new FlatPanel();
    periodTable = new FlatTableInput(150);
    periodTable.addTitle(Shared.getMessage("Period"), 24);
    periodTable.addTextField(Shared.getMessage("Aggregation"), 24);
    periodTable.setMeasurementUnits(Shared.getMessage("Aggregation"),
        Shared.getMessage("seconds"), 100, 0);
    periodTable.setEditable(true);
    // reload parses this cell with Integer.parseInt, so it must hold a whole number of seconds;
    // the default 60 with the default full-day range gives 1440 periods.
    periodTable.setValue(
        Shared.getMessage("Aggregation"),
        "60"
        );
    periodTable.revalidate();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(periodTable.getScrollPane(), BorderLayout.CENTER);
    // The extra pixel on top of the table's own height keeps the NORTH slot from clipping the
    // table.
    tablePanel.setPreferredSize(new Dimension(0, periodTable.getDimensionHeight() + 1));

    // -----------------------------------------------------------------
    // Calendar selector
    // -----------------------------------------------------------------
    FlatPanel shortcutPanel = new FlatPanel();

    FlatPanel buttonGrid = new FlatPanel();
    // 216 pixels over the six grid rows gives each shortcut button 36 pixels.
    buttonGrid.setPreferredSize(new Dimension(0, 216));
    buttonGrid.setLayout(new GridLayout(6, 1));
    // The first argument becomes the button's name and must match a case label in the switch in
    // getPanelButton exactly; the second is only the translated label shown to the user.
    buttonGrid.add(getPanelButton("Current hour", Shared.getMessage("Current hour")));
    buttonGrid.add(getPanelButton("Last hour", Shared.getMessage("Last hour")));
    buttonGrid.add(getPanelButton("Previous hour", Shared.getMessage("Previous hour")));
    buttonGrid.add(getPanelButton("Current day", Shared.getMessage("Current day")));
    buttonGrid.add(getPanelButton("Last day", Shared.getMessage("Last day")));
    buttonGrid.add(getPanelButton("Previous day", Shared.getMessage("Previous day")));
    shortcutPanel.setLayout(new BorderLayout());
    shortcutPanel.add(buttonGrid, BorderLayout.NORTH);
    shortcutPanel.getLook().background = FlatGUI.lookDesign.getColor("textarea.color.background");
    shortcutPanel.getLook().opaque = true;
    shortcutPanel.revalidate();

    FlatPanel datePanel = new FlatPanel();

    FlatPanel startPanel = new FlatPanel();
    // Starts at 00:00:00.000 today in the default time zone, so the first view covers the current
    // calendar day.
    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(System.currentTimeMillis());
    start.set(Calendar.HOUR_OF_DAY, 0);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    startPicker = new FlatDatePicker(
        (byte) 0,
        2,
        true,
        false
        );
    startPicker.setTimestamp(start.getTimeInMillis());
    startPanel.setLayout(new BorderLayout());
    startPanel.add(startPicker, BorderLayout.CENTER);
    startPanel.setMatteBorder(1, 0, 1, 0);

    FlatPanel endPanel = new FlatPanel();
    Calendar end = Calendar.getInstance();
    end.setTimeInMillis(start.getTimeInMillis());
    // Adding to DAY_OF_MONTH rolls over into the next month or year, so 31 December gives 1
    // January at 00:00.
    end.add(Calendar.DAY_OF_MONTH, 1);
    endPicker = new FlatDatePicker(
        (byte) 0,
        2,
        true,
        false
        );
    endPicker.setTimestamp(end.getTimeInMillis());
    endPanel.setLayout(new BorderLayout());
    endPanel.add(endPicker, BorderLayout.CENTER);

    // Two rows of 36 pixels, matching the height of the shortcut buttons above.
    datePanel.setPreferredSize(new Dimension(0, 72));
    datePanel.setLayout(new GridLayout(2, 1));
    datePanel.add(startPanel);
    datePanel.add(endPanel);
    datePanel.setRaisedBorder(
        0, 1, 0, 0
        );

    // -----------------------------------------------------------------
    // Left panel
    // -----------------------------------------------------------------
    leftPanel.setLayout(new BorderLayout());
    // The width 348 is repeated below and in the resize listener; all three must agree or the
    // divider jumps on the first resize.
    leftPanel.setPreferredSize(new Dimension(348, 0));
    leftPanel.add(tablePanel, BorderLayout.NORTH);
    leftPanel.add(shortcutPanel, BorderLayout.CENTER);
    leftPanel.add(datePanel, BorderLayout.SOUTH);
    leftPanel.setRaisedBorder(
        0, 0, 0, 1
        );

    // Result panel
    resultPanel = new FlatPanel();
    resultPanel.setRaisedBorder(
        0, 1, 0, 0
        );

    // Split pane
    FlatSplitPane splitPane = new FlatSplitPane();
    splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setOneTouchExpandable();
    splitPane.changeDividerSize(16);
    splitPane.setLeftComponent(leftPanel);
    // Zero minimum sizes let the one-touch arrows collapse either side completely.
    leftPanel.setMinimumSize(new Dimension(0, 0));
    leftPanel.setPreferredSize(new Dimension(348, 0));
    splitPane.setRightComponent(resultPanel);
    resultPanel.setMinimumSize(new Dimension(0, 0));
    resultPanel.setPreferredSize(new Dimension(0, 0));
    // Every resize of the split pane puts the divider back at 348, so only resultPanel grows or
    // shrinks with the window, and a divider the user dragged is reset by the next resize.
    splitPane.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        FlatSplitPane splitPane = (FlatSplitPane)e.getSource();

        // Keep the left panel at a fixed width
        splitPane.setDividerLocation(348);
      }
    });

    // Main panel
    setLayout(new BorderLayout());
    add(splitPane, BorderLayout.CENTER);
  }



  /**
   * Wraps one toggle button in a panel with a bottom border; the button joins buttonGroup, and its
   * listener rewrites both pickers and the aggregation cell according to its name.
   */
  private FlatPanel getPanelButton(String name, String text) {
    // Main panel
    FlatPanel panel = new FlatPanel();

    // Main button
    FlatToggleButton button = new FlatToggleButton(text);
    button.getLook().horizontalAlignment = SwingConstants.CENTER;
    button.getLook().opaque = true;
    button.getLook().border = false;
    button.getLook().borderRollover = false;
    button.getLook().borderSelected = false;
    button.revalidate();
    // The switch below reads this name, not the shown text, so translations do not affect which
    // range is chosen.
    button.setName(name);
    buttonGroup.add(button);

    // Add action listener
    button.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            FlatToggleButton button = (FlatToggleButton)evt.getSource();
            // A name matching no case falls to default and changes nothing.
            switch (button.getName()) {
            case "Current hour": {
                // Truncates now to the top of the hour and ends one hour later: at 14:25:10 this
                // gives 14:00 to 15:00, which is 60 periods of 60 seconds.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.HOUR_OF_DAY, 1);

                startPicker.setCalendar(start);
                endPicker.setCalendar(end);

                periodTable.setValue(
                    Shared.getMessage("Aggregation"),
                    "60"
                    );
              }
              break;
            // Rolling hour ending now: truncated to the minute, 14:25:10 gives 14:25:00, and end
            // is one hour earlier, so the variables swap roles and end goes to startPicker, giving
            // 13:25 to 14:25.
            case "Last hour": {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.HOUR_OF_DAY, -1);

                startPicker.setCalendar(end);
                endPicker.setCalendar(start);

                periodTable.setValue(
                    Shared.getMessage("Aggregation"),
                    "60"
                    );
              }
              break;
            // Last complete hour: at 14:25:10, start becomes 14:00 and end 13:00, and the swapped
            // assignment gives 13:00 to 14:00.
            case "Previous hour": {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.HOUR_OF_DAY, -1);

                startPicker.setCalendar(end);
                endPicker.setCalendar(start);

                periodTable.setValue(
                    Shared.getMessage("Aggregation"),
                    "60"
                    );
              }
              break;
            // Midnight today to midnight tomorrow with 3600-second periods, which gives 24
            // periods.
            case "Current day": {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.DATE, 1);

                startPicker.setCalendar(start);
                endPicker.setCalendar(end);

                periodTable.setValue(
                    Shared.getMessage("Aggregation"),
                    "3600"
                    );
              }
              break;
            // Rolling 24 hours ending at the current minute, with the same swap of variables into
            // the pickers as in the hour cases.
            case "Last day": {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.DATE, -1);

                startPicker.setCalendar(end);
                endPicker.setCalendar(start);

                periodTable.setValue(
                    Shared.getMessage("Aggregation"),
                    "3600"
                    );
              }
              break;
            // Yesterday 00:00 to today 00:00; end is the earlier value and goes to startPicker.
            case "Previous day": {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                start.setTimeInMillis(System.currentTimeMillis());
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                end.setTimeInMillis(start.getTimeInMillis());
                end.add(Calendar.DATE, -1);

                startPicker.setCalendar(end);
                endPicker.setCalendar(start);

                periodTable.setValue(
                    Shared.getMessage("Aggregation"),
                    "3600"
                    );
              }
              break;
            default:
              break;
            }
          }
        }
        );

    // Add all to the main panel
    panel.setLayout(new BorderLayout());
    panel.add(button, BorderLayout.CENTER);
    panel.setRaisedBorder(
        0, 0, 1, 0
        );

    return panel;
  }



  /**
   * Clears the old results first, so a failed query leaves resultPanel empty rather than showing
   * stale tabs. Any exception from the controller, the parse or the lane panels reaches the outer
   * catch and is shown in a dialog; only the Totals step has its own catch.
   */
  private void reload() {
    // Clear result panel
    resultPanel.removeAll();

    // Retrieve data
    try {
      // A fresh controller is built on each reload from the stored address and port; the other two
      // arguments are passed as fixed values.
      ControllerDGT controller = new ControllerDGT(
          address, 
          port, 
          45000,
          32
          );
      // The cell value is cast to String and parsed, so an empty cell or a value such as "60.5"
      // throws NumberFormatException and ends in the error dialog.
      int aggregation = Integer.parseInt((String)periodTable.getValue(
          Shared.getMessage("Aggregation")
          ));
      DGT_SensorDataPeriodList result = controller.DOP(
          startPicker.getTimestamp(),
          endPicker.getTimestamp(),
          aggregation
          );

      // Build main tabbed view
      FlatTabbedPane flatTabbedPane = new FlatTabbedPane();
      flatTabbedPane.allowTitleChange(false);

      // One tab per sensor with data
      for (int i = 1; i <= 64; i++) {
        List<DGT_SensorDataPeriod> data = result.getSensor(i);

        // Filter
        if (data.size() > 0) {

          // Differentiate between single and double measurements
          if (data.get(0).sensorType == DGT_SensorDataPeriod.TYPE_DOUBLE) {
            TeddyTrafficCounterPanelStatusHistoricalLaneDouble laneDoublePanel = 
                new TeddyTrafficCounterPanelStatusHistoricalLaneDouble(
                    data,
                    false
                    );
            flatTabbedPane.addTab(
                Shared.getMessage("Lane")+" "+i,
                laneDoublePanel
                );
          }
          else if (data.get(0).sensorType == DGT_SensorDataPeriod.TYPE_SINGLE) {
            TeddyTrafficCounterPanelStatusHistoricalLaneSingle laneSinglePanel = 
                new TeddyTrafficCounterPanelStatusHistoricalLaneSingle(
                    data,
                    false
                    );
            flatTabbedPane.addTab(
                Shared.getMessage("Lane")+" "+i,
                laneSinglePanel
                );
          }
        }
      }
      
      // Create a totals object
      try {
        // The number of totals periods and the number of length and speed bins all come from
        // one reference sensor: the first double-loop sensor with data, or else a sensor with
        // data, so an empty or single-loop sensor 1 does not leave out the other lanes.
        int reference = 1;
        // Scanning from 64 down means the last match wins. Any sensor with TYPE_DOUBLE data
        // replaces the reference, so the lowest-numbered double sensor is chosen. With no double
        // sensor, the reference stays at 1 if sensor 1 has data. Otherwise the first sensor with
        // data met from the top is kept: with only single sensors 3 and 5, the reference is 5.
        // With no data at all it stays at 1, and the Totals tab is built from an empty list.
        for (int j = 64; j >= 1; j--)
          if (result.getSensor(j).size() > 0 && (result.getSensor(j).get(0).sensorType == DGT_SensorDataPeriod.TYPE_DOUBLE || result.getSensor(reference).isEmpty()))
            reference = j;
        // One empty totals entry is made per period of the reference sensor, so the reference
        // alone fixes the length of the Totals series.
        List<DGT_SensorDataPeriod> totals = new ArrayList<>();
        for (int i = 0; i < result.getSensor(reference).size(); i++)
          totals.add(new DGT_SensorDataPeriod());

        // Sum all lanes in different time periods
        for (int i = 0; i < totals.size(); i++) {
          // Get the number of lengths and speeds
          List<DGT_SensorDataPeriod> data = result.getSensor(reference);
          
          // Create empty arrays
          totals.get(i).lengths = new int[data.get(0).lengths.length];
          totals.get(i).speeds = new int[data.get(0).speeds.length];

          // Initiate loop
          for (int j = 0; j < 64; j++) {
            // Sensor exists
            data = result.getSensor(j+1);
            // Every sensor with data must have at least as many periods as the reference sensor,
            // and no more bins; single-loop lanes have none and add their intensity only.
            // Otherwise indexing throws, the inner catch drops the Totals tab, and the lane tabs
            // are still shown.
            if (data.size() > 0) {
              // Add all important data points together
              totals.get(i).intensity += data.get(i).intensity;
              // Each lane overwrites the timestamp, so a totals period takes the timestamp of the
              // highest-numbered sensor with data at that index.
              totals.get(i).timestamp = data.get(i).timestamp;
              for (int k=0; k<data.get(i).lengths.length; k++) {
                totals.get(i).lengths[k] += data.get(i).lengths[k];
              }
              for (int k=0; k<data.get(i).speeds.length; k++) {
                totals.get(i).speeds[k] += data.get(i).speeds[k];
              }
            }
          }
        }
        // The summed periods reuse the double-lane panel, with true passed where each lane tab
        // passes false.
        TeddyTrafficCounterPanelStatusHistoricalLaneDouble totalsPanel = new TeddyTrafficCounterPanelStatusHistoricalLaneDouble(
            totals,
            true
            );
        flatTabbedPane.addTab(Shared.getMessage("Totals"), totalsPanel);
      }
      catch (Exception exception) {
      }

      // Insert into global result panel
      resultPanel.setLayout(new BorderLayout());
      resultPanel.add(flatTabbedPane, BorderLayout.CENTER);
    }
    catch (Exception exception) {
      // Error / Information
      FlatWindow window = (FlatWindow)SwingUtilities.getRoot(this);
      // The dialog shows the exception's own message, which can be null for some exception types.
      FlatDialog.showDialog(
          window,
          Shared.getMessage("Error"),
          exception.getMessage(),
          true,
          (byte) 3
          );
    }

    // Revalidate
    resultPanel.revalidate();
    resultPanel.repaint();
  }
}
