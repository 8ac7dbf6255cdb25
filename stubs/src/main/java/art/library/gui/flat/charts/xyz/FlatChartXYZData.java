// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.charts.xyz;

import java.text.Format;

import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYZDataset;

/**
 * Settings and data of a block chart: X and Y place a block of blockWidth by 1, Z gives its colour
 * on a scale from minimumZ to maximumZ.
 */
public class FlatChartXYZData
{
	public String title = "";
	public String titleX = "";
	public String titleY = "";
	public String titleZ = "";
	public boolean showTitle = true;
	public boolean showTitleX = true;
	public boolean showTitleY = true;
	public boolean showTitleZ = true;
	public boolean showAxleX = true;
	public boolean showAxleY = true;
	public boolean integerUnitsX = false;
	public boolean integerUnitsY = false;
	public double maximumRange = 0;
	public double minimumZ = 0;
	public double maximumZ = 1;
	public double blockWidth = 1;
	public Format formatX = null;
	public Format formatY = null;
	public Format formatLabelX = null;
	public Format formatLabelY = null;
	public Format formatLabelZ = null;
	public PlotOrientation orientation = PlotOrientation.VERTICAL;
	public int type = 0;

	XYZDataset dataset = null;

	public FlatChartXYZData()
	{
	}

	public void setDataset(XYZDataset dataset)
	{
		this.dataset = dataset;
	}
}
