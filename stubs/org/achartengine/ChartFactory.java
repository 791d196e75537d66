// Stand-in for achartengine's ChartFactory: intents for the text-only GraphicalActivity.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	static Intent intent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String kind) {
		Intent i = new Intent(context, GraphicalActivity.class);
		i.putExtra("dataset", dataset);
		i.putExtra("renderer", renderer);
		i.putExtra("chart", kind);
		return i;
	}

	public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		// Ignores format and skips achartengine's check that dataset and renderer are non-null
		// with equal series counts.
		return intent(context, dataset, renderer, "time");
	}

	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return intent(context, dataset, renderer, "bar");
	}
}
