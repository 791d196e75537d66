/*
 * Builds a list row for each SMS entry. Each row shows the provider name, and its logo view and
 * URL go to ImageTask, which sets the bitmap on the UI thread once the download ends.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solterio.caloriescounter.R;

import java.util.ArrayList;

import models.SMS;

/**
 * One row per SMS service: its name and its logo, downloaded in the background.
 */
public class SMSAdapter extends ArrayAdapter<SMS> {
	int resource;

	public SMSAdapter(Context context, int resource, ArrayList<SMS> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a row handed to ImageTask never shows another position's
		// logo.
		View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		SMS sms = getItem(position);
		((TextView) row.findViewById(R.id.ProviderName)).setText(sms.Name);
		ImageTask.load((ImageView) row.findViewById(R.id.imgProvider), sms.Logo);
		return row;
	}
}
