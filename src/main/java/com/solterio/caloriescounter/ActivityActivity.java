/*
 * Lists the user's logged activities for the date held in HistoryDate and opens AddNewActivity to
 * add or open one. GetUserActivities fetches the day's entries as JSON from the calories service
 * with the stored user ID, parses them into UserActivity objects, hands the list to AppManager and
 * shows their names. A tap on a name opens the editor with that entry's list position. The arrow
 * buttons move the HistoryDate date and fetch again, and a date picker dialog writes a chosen date
 * into the same text field.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import manager.AppManager;
import manager.HistoryDate;

import models.UserActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityActivity extends Activity {
	/**
	 * Replaced by each GetUserActivities run in onPreExecute, filled in doInBackground, then
	 * shared through AppManager in onPostExecute.
	 */
	ArrayList<UserActivity> activities;
	UserActivity activity;
	private ListView listview;
	/**
	 * Holds the logged-in user's ID under key "ID"; 0 is sent when the key is missing.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	ProgressDialog progressDialog;
	AppManager appManager;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initUI();

	}

	/**
	 * The fetch starts before listview is looked up; this works because onPostExecute is posted to
	 * the UI thread and cannot run until initUI has returned, by which time listview is set.
	 */
	private void initUI() {
		setContentView(R.layout.activity_activity);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		appManager = AppManager.getInstance();
		new GetUserActivities().execute();
		listview = (ListView) findViewById(R.id.activityviewlist);

		TextView iv = (TextView) findViewById(R.id.titleimage);
		// Entry 4 of menulist is the title; the shared header's save button is hidden here.
		iv.setText(getResources().getStringArray(R.array.menulist)[4]);
		Button btnSave = (Button) findViewById(R.id.savebutton);
		btnSave.setVisibility(View.GONE);

		final Button addActivityButton = (Button) findViewById(R.id.addActivityButton);
		addActivityButton.setBackgroundResource(R.drawable.addactivitybar);
		// Swaps the bar background on press and release only; returning false lets the touch go on
		// to the button's normal handling.
		addActivityButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					addActivityButton
							.setBackgroundResource(R.drawable.addactivitybarhover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					addActivityButton
							.setBackgroundResource(R.drawable.addactivitybar);
				}
				return false;
			}
		});
		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 40 dp in pixels, e.g. 80 px at density 2.0, is the width passed to the slide-out
				// menu.
				int width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());
				SlideoutActivity.prepare(ActivityActivity.this,
						R.id.tabBar, width);
				startActivity(new Intent(ActivityActivity.this, MenuActivity.class));
				overridePendingTransition(0, 0);

			}
		});

		// The picker starts on today's date, while the text field shows HistoryDate's current
		// value.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		final TextView dta = (TextView) findViewById(R.id.editText1);
		dta.setText(HistoryDate.getInstance().getCurrent());
		Button increment = (Button) findViewById(R.id.rightArrActivity);
		// Each arrow tap moves HistoryDate, shows its new value and starts a fresh fetch;
		// onPreExecute dismisses any dialog left by the previous run.
		increment.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				HistoryDate.getInstance().incrementDate();
				dta.setText(HistoryDate.getInstance().getCurrent());
				new GetUserActivities().execute();
			}

		});
		Button decrement = (Button) findViewById(R.id.leftArrActivity);
		decrement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryDate.getInstance().decrementDate();
				dta.setText(HistoryDate.getInstance().getCurrent());
				new GetUserActivities().execute();
			}
		});

	}

	/**
	 * The item click below passes true together with a position; here false is passed with no
	 * position.
	 */
	public void AddNewactivity(View view) {
		Intent intent = new Intent(this, AddNewActivity.class);
		intent.putExtra("isActivity", false);
		startActivity(intent);
	}

	// variables defined for datepicker

	int mYear;
	int mMonth;
	int mDay;

	// for datepicker

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// DatePicker months count from 0, so one is added for display: day 5 of month index 2
			// shows as "5/3/" followed by the year.
			mYear = year;
			mDay = dayOfMonth;
			mMonth = monthOfYear + 1;
			String dateStr = mDay + "/" + mMonth + "/" + mYear;
			TextView tv = (TextView) findViewById(R.id.editText1);
			tv.setText(dateStr);

		}
	};
	/**
	 * Passed through showDialog to onCreateDialog, which returns null for any other id.
	 */
	static final int DATE_DIALOG_ID = 1;

	public void showDateDlg(View view) {
		showDialog(DATE_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	private class GetUserActivities extends AsyncTask<Void, Void, Void> {
		/**
		 * Requests GetAllActivityDetails with the language ID, the stored user ID and AppManager's
		 * current date, and returns the body joined without line breaks, since readLine strips
		 * them. A status other than 200 leaves the builder empty, and an exception leaves it empty
		 * or partly filled. An empty string then fails JSON parsing in doInBackground.
		 */
		public String getActivities() {
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://"
					+ Common.ServerIP
					+ "/CaloriesCounterService.svc/sCaloriesCounter/GetAllActivityDetails?LanguageID="
					+ Common.getLangID()
					+ "&UserID="
					+ pref.getInt("ID", 0)
					+ "&Date="
					+ appManager.getCurrentDate()
			);

			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int status = statusLine.getStatusCode();
				if (status == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					content.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached on success and after either caught exception, so the connection manager is
			// shut down on those paths.
			client.getConnectionManager().shutdown();

			return builder.toString();
		}

		@Override
		protected void onPreExecute() {
			// A fresh list per run, so entries from the previous date are not kept; a dialog still
			// shown by an earlier run is dismissed before a new one opens.
			activities = new ArrayList<UserActivity>();
			if (progressDialog != null)
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			progressDialog = ProgressDialog.show(ActivityActivity.this, "", ""
					+ getResources().getString(R.string.Loading) + "");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The item click reads this shared list, and names is built from it in the same order,
			// so adapter positions match its indexes.
			appManager.setUserActivities(activities);
			if (!activities.isEmpty()) {
				UserActivity uActivity;
				ArrayList<String> names = new ArrayList<String>();
				for (int x = 0; x < activities.size(); x++) {
					uActivity = activities.get(x);
					names.add(uActivity.getNameActivity());
				}

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						ActivityActivity.this,
						android.R.layout.simple_list_item_1,
						names);
				listview.setAdapter(arrayAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						UserActivity userActivity = appManager.getUserActivities().get(position);
						Log.e("User Activity", "" + userActivity);
						Intent intent = new Intent(
								ActivityActivity.this,
								AddNewActivity.class);
						intent.putExtra("isActivity", true);
						// The list position, not the entry's server ID, is sent as "ID".
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				});
			} else {
				// With no entries the adapter is removed so the previous date's names disappear.
				listview.setAdapter(null);
			}
			progressDialog.dismiss();
			super.onPostExecute(result);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String content = getActivities();

				// A JSONException, e.g. from an empty response, is logged, and entries parsed
				// before the failing element stay in the list.
				JSONArray activitiesArr = new JSONArray(content);
				for (int i = 0; i < activitiesArr.length(); i++) {
					JSONObject jObject = activitiesArr.getJSONObject(i);
					activity = new UserActivity();
					activity.setActivityId(jObject.getInt("ActivityID"));
					activity.setCalories(jObject.getDouble("Calories"));
					activity.setDate(jObject.getString("Date"));
					activity.setDur(jObject.getInt("Duration"));
					activity.setId(jObject.getInt("ID"));
					activity.setNameActivity(jObject.getString("Name"));
					activities.add(activity);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Back starts the summary screen and does not finish this activity here.
	 */
	public void onBackPressed() {
		Intent intent = new Intent().setClass(this, SummaryActivity.class);
		startActivity(intent);
	}

	private class MyAdapter extends ArrayAdapter<UserActivity> {

		ArrayList<UserActivity> activitiesList;

		/**
		 * objects is cast to ArrayList, so a caller must pass an ArrayList or the constructor
		 * throws ClassCastException.
		 */
		public MyAdapter(final Context context, int resource, int textViewresourceId,
				List<UserActivity> objects) {

			super(context, resource, textViewresourceId, objects);

			activitiesList = (ArrayList<UserActivity>) objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and filled with the entry's name and its calorie
			// value as text.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.activity_list_item, parent,
					false);

			TextView tv = (TextView) row.findViewById(R.id.activityname);
			tv.setText(activitiesList.get(position).getNameActivity());

			tv = (TextView) row.findViewById(R.id.caloryno);
			tv.setText(activitiesList.get(position).getCalories() + "");

			return row;

		}

	}
}
