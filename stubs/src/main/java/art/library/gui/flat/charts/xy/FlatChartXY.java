// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat.charts.xy;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Chart of one or more FlatChartXYData over one X axis: the first owns the X axis and the left Y
 * axis, each further one adds its own Y axis on the right.
 */
public class FlatChartXY extends JPanel
{
	public FlatChartXY(FlatChartXYData data, boolean tooltips)
	{
		this(new FlatChartXYData[] { data }, tooltips);
	}

	public FlatChartXY(FlatChartXYData[] datas, boolean tooltips)
	{
		FlatChartXYData first = datas[0];
		XYPlot plot = new XYPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setOrientation(first.orientation);

		ValueAxis axisX = axis(first.formatX, first.showTitleX ? first.titleX : null, first.integerUnitsX);
		axisX.setVisible(first.showAxleX);
		plot.setDomainAxis(axisX);
		plot.setDomainAxisLocation(first.locationX);

		int series = 0;
		for (int i = 0; i < datas.length; i++)
		{
			FlatChartXYData data = datas[i];
			XYSeriesCollection dataset = new XYSeriesCollection();
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(data.type != 3, data.type == 3);
			for (FlatChartXYDataSerie serie : data.series)
			{
				int index = dataset.getSeriesCount();
				dataset.addSeries(serie.serie);
				renderer.setSeriesPaint(index, serie.color1);
				renderer.setSeriesStroke(index, new BasicStroke(serie.stroke));
				renderer.setSeriesOutlinePaint(index, serie.color2);
				renderer.setSeriesVisible(index, serie.visible);
				series++;
			}
			if (tooltips) renderer.setDefaultToolTipGenerator(toolTips(data));

			ValueAxis axisY = axis(data.formatY, data.showTitleY ? data.titleY : null, data.integerUnitsY);
			axisY.setVisible(data.showAxleY);
			if (!data.autoRangeY && data.rangeY2 > data.rangeY1) axisY.setRange(data.rangeY1, data.rangeY2);

			plot.setDataset(i, dataset);
			plot.setRenderer(i, renderer);
			plot.setRangeAxis(i, axisY);
			plot.setRangeAxisLocation(i, (i == 0) ? data.locationY : data.locationY.getOpposite());
			plot.mapDatasetToRangeAxis(i, i);
		}

		JFreeChart chart = new JFreeChart(first.title, new Font(Font.DIALOG, Font.BOLD, 13), plot, series > 1);
		chart.setBackgroundPaint(Color.white);
		setLayout(new BorderLayout());
		add(new ChartPanel(chart), BorderLayout.CENTER);
	}

	/**
	 * A date format gives a time axis (values in epoch milliseconds), anything else a number axis.
	 */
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

	private static XYToolTipGenerator toolTips(FlatChartXYData data)
	{
		String format = "{0}: {1}, {2}";
		NumberFormat numberY = (data.formatLabelY instanceof NumberFormat) ? (NumberFormat) data.formatLabelY : NumberFormat.getInstance();
		if (data.formatLabelX instanceof DateFormat) return new StandardXYToolTipGenerator(format, (DateFormat) data.formatLabelX, numberY);
		NumberFormat numberX = (data.formatLabelX instanceof NumberFormat) ? (NumberFormat) data.formatLabelX : NumberFormat.getInstance();
		return new StandardXYToolTipGenerator(format, numberX, numberY);
	}
}
