// Stand-in for achartengine's XYMultipleSeriesRenderer: keeps the series renderers and the chart title; other settings are ignored.
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps renderers and title only; other setters drop their values, unlike achartengine, which
 * stores them.
 */
public class XYMultipleSeriesRenderer implements Serializable {
	ArrayList<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	String mChartTitle = "";

	public void addSeriesRenderer(SimpleSeriesRenderer r) {
		mRenderers.add(r);
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setPointSize(float size) {
	}

	public void setAxesColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setMargins(int[] margins) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}
}
