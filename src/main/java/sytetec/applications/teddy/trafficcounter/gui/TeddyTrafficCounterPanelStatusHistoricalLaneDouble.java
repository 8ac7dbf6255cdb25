/*
 * Builds a read-only view of a list of DGT_SensorDataPeriod records: a sortable table of every
 * record and, when there are at least two records, a set of chart tabs beneath it in a vertical
 * split pane. The constructor stores the list and the totals flag, then initialise builds the
 * table, the charts and the layout in one pass, and nothing is rebuilt later. Time charts get
 * their settings from getTimeChartData, scatter charts from getValueChartData and classification
 * grids from getFlatChartXYZData. Each chart is coloured from a fixed palette through getColors.
 * When totals is true, only the intensity, not-classified and classification charts are built.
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
import art.library.gui.flat.charts.xyz.FlatChartXYZ;
import art.library.gui.flat.charts.xyz.FlatChartXYZData;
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
import org.jfree.data.xy.DefaultXYZDataset;

/**
 * Panel whose contents are built once, in the constructor, from the list as it is at that moment.
 */
public class TeddyTrafficCounterPanelStatusHistoricalLaneDouble extends FlatPanel {

	/**
	 * Records shown by both the table and the charts; it must not be null, because initialise
	 * calls size() on it.
	 */
	private List<DGT_SensorDataPeriod> data=null;
	private FlatTable table=null;
	private FlatPanel tablePanel=null;

	/**
	 * Palette of 24 colour pairs, filled at the start of initialise before any chart asks for one
	 * through getColors.
	 */
	private List<Colors> colors=new ArrayList<Colors>();

	/**
	 * When true, the speed, occupancy, length, distance, combined and scatter chart tabs are
	 * skipped; the table still shows every column.
	 */
	private boolean totals=false;

	public TeddyTrafficCounterPanelStatusHistoricalLaneDouble(List<DGT_SensorDataPeriod> data, boolean totals) {
		this.data=data;
		this.totals=totals;
		initialise();
	}


	private void initialise() {

		// The first seven pairs use black as the second colour and the rest use white; getColors
		// wraps its index, so index 24 gives the first pair again.
		this.colors.add(new Colors(new Color(249f/255f, 181f/255f, 144f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(145f/255f, 195f/255f, 213f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(169f/255f, 155f/255f, 189f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(185f/255f, 205f/255f, 150f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(209f/255f, 147f/255f, 146f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(147f/255f, 169f/255f, 207f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(247f/255f, 150f/255f, 70f/255f), new Color(0f/255f, 0f/255f, 0f/255f)));
		this.colors.add(new Colors(new Color(75f/255f, 172f/255f, 198f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(128f/255f, 100f/255f, 162f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(155f/255f, 187f/255f, 89f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(192f/255f, 80f/255f, 77f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(79f/255f, 129f/255f, 189f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(219f/255f, 132f/255f, 61f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(65f/255f, 152f/255f, 175f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(113f/255f, 88f/255f, 143f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(137f/255f, 165f/255f, 78f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(170f/255f, 70f/255f, 67f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(69f/255f, 114f/255f, 167f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(186f/255f, 112f/255f, 50f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(54f/255f, 129f/255f, 149f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(95f/255f, 73f/255f, 121f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(116f/255f, 140f/255f, 65f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(144f/255f, 58f/255f, 56f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));
		this.colors.add(new Colors(new Color(57f/255f, 96f/255f, 142f/255f), new Color(255f/255f, 255f/255f, 255f/255f)));

		// The split pane is built even when only the table will be shown; it is added to this
		// panel only when there are two or more records.
		FlatSplitPane splitPane=new FlatSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable();
		splitPane.changeDividerSize(16);

		// table
		tablePanel=new FlatPanel();
		table=new FlatTable();
		// The second argument of each column names the record field or getter read for each row,
		// e.g. getUnknown for the not-classified count and timestamp for the date.
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnDateTime(Shared.getMessage("Date"), "timestamp", 0.15f, false, true, 2));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Error"), "relativeError", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Intensity"), "intensity", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Unknown"), "getUnknown", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Speed"), "speed", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Occupancy"), "occupancy", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Length"), "length", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Distance"), "distance", 0.10f, false, true, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(Shared.getMessage("Lengths"), "getLengthClassification", 0.10f, false, true, 2));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(Shared.getMessage("Speeds"), "getSpeedClassification", 0.10f, false, true, 2));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnNumeric(Shared.getMessage("Period"), "period", 0.10f, false, false, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnBoolean(Shared.getMessage("Congestion"), "congestion", 0.10f, false, false, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnBoolean(Shared.getMessage("Reverse detection"), "reverseDetection", 0.10f, false, false, 0));
		table.tableData.addTableColumn(TableDataColumn.newTableDataColumnBoolean(Shared.getMessage("Reverse direction"), "reverseDirection", 0.10f, false, false, 0));
		// All columns are added before initialise is called, and the sort settings are applied
		// after it. The sort refers to the Date column by its translated header, so it must use
		// the same message key as the column.
		table.initialise();
		table.tableData.properties.sortNameColumn=Shared.getMessage("Date");
		table.tableData.properties.sortAscendent=true;

		// Zero minimum sizes on the table and its panel let the split divider move to either edge,
		// since a split pane stops the divider at its components' minimum sizes.
		table.setMinimumSize(new Dimension(0, 0));
		table.setEditable(false);
		table.allowEditing(false);

		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(table, BorderLayout.CENTER);
		tablePanel.setPreferredSize(new Dimension(0, 0));
		tablePanel.setMinimumSize(new Dimension(0, 0));

		// charts
		FlatPanel chartPanel=new FlatPanel();

		// Charts need at least two records, because the classification charts read data.get(1) to
		// work out the block width. With one record or none, only the table is shown (see the end
		// of this method).
		if (data.size()>1) {

			FlatTabbedPane tabbedPane=new FlatTabbedPane();
			tabbedPane.allowTitleChange(false);

			// These locals are reused by every single-series chart below, and each block assigns
			// all of them again before using them.
			Colors colors=null;

			FlatChartXYData flatChartXYData=null;
			FlatChartXYDataSerie serie=null;
			FlatChartXY chart=null;

			// intensity
			colors=getColors(0);
			flatChartXYData=getTimeChartData(Shared.getMessage("Intensity"), Shared.getMessage("Timestamp"), Shared.getMessage("Vehicles"));
			// Each record adds one point, its timestamp against its intensity, in list order; the
			// series gets the palette pair and an integer label format.
			serie=new FlatChartXYDataSerie(Shared.getMessage("Intensity"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
			for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).intensity);
			flatChartXYData.addSerie(serie);
			chart=new FlatChartXY(flatChartXYData, true);
			tabbedPane.addTab(Shared.getMessage("Intensity"), chart);

			// not classified
			colors=getColors(1);
			flatChartXYData=getTimeChartData(Shared.getMessage("Not classified"), Shared.getMessage("Timestamp"), Shared.getMessage("Vehicles"));
			serie=new FlatChartXYDataSerie(Shared.getMessage("Not classified"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
			for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).getUnknown());
			flatChartXYData.addSerie(serie);
			chart=new FlatChartXY(flatChartXYData, true);
			tabbedPane.addTab(Shared.getMessage("Not classified"), chart);

			// not classified (by percentage)
			colors=getColors(1);
			// Uses the same palette pair as the count chart, so both not-classified tabs match.
			// The Y axis is fixed to 0–100 instead of being auto-ranged.
			flatChartXYData=getTimeChartData(Shared.getMessage("Not classified")+" "+Shared.getMessage("%"), Shared.getMessage("Timestamp"), Shared.getMessage("%"));
			flatChartXYData.autoRangeY=false;
			flatChartXYData.rangeY1=0;
			flatChartXYData.rangeY2=100;
			serie=new FlatChartXYDataSerie(Shared.getMessage("Not classified")+" "+Shared.getMessage("%"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
			for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).getUnknownPercentage());
			flatChartXYData.addSerie(serie);
			chart=new FlatChartXY(flatChartXYData, true);
			tabbedPane.addTab(Shared.getMessage("Not classified")+" "+Shared.getMessage("%"), chart);

			// speed
			if (!totals) {
				colors=getColors(3);
				flatChartXYData=getTimeChartData(Shared.getMessage("Speed"), Shared.getMessage("Timestamp"), Shared.getMessage("km/h"));
				serie=new FlatChartXYDataSerie(Shared.getMessage("Speed"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
				for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).speed);
				flatChartXYData.addSerie(serie);
				chart=new FlatChartXY(flatChartXYData, true);
				tabbedPane.addTab(Shared.getMessage("Speed"), chart);
			}

			// occupancy
			if (!totals) {
				colors=getColors(4);
				flatChartXYData=getTimeChartData(Shared.getMessage("Occupancy"), Shared.getMessage("Timestamp"), Shared.getMessage("%"));
				flatChartXYData.autoRangeY=false;
				flatChartXYData.rangeY1=0;
				flatChartXYData.rangeY2=100;
				serie=new FlatChartXYDataSerie(Shared.getMessage("Occupancy"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
				for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).occupancy);
				flatChartXYData.addSerie(serie);
				chart=new FlatChartXY(flatChartXYData, true);
				tabbedPane.addTab(Shared.getMessage("Occupancy"), chart);
			}

			// length
			if (!totals) {
				colors=getColors(5);
				flatChartXYData=getTimeChartData(Shared.getMessage("Length"), Shared.getMessage("Timestamp"), Shared.getMessage("meters"));
				serie=new FlatChartXYDataSerie(Shared.getMessage("Length"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
				for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).length);
				flatChartXYData.addSerie(serie);
				chart=new FlatChartXY(flatChartXYData, true);
				tabbedPane.addTab(Shared.getMessage("Length"), chart);
			}

			// distance
			if (!totals) {
				colors=getColors(6);
				flatChartXYData=getTimeChartData(Shared.getMessage("Distance"), Shared.getMessage("Timestamp"), Shared.getMessage("meters"));
				serie=new FlatChartXYDataSerie(Shared.getMessage("Distance"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
				for (int i=0; i<data.size(); i++) serie.add(data.get(i).timestamp, data.get(i).distance);
				flatChartXYData.addSerie(serie);
				chart=new FlatChartXY(flatChartXYData, true);
				tabbedPane.addTab(Shared.getMessage("Distance"), chart);
			}

			// intensity + speed + occupancy
			if (!totals) {

				// Three separate chart data objects, each with one series, are put on a single
				// chart below.
				FlatChartXYData intensityData=null;
				FlatChartXYDataSerie intensitySerie=null;
				FlatChartXYData speedData=null;
				FlatChartXYDataSerie speedSerie=null;
				FlatChartXYData occupancyData=null;
				FlatChartXYDataSerie occupancySerie=null;

				// intensity
				intensityData=getTimeChartData(Shared.getMessage("Intensity"), Shared.getMessage("Timestamp"), Shared.getMessage("Vehicles"));
				// Each of the three has its type overwritten to 0 after getTimeChartData has set
				// it to 4.
				intensityData.type=0;
				colors=getColors(0);
				intensitySerie=new FlatChartXYDataSerie(Shared.getMessage("Intensity"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, intensityData); 
				for (int i=0; i<data.size(); i++) intensitySerie.add(data.get(i).timestamp, data.get(i).intensity);
				intensityData.addSerie(intensitySerie);

				// speed
				speedData=getTimeChartData(Shared.getMessage("Speed"), Shared.getMessage("Timestamp"), Shared.getMessage("km/h"));
				speedData.type=0;
				// Speed and occupancy set showAxleX to false and put their unit in titleY, because
				// they share one chart with intensity.
				speedData.showAxleX=false;
				speedData.titleY=Shared.getMessage("Speed")+" ("+Shared.getMessage("km/h")+")";
				colors=getColors(3);
				speedSerie=new FlatChartXYDataSerie(Shared.getMessage("Speed"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, speedData);
				for (int i=0; i<data.size(); i++) speedSerie.add(data.get(i).timestamp, data.get(i).speed);
				speedData.addSerie(speedSerie);

				// occupancy
				occupancyData=getTimeChartData(Shared.getMessage("Occupancy"), Shared.getMessage("Timestamp"), Shared.getMessage("%"));
				occupancyData.type=0;
				occupancyData.showAxleX=false;
				occupancyData.showAxleY=true;
				occupancyData.titleY=Shared.getMessage("Occupancy")+" ("+Shared.getMessage("%")+")";
				colors=getColors(4);
				occupancySerie=new FlatChartXYDataSerie(Shared.getMessage("Occupancy"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, occupancyData);
				for (int i=0; i<data.size(); i++) occupancySerie.add(data.get(i).timestamp, data.get(i).occupancy);
				occupancyData.addSerie(occupancySerie);

				// The array order is intensity, speed, occupancy. The tab title joins the three
				// short mnemonic messages with " + ".
				chart=new FlatChartXY(new FlatChartXYData[] {intensityData, speedData, occupancyData}, true);
				tabbedPane.addTab(Shared.getMessage("mnemonic.Intensity")+" + "+Shared.getMessage("mnemonic.Speed")+" + "+Shared.getMessage("mnemonic.Occupancy"), chart);
			}

			// intensity x speed
			if (!totals) {
				// Scatter of speed against intensity. Each record gives one point, with intensity
				// on X and speed on Y, so the points follow the values and not the time. Only the
				// Y title (km/h) is shown, because getValueChartData hides the X title.
				colors=getColors(7);
				flatChartXYData=getValueChartData(Shared.getMessage("Intensity")+" x "+Shared.getMessage("Speed"), Shared.getMessage("Speed"), Shared.getMessage("km/h"));
				serie=new FlatChartXYDataSerie(Shared.getMessage("Intensity")+" x "+Shared.getMessage("Speed"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
				for (int i=0; i<data.size(); i++) serie.add(data.get(i).intensity, data.get(i).speed);
				flatChartXYData.addSerie(serie);
				chart=new FlatChartXY(flatChartXYData, true);
				tabbedPane.addTab(Shared.getMessage("Intensity")+" x "+Shared.getMessage("Speed"), chart);
			}

			// occupancy x speed
			if (!totals) {
				// Same layout as the previous chart, with occupancy on X and speed on Y.
				colors=getColors(8);
				flatChartXYData=getValueChartData(Shared.getMessage("Occupancy")+" x "+Shared.getMessage("Speed"), Shared.getMessage("Speed"), Shared.getMessage("km/h"));
				serie=new FlatChartXYDataSerie(Shared.getMessage("Occupancy")+" x "+Shared.getMessage("Speed"), colors.color1, colors.color2, new DecimalFormat("#"), 2.0f, true, flatChartXYData); 
				for (int i=0; i<data.size(); i++) serie.add(data.get(i).occupancy, data.get(i).speed);
				flatChartXYData.addSerie(serie);
				chart=new FlatChartXY(flatChartXYData, true);
				tabbedPane.addTab(Shared.getMessage("Occupancy")+" x "+Shared.getMessage("Speed"), chart);
			}

			// length classification
			try {	
				// The number of classes comes from the first record, and every record is read up
				// to that count. Any exception in this block, such as a null array or a shorter
				// one, drops only this tab and leaves the rest of the panel intact.
				int classifications=data.get(0).lengths.length;
				int maximumZ=0;
				// The block width is the gap between the first two timestamps. For example,
				// records at 1000 and 1900 give 900, and every block is drawn that wide whatever
				// the later gaps are.
				double intervalX=data.get(1).timestamp-data.get(0).timestamp;
				// maximumZ is the largest count in any class of any record and becomes the top of
				// the Z scale, whose bottom is fixed at 0. For example, the counts {3,7} and {5,2}
				// give 7.
				for (int i=0; i<data.size(); i++) for (int j=0; j<classifications; j++) maximumZ=Math.max(maximumZ, data.get(i).lengths[j]);
				DefaultXYZDataset dataset=new DefaultXYZDataset();
				FlatChartXYZData flatChartXYZData=getFlatChartXYZData(maximumZ, intervalX, Shared.getMessage("Length classification"), Shared.getMessage("Timestamp"), Shared.getMessage("Classification"), Shared.getMessage("Vehicles"));
				// Each record becomes its own series, keyed by its list index so that the keys
				// stay distinct. It holds one point per class: x is the timestamp, y the class
				// number counted from 1, and z the count. A record at time t with lengths {5,0,2}
				// gives the points (t,1,5), (t,2,0) and (t,3,2).
				for (int i=0; i<data.size(); i++) {
					double[][] values=new double[3][classifications];
					for (int j=0; j<classifications; j++) {
						values[0][j]=data.get(i).timestamp;
						values[1][j]=(j+1);
						values[2][j]=data.get(i).lengths[j];
					}
					dataset.addSeries(""+(i), values);
				}
				flatChartXYZData.setDataset(dataset);
				FlatChartXYZ lengthClassificationChart=new FlatChartXYZ(flatChartXYZData);
				tabbedPane.addTab(Shared.getMessage("Length classification"), lengthClassificationChart);
			} catch (Exception e) { }

			// speed classification
			try {
				// Same steps as the length classification, using the speeds array; an exception
				// here skips only this tab.
				int classifications=data.get(0).speeds.length;
				int maximumZ=0;
				double intervalX=data.get(1).timestamp-data.get(0).timestamp;
				for (int i=0; i<data.size(); i++) for (int j=0; j<classifications; j++) maximumZ=Math.max(maximumZ, data.get(i).speeds[j]);
				DefaultXYZDataset dataset=new DefaultXYZDataset();
				FlatChartXYZData flatChartXYZData=getFlatChartXYZData(maximumZ, intervalX, Shared.getMessage("Speed classification"), Shared.getMessage("Timestamp"), Shared.getMessage("Classification"), Shared.getMessage("Vehicles"));
				for (int i=0; i<data.size(); i++) {
					double[][] values=new double[3][classifications];
					for (int j=0; j<classifications; j++) {
						values[0][j]=data.get(i).timestamp;
						values[1][j]=(j+1);
						values[2][j]=data.get(i).speeds[j];
					}
					dataset.addSeries(""+(i), values);
				}
				flatChartXYZData.setDataset(dataset);
				FlatChartXYZ speedClassificationChart=new FlatChartXYZ(flatChartXYZData);
				tabbedPane.addTab(Shared.getMessage("Speed classification"), speedClassificationChart);
			} catch (Exception e) { }

			// The tabbed pane is added to the chart panel only in this branch, so with fewer than
			// two records the chart panel stays empty.
			chartPanel.setLayout(new BorderLayout());
			chartPanel.add(tabbedPane, BorderLayout.CENTER);

		}

		// Zero sizes let the divider give the whole height to either side.
		chartPanel.setPreferredSize(new Dimension(0, 0));
		chartPanel.setMinimumSize(new Dimension(0, 0));

		splitPane.setTopComponent(tablePanel);
		splitPane.setBottomComponent(chartPanel);
		// A proportional divider location takes effect only once the split pane has a size, so it
		// is applied again on every resize below. This also puts the divider back at half whenever
		// the pane is resized, undoing any drag by the user.
		splitPane.setDividerLocation(0.5d);

		splitPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				FlatSplitPane splitPane=(FlatSplitPane)(e.getSource());
				splitPane.setDividerLocation(0.5d);
			};
		});

		// The table gets an array built from the list at this point, so later changes to the list
		// are not shown.
		table.tableData.setData(this.data.toArray());

		// Two or more records show the table and the charts split in half; otherwise the table
		// panel fills the whole view.
		if (data.size()>1) {
			setLayout(new BorderLayout());
			add(splitPane, BorderLayout.CENTER);
		} else {
			setLayout(new BorderLayout());
			add(tablePanel, BorderLayout.CENTER);
		}

	}

	/**
	 * Settings shared by every chart with a time X axis: ticks show hours and minutes, point
	 * labels show the full date, and Y values are integers with grouping. The titles passed in
	 * also go through Shared.getMessage here. The type is set to 4, and the combined chart
	 * overwrites it with 0 afterwards.
	 */
	private FlatChartXYData getTimeChartData(String title, String titleX, String titleY) {
		FlatChartXYData flatChartXYData=new FlatChartXYData();
		flatChartXYData.title=Shared.getMessage(title);
		flatChartXYData.titleX=Shared.getMessage(titleX);
		flatChartXYData.titleY=Shared.getMessage(titleY);
		flatChartXYData.showTitleX=false;
		flatChartXYData.showTitleY=true;
		flatChartXYData.maximumRange=0;
		flatChartXYData.visibleRange=0;
		flatChartXYData.integerUnitsX=true;
		flatChartXYData.integerUnitsY=true;
		flatChartXYData.formatX=new SimpleDateFormat("HH:mm");
		flatChartXYData.formatY=new DecimalFormat("###,###,####");
		flatChartXYData.formatLabelX=new SimpleDateFormat("dd/MM/yyyy HH:mm");
		flatChartXYData.formatLabelY=new DecimalFormat("###,###,####");
		flatChartXYData.orientation=PlotOrientation.VERTICAL;
		flatChartXYData.locationX=AxisLocation.BOTTOM_OR_LEFT;
		flatChartXYData.locationY=AxisLocation.TOP_OR_LEFT;
		flatChartXYData.type=4;
		return flatChartXYData;
	}

	/**
	 * Like getTimeChartData, but both axes use plain integer formats, for the scatter charts whose
	 * X is a measured value and not a time; the type is set to 3.
	 */
	private FlatChartXYData getValueChartData(String title, String titleX, String titleY) {
		FlatChartXYData flatChartXYData=new FlatChartXYData();
		flatChartXYData.title=Shared.getMessage(title);
		flatChartXYData.titleX=Shared.getMessage(titleX);
		flatChartXYData.titleY=Shared.getMessage(titleY);
		flatChartXYData.showTitleX=false;
		flatChartXYData.showTitleY=true;
		flatChartXYData.maximumRange=0;
		flatChartXYData.visibleRange=0;
		flatChartXYData.formatX=new DecimalFormat("#");
		flatChartXYData.formatY=new DecimalFormat("#");
		flatChartXYData.integerUnitsX=true;
		flatChartXYData.integerUnitsY=true;
		flatChartXYData.formatLabelX=new DecimalFormat("#");
		flatChartXYData.formatLabelY=new DecimalFormat("#");
		flatChartXYData.orientation=PlotOrientation.VERTICAL;
		flatChartXYData.locationX=AxisLocation.BOTTOM_OR_LEFT;
		flatChartXYData.locationY=AxisLocation.TOP_OR_LEFT;
		flatChartXYData.type=3;
		return flatChartXYData;
	}

	/**
	 * Settings for the classification grids: X shows timestamps as full dates, Z runs from 0 to
	 * maximumZ, and blockWidth is the X width of each block. Unlike the two XY helpers, it uses
	 * the titles as given, without calling Shared.getMessage.
	 */
	private FlatChartXYZData getFlatChartXYZData(int maximumZ, double intervalX, String title, String titleX, String titleY, String titleZ) {
		FlatChartXYZData flatChartXYZData=new FlatChartXYZData();
		flatChartXYZData.title=title;
		flatChartXYZData.titleX=titleX;
		flatChartXYZData.titleY=titleY;
		flatChartXYZData.titleZ=titleZ;
		flatChartXYZData.showAxleX=true;
		flatChartXYZData.showAxleY=true;
		flatChartXYZData.showTitle=false;
		flatChartXYZData.showTitleX=false;
		flatChartXYZData.showTitleY=true;
		flatChartXYZData.showTitleZ=true;
		flatChartXYZData.maximumRange=0;
		flatChartXYZData.integerUnitsX=true;
		flatChartXYZData.integerUnitsY=true;
		flatChartXYZData.formatX=new SimpleDateFormat("dd/MM/yyyy HH:mm");
		flatChartXYZData.formatY=new DecimalFormat("###,###,####");
		flatChartXYZData.formatLabelX=new SimpleDateFormat("dd/MM/yyyy HH:mm");
		flatChartXYZData.formatLabelY=new DecimalFormat("###,###,####");
		flatChartXYZData.formatLabelZ=new DecimalFormat("###,###,####");
		flatChartXYZData.orientation=PlotOrientation.VERTICAL;
		flatChartXYZData.minimumZ=0;
		flatChartXYZData.maximumZ=maximumZ;
		flatChartXYZData.blockWidth=intervalX;
		flatChartXYZData.type=1;
		return flatChartXYZData;
	}

	/**
	 * Wraps the index with modulo, so any non-negative index is valid. With 24 pairs, index 25
	 * gives the second pair. A negative index gives a negative remainder and throws.
	 */
	private Colors getColors(int index) {
		return(colors.get(index%colors.size()));
	}

	/**
	 * Pair of colours given to each series as its two colour arguments, in this order.
	 */
	private class Colors {

		private Color color1=null;
		private Color color2=null;

		public Colors(Color color1, Color color2) {
			this.color1=color1;		
			this.color2=color2;		
		}

	}

}
