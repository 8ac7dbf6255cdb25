/*
 * Shows a list of sensor data periods as a date-sorted table and, when there is more than one
 * period, adds line charts beneath it in a vertical split. The charts are intensity and, unless
 * totals is set, occupancy. The constructor stores the list and flag and calls initialise, which
 * builds every component once. Each chart gets its common axis and format setup from
 * getFlatChartXYData and its colour pair from getColors. With zero or one period only the table
 * panel is added, and the split pane and charts are left out.
 */
package sytetec.applications.teddy.trafficcounter.gui;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriod;

import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.FlatTabbedPane;
import art.library.gui.flat.charts.xy.FlatChartXY;
import art.library.gui.flat.charts.xy.FlatChartXYData;
import art.library.gui.flat.charts.xy.FlatChartXYDataSerie;
import art.library.gui.flat.table.FlatTable;
import art.library.gui.flat.table.Model.TableDataColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.PlotOrientation;

public class TeddyTrafficCounterPanelStatusHistoricalLaneSingle extends FlatPanel {

    /**
     * Read only inside initialise; it must not be null, since its size is taken before anything
     * else uses it.
     */
    private List<DGT_SensorDataPeriod> data = null;

    private FlatTable table1 = null;
    private FlatPanel panel1 = null;

    /**
     * Palette of 24 colour pairs, filled at the start of initialise before any getColors call; the
     * second colour is black for the first seven pairs and white for the rest.
     */
    private List<Colors> colors = new ArrayList<>();
    /**
     * When true, the occupancy chart is not built, but the table still keeps its occupancy column.
     */
    private boolean totals = false;

    /**
     * All components are built here; the table later receives an array taken from the list at this
     * moment, so later changes to the list are not shown.
     */
    public TeddyTrafficCounterPanelStatusHistoricalLaneSingle(List<DGT_SensorDataPeriod> data, boolean totals) {
        super();

        this.data = data;
        this.totals = totals;

        initialise();
    }

    private void initialise() {

        // Order matters because getColors picks by position: entry 0 colours the intensity chart
        // and entry 3 the occupancy chart.
        colors.add(new Colors(new Color(0.9764706f, 0.70980394f, 0.5647059f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.5686275f, 0.7647059f, 0.8352941f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.6627451f, 0.60784316f, 0.7411765f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.7254902f, 0.8039216f, 0.5882353f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.81960785f, 0.5764706f, 0.57254905f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.5764706f, 0.6627451f, 0.8117647f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.96862745f, 0.5882353f, 0.27450982f), new Color(0f, 0f, 0f)));
        colors.add(new Colors(new Color(0.29411766f, 0.6745098f, 0.7764706f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.5019608f, 0.39215687f, 0.63529414f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.60784316f, 0.73333335f, 0.34901962f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.7529412f, 0.3137255f, 0.3019608f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.30980393f, 0.5058824f, 0.7411765f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.85882354f, 0.5176471f, 0.23921569f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.25490198f, 0.59607846f, 0.6862745f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.44313726f, 0.34509805f, 0.56078434f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.5372549f, 0.64705884f, 0.30588236f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.6666667f, 0.27450982f, 0.2627451f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.27058825f, 0.44705883f, 0.654902f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.7294118f, 0.4392157f, 0.19607843f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.21176471f, 0.5058824f, 0.58431375f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.37254903f, 0.28627452f, 0.4745098f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.45490196f, 0.54901963f, 0.25490198f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.5647059f, 0.22745098f, 0.21960784f), new Color(1f, 1f, 1f)));
        colors.add(new Colors(new Color(0.22352941f, 0.3764706f, 0.5568628f), new Color(1f, 1f, 1f)));

        // Table on top, charts below; this pane is only added to the panel when there is more than
        // one period.
        FlatSplitPane flatSplitPane1 = new FlatSplitPane();
        flatSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        flatSplitPane1.setOneTouchExpandable();
        flatSplitPane1.changeDividerSize(16);

        panel1 = new FlatPanel();

        table1 = new FlatTable();
        table1.tableData.addTableColumn(
            TableDataColumn.newTableDataColumnDateTime(Shared.getMessage("Date"), "timestamp", 0.4f, false, true, 2));
        table1.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Error"), "relativeError", 0.15f, false, true, 0));
        table1.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Intensity"), "intensity", 0.15f, false, true, 0));
        table1.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Occupancy"), "occupancy", 0.15f, false, true, 0));
        table1.tableData.addTableColumn(TableDataColumn.newTableDataColumnBoolean(Shared.getMessage("Congestion"), "congestion", 0.15f, false, true, 0));
        table1.initialise();
        // The sort column is matched by its header text, so it must use the same translated "Date"
        // string as the column defined above.
        table1.tableData.properties.sortNameColumn = Shared.getMessage("Date");
        table1.tableData.properties.sortAscendent = true;
        // Zero minimum and preferred sizes on both halves let the split divider move all the way
        // in either direction.
        table1.setMinimumSize(new Dimension(0, 0));
        table1.setEditable(false);
        table1.allowEditing(false);

        panel1.setLayout(new BorderLayout());
        panel1.add(table1, BorderLayout.CENTER);
        panel1.setPreferredSize(new Dimension(0, 0));
        panel1.setMinimumSize(new Dimension(0, 0));


        FlatPanel panel2 = new FlatPanel();
        // With zero or one period no tabs are built and panel2 stays empty; the same test further
        // down decides whether the split pane is used at all.
        if (data.size() > 1) {

            FlatTabbedPane flatTabbedPane1 = new FlatTabbedPane();
            flatTabbedPane1.allowTitleChange(false);

            // getColors wraps the index modulo the palette size, so any index is valid here.
            Colors colors = getColors(0);
            FlatChartXYData flatChartXYData = getFlatChartXYData(Shared.getMessage("Intensity"), Shared.getMessage("Timestamp"), Shared.getMessage("Vehicles"));
            FlatChartXYDataSerie serie = new FlatChartXYDataSerie(
                Shared.getMessage("Intensity"), colors.color1, colors.color2, new DecimalFormat("#"), (float) 2.0, true, flatChartXYData);
            // One point per period in list order, with the timestamp on X and the vehicle count on
            // Y.
            for (int x = 0; x < data.size(); x++) {
                serie.add(data.get(x).timestamp, data.get(x).intensity);
            }
            flatChartXYData.addSerie(serie);
            FlatChartXY chart = new FlatChartXY(flatChartXYData, true);
            flatTabbedPane1.addTab(Shared.getMessage("Intensity"), chart);

            // With totals set the tabbed pane ends up with the intensity tab only.
            if (!totals) {

                Colors colors1 = getColors(3);
                FlatChartXYData flatChartXYData1 = getFlatChartXYData(Shared.getMessage("Occupancy"), Shared.getMessage("Timestamp"), Shared.getMessage("%"));
                FlatChartXYDataSerie serie1 = new FlatChartXYDataSerie(
                    Shared.getMessage("Occupancy"), colors1.color1, colors1.color2, new DecimalFormat("#"), (float) 2.0, true, flatChartXYData1);
                for (int x = 0; x < data.size(); x++) {
                    serie1.add(data.get(x).timestamp, data.get(x).occupancy);
                }
                flatChartXYData1.addSerie(serie1);
                FlatChartXY chart1 = new FlatChartXY(flatChartXYData1, true);
                flatTabbedPane1.addTab(Shared.getMessage("Occupancy"), chart1);
            }

            panel2.setLayout(new BorderLayout());
            panel2.add(flatTabbedPane1, BorderLayout.CENTER);
        }
        panel2.setPreferredSize(new Dimension(0, 0));
        panel2.setMinimumSize(new Dimension(0, 0));

        flatSplitPane1.setTopComponent(panel1);
        flatSplitPane1.setBottomComponent(panel2);
        // A proportional divider location has no effect before the pane has a size, so the
        // listener below applies it again on every resize; this also recentres the divider if the
        // user has dragged it.
        flatSplitPane1.setDividerLocation(0.5);
        flatSplitPane1.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // The event source is the split pane the listener was added to, not the local
                // variable of the enclosing method.
                FlatSplitPane flatSplitPane1 = (FlatSplitPane) e.getSource();
                flatSplitPane1.setDividerLocation(0.5);
            }
        });

        // Rows are set after the columns and sort settings are in place.
        table1.tableData.setData(data.toArray());
        if (data.size() > 1) {
            setLayout(new BorderLayout());
            add(flatSplitPane1, BorderLayout.CENTER);
        } else {
            setLayout(new BorderLayout());
            add(panel1, BorderLayout.CENTER);
        }
    }

    /**
     * Shared chart setup: only the Y title is shown, axis ticks show times as HH:mm, and value
     * labels show the full date and time with grouped integers on Y. The vertical plot has X at
     * the bottom.
     */
    private FlatChartXYData getFlatChartXYData(String title, String titleX, String titleY) {
        FlatChartXYData flatChartXYData = new FlatChartXYData();
        flatChartXYData.title = Shared.getMessage(title);
        flatChartXYData.titleX = Shared.getMessage(titleX);
        flatChartXYData.titleY = Shared.getMessage(titleY);
        flatChartXYData.showTitleX = false;
        flatChartXYData.showTitleY = true;
        flatChartXYData.maximumRange = 0;
        flatChartXYData.visibleRange = 0;
        flatChartXYData.formatX = new SimpleDateFormat("HH:mm");
        flatChartXYData.formatY = new DecimalFormat("###,###,####");
        flatChartXYData.formatLabelX = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        flatChartXYData.formatLabelY = new DecimalFormat("###,###,####");
        flatChartXYData.orientation = PlotOrientation.VERTICAL;
        flatChartXYData.locationX = AxisLocation.BOTTOM_OR_LEFT;
        flatChartXYData.locationY = AxisLocation.TOP_OR_LEFT;
        return flatChartXYData;
    }

    /**
     * Wraps the index so it never goes out of range; for example, index 25 with 24 entries gives
     * entry 1. An empty palette would make the modulo throw ArithmeticException.
     */
    private Colors getColors(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * Pair of colours handed in that order as the two colour arguments of a chart series.
     */
    private class Colors {
        private Color color1;
        private Color color2;

        public Colors(Color color1, Color color2) {
            this.color1 = color1;
            this.color2 = color2;
        }

    }
}
