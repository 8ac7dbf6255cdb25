// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.charts.xyz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.PaintScale;
import org.jfree.chart.renderer.xy.XYBlockRenderer;
import org.jfree.chart.title.PaintScaleLegend;
import org.jfree.chart.ui.RectangleEdge;

/**
 * Block (heat-map) chart: one block per X, Y point, coloured from white (minimumZ) to dark blue
 * (maximumZ), with the colour scale beside it.
 */
public class FlatChartXYZ extends JPanel
{
	public FlatChartXYZ(FlatChartXYZData data)
	{
		ValueAxis axisX = axis(data.formatX, data.showTitleX ? data.titleX : null, data.integerUnitsX);
		axisX.setVisible(data.showAxleX);
		ValueAxis axisY = axis(data.formatY, data.showTitleY ? data.titleY : null, data.integerUnitsY);
		axisY.setVisible(data.showAxleY);

		final double lower = data.minimumZ;
		final double upper = (data.maximumZ > data.minimumZ) ? data.maximumZ : data.minimumZ + 1;
		PaintScale scale = new PaintScale()
		{
			public double getLowerBound() { return lower; }

			public double getUpperBound() { return upper; }

			public Paint getPaint(double value)
			{
				double f = Math.max(0, Math.min(1, (value - lower) / (upper - lower)));
				return new Color((int) (255 - 225 * f), (int) (255 - 175 * f), (int) (255 - 95 * f));
			}
		};

		XYBlockRenderer renderer = new XYBlockRenderer();
		renderer.setBlockWidth(data.blockWidth);
		renderer.setBlockHeight(1.0);
		renderer.setPaintScale(scale);

		XYPlot plot = new XYPlot(data.dataset, axisX, axisY, renderer);
		plot.setOrientation(data.orientation);
		plot.setBackgroundPaint(Color.white);

		JFreeChart chart = new JFreeChart(data.showTitle ? data.title : null, new Font(Font.DIALOG, Font.BOLD, 13), plot, false);
		chart.setBackgroundPaint(Color.white);
		NumberAxis axisZ = new NumberAxis(data.showTitleZ ? data.titleZ : null);
		axisZ.setRange(lower, upper);
		if (data.formatLabelZ instanceof NumberFormat) axisZ.setNumberFormatOverride((NumberFormat) data.formatLabelZ);
		PaintScaleLegend legend = new PaintScaleLegend(scale, axisZ);
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setMargin(4, 4, 4, 4);
		chart.addSubtitle(legend);

		setLayout(new BorderLayout());
		add(new ChartPanel(chart), BorderLayout.CENTER);
	}

	private static ValueAxis axis(java.text.Format format, String title, boolean integerUnits)
	{
		if (format instanceof DateFormat)
		{
			DateAxis axis = new DateAxis(title);
			axis.setDateFormatOverride((DateFormat) format);
			return axis;
		}
		NumberAxis axis = new NumberAxis(title);
		axis.setAutoRangeIncludesZero(false);
		if (format instanceof NumberFormat) axis.setNumberFormatOverride((NumberFormat) format);
		if (integerUnits) axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		return axis;
	}
}
