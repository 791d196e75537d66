/*
 * Lets the user create a custom activity or, when started with isEdit, change one whose name,
 * calories and id come in the intent extras. The save button checks that both fields are filled
 * and builds a service query. Save shows a progress dialog, sends the query off the UI thread,
 * then reopens AddNewActivity flagged for custom activities and closes this screen. Back does the
 * same without saving.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Utilities;

public class AddCustomActivity extends Activity {
	SharedPreferences pref;
	ProgressDialog progressDialog;
	EditText name, cal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addcustomactivity);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.titleimage)).setText(R.string.addactivity);
		name = (EditText) findViewById(R.id.actName);
		cal = (EditText) findViewById(R.id.actCal);
		final boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			name.setText(getIntent().getStringExtra("activityName"));
			// Prefixing "" turns the int into text; a missing extra shows 0.
			cal.setText("" + getIntent().getIntExtra("activityCal", 0));
		}
		findViewById(R.id.savebutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String n = name.getText().toString().trim(), c = cal.getText().toString().trim();
				if (n.length() == 0 || c.length() == 0)
					Toast.makeText(AddCustomActivity.this, R.string.ValidationError, Toast.LENGTH_LONG).show();
				else
					new Save((isEdit ? "EditCustomActivity?ActivityID=" + getIntent().getIntExtra("activityID", 0)
							: "AddCustomActivity?UserID=" + pref.getInt("ID", 0))
							+ "&Name=" + Uri.encode(n) + "&Calories=" + c).execute();
			}
		});

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 40 dp converted to pixels for this screen's density (80 px at density 2.0)
				// before prepare takes it.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
						getResources().getDisplayMetrics());
				SlideoutActivity.prepare(AddCustomActivity.this, R.id.tabBar, width);
				startActivity(new Intent(AddCustomActivity.this, MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
	}

	void openActivities() {
		Intent intent = new Intent(this, AddNewActivity.class);
		intent.putExtra("isCustomActivity", true);
		intent.putExtra("isActivity", false);
		startActivity(intent);
	}

	private class Save extends AsyncTask<Void, Void, Void> {
		String call;

		Save(String call) {
			this.call = call;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(AddCustomActivity.this, "", getString(R.string.Loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			Utilities.callService(call);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The service answer is not read: once the call returns, the dialog closes, the
			// activity list reopens and this screen finishes.
			progressDialog.dismiss();
			openActivities();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Opens the activity list before the default back handling finishes this screen.
		openActivities();
		super.onBackPressed();
	}
}
