// Stand-in for achartengine's GraphicalActivity: lists the chart title and each series' values (x or category: y) as text.
package org.achartengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GraphicalActivity extends Activity {
	LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra("dataset");
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra("renderer");
		boolean time = "time".equals(getIntent().getStringExtra("chart"));
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setPadding(16, 16, 16, 16);
		scroll.addView(mLayout);
		addText(renderer.getChartTitle(), 24);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			addText(series.getTitle(), 20);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < series.getItemCount(); i++) {
				if (i > 0)
					sb.append('\n');
				double x = series.getX(i);
				String label = series.getLabel(i);
				sb.append(label != null ? label : time ? df.format(new Date((long) x)) : num(x)).append(": ").append(num(series.getY(i)));
			}
			addText(sb.toString(), 16);
		}
		// Shows text only; achartengine's GraphicalActivity instead draws the serialized chart in
		// a GraphicalView and takes its window title from the intent.
		setContentView(scroll);
	}

	void addText(String text, int size) {
		TextView t = new TextView(this);
		t.setText(text);
		t.setTextSize(size);
		t.setTextColor(Color.DKGRAY);
		mLayout.addView(t);
	}

	static String num(double v) {
		return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
	}
}
