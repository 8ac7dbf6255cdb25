// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.charts.xy;

import java.awt.Color;
import java.text.DecimalFormat;

import org.jfree.data.xy.XYSeries;

/**
 * One series of points: its name, line colour, second colour (for its shapes' outline), value
 * format and line width.
 */
public class FlatChartXYDataSerie
{
	XYSeries serie = null;
	Color color1 = null;
	Color color2 = null;
	DecimalFormat format = null;
	float stroke = 1.0f;
	boolean visible = true;

	public FlatChartXYDataSerie(String name, Color color1, Color color2, DecimalFormat format, float stroke, boolean visible, FlatChartXYData data)
	{
		this.serie = new XYSeries((name == null) ? "" : name, false, true);
		this.color1 = color1;
		this.color2 = color2;
		this.format = format;
		this.stroke = stroke;
		this.visible = visible;
	}

	public void add(double x, double y)
	{
		serie.add(x, y);
	}
}
