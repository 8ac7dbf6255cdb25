// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.charts.xy;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.plot.PlotOrientation;

/**
 * Settings and series of one chart (or of one layer of an overlay). type 3 draws points only (one
 * value against another); other types draw lines. A date format on X makes a time axis.
 */
public class FlatChartXYData
{
	public String title = "";
	public String titleX = "";
	public String titleY = "";
	public boolean showTitleX = true;
	public boolean showTitleY = true;
	public boolean showAxleX = true;
	public boolean showAxleY = true;
	public boolean integerUnitsX = false;
	public boolean integerUnitsY = false;
	public boolean autoRangeY = true;
	public double rangeY1 = 0;
	public double rangeY2 = 0;
	public double maximumRange = 0;
	public double visibleRange = 0;
	public Format formatX = null;
	public Format formatY = null;
	public Format formatLabelX = null;
	public Format formatLabelY = null;
	public PlotOrientation orientation = PlotOrientation.VERTICAL;
	public AxisLocation locationX = AxisLocation.BOTTOM_OR_LEFT;
	public AxisLocation locationY = AxisLocation.TOP_OR_LEFT;
	public int type = 0;

	List<FlatChartXYDataSerie> series = new ArrayList<FlatChartXYDataSerie>();

	public FlatChartXYData()
	{
	}

	public void addSerie(FlatChartXYDataSerie serie)
	{
		series.add(serie);
	}
}
