// Stand-in for achartengine's CategorySeries: named values that become x = 1..n points labelled by their category.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategorySeries implements Serializable {
	String mTitle;
	ArrayList<Double> mValues = new ArrayList<Double>();
	ArrayList<String> mCategories = new ArrayList<String>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public void add(String category, double value) {
		mValues.add(value);
		mCategories.add(category);
	}

	public XYSeries toXYSeries() {
		XYSeries s = new XYSeries(mTitle);
		for (int i = 0; i < mValues.size(); i++)
			s.add(i + 1, mValues.get(i));
		s.mLabels.addAll(mCategories);
		return s;
	}
}
