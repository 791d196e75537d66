// Stand-in for achartengine's TimeSeries: x is the date in milliseconds.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {
	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date date, double y) {
		add(date.getTime(), y);
	}
}
