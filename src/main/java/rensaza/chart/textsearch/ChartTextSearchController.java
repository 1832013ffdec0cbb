/*
 * Links a chart scroll pane to a text search popup. initTextSearch draws the chart once into
 * graphics carrying a new ChartStringCache and opens a DialogTextSearch over that cache. The
 * dialog sends chosen matches back through resultHighlighter, which marks the match on the chart
 * and centres the view on it.
 */
package rensaza.chart.textsearch;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.util.function.Consumer;

import jsbchart.core.Chart;
import jsbchart.core.ChartStringCache;
import jsbchart.graphics.SBGraphics;

import rensaza.chart.component.JScrollPaneChartBase;

public class ChartTextSearchController
{
	private final Window dialogParent;
	private JScrollPaneChartBase chartPanel;
	
	public ChartTextSearchController(Window owner)
	{
		this.dialogParent = owner;
	}
		
	/**
	 * Reads chartPanel at call time, so it acts on the most recent panel passed to initTextSearch;
	 * a null entry just clears the highlight.
	 */
	private final Consumer<ChartStringCache.StringCacheEntry> resultHighlighter = new Consumer<ChartStringCache.StringCacheEntry>()
	{
		@Override
		public void accept(ChartStringCache.StringCacheEntry result)
		{
			Chart chart = chartPanel.getChart();
			if (result == null)
			{
				chart.setTextHighlightPoint(null);	
				return;
			}
			
			Point2D.Float point = result.p();
			chart.setTextHighlightPoint(point);
			Point chartPoint = chartPanel.getPosition(point);
			chartPanel.centreViewOnPoint(chartPoint.x, chartPoint.y);
			chartPanel.repaint();
		}
	};
	
	public void initTextSearch(JScrollPaneChartBase chartPanel)
	{
		// Stored before the null check, so a null panel also clears the previous one.
		this.chartPanel = chartPanel; // note component change
		
		if (chartPanel == null)
			return;
		
		Chart chart = chartPanel.getChart();
		ChartStringCache stringCache = new ChartStringCache();
		DialogTextSearch dialog = new DialogTextSearch(dialogParent, stringCache, resultHighlighter);
		SBGraphics g = new SBGraphics((Graphics2D)dialog.getGraphics(), null, false, false);
		// The cache is attached before chart.draw so the drawing pass can fill it; the dialog
		// searches only this cache.
		g.setStringCache(stringCache);
		chart.draw(g, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
				
		dialog.setLocationRelativeTo(dialogParent);
		Point location = dialog.getLocation();
		// Lifts the dialog by a third of the owner's height from the centred position.
		dialog.setLocation(location.x, location.y - dialogParent.getSize().height / 3);
		dialog.setVisible(true);
	}
	
}
