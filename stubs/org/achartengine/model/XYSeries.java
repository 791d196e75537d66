// Stand-in for achartengine's XYSeries: a titled list of (x, y) points.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class XYSeries implements Serializable {
	String mTitle;
	ArrayList<double[]> mPoints = new ArrayList<double[]>();
	ArrayList<String> mLabels = new ArrayList<String>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public void add(double x, double y) {
		mPoints.add(new double[] { x, y });
	}

	public String getTitle() {
		return mTitle;
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int i) {
		return mPoints.get(i)[0];
	}

	public double getY(int i) {
		return mPoints.get(i)[1];
	}

	/** The category of point i when the series came from a CategorySeries, else null. */
	public String getLabel(int i) {
		return mLabels.isEmpty() ? null : mLabels.get(i);
	}
}
