/*
 * Shows one day's nutrition summary. On create it applies the saved language, loads the stored
 * user and goal JSON, and wires the chart button, the date arrows and the slide-out menu. Each
 * fetch runs GetSummary. It requests the summary for the stored user ID and the AppManager date on
 * a background thread and stores the parsed reply in the jsonObject field. On the UI thread it
 * then fills the totals, the goal progress bar and the water image. The arrows move the shared
 * HistoryDate and fetch again. Without a network an alert closes the activity, and back goes to
 * the home screen.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;
import helpers.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import manager.AppManager;
import manager.HistoryDate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryActivity extends Activity {
	AppManager appManager;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	JSONObject jsonObject;

	/**
	 * Indexed by the number of water cups, 0 to 10. Indexes 0 and 1 share the same image, giving
	 * 11 entries.
	 */
	int[] ids = { R.drawable.w1, R.drawable.w1, R.drawable.w2, R.drawable.w3,
			R.drawable.w4, R.drawable.w5, R.drawable.w6, R.drawable.w7,
			R.drawable.w8, R.drawable.w9, R.drawable.w10 };
	ProgressBar progress;
	TextView daygoalvl, consumed, fatval, protenval, proView, carbView, wat;
	ProgressDialog progressDialog;
	JSONObject user;
	JSONObject goal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		String langPref = pref
				.getString("languagePref", "en");
		// The language is applied before setContentView, so the layout is inflated with it.
		Common.setLocaleAndRefresh(langPref, this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_summary);
		appManager = AppManager.getInstance();
		// Writes every stored preference key and value to the debug log.
		Map<String, ?> keys = pref.getAll();
		for (Map.Entry<String, ?> entry : keys.entrySet())
			Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
		try {

			// user and goal stay null unless both keys are present. A parse failure leaves them
			// unchanged.
			if (pref.contains("user") && pref.contains("goal")) {

				user = new JSONObject(pref.getString("user", ""));
				goal =  new JSONObject(pref
						.getString("goal", ""));
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView iv = (TextView) findViewById(R.id.titleimage);
		// The title is the menu list entry at index 6.
		iv.setText(getResources().getStringArray(R.array.menulist)[6]);
		final Button save = (Button) findViewById(R.id.savebutton);
		save.setBackgroundResource(R.drawable.graph);
		save.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the button image on press and release. Returning false lets the click
				// listener still receive the event.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					save.setBackgroundResource(R.drawable.graphhover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					save.setBackgroundResource(R.drawable.graph);
				return false;
			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChart(v);

			}
		});
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		final TextView tvDate = (TextView) findViewById(R.id.editText1);
		
		// The date label starts from the shared HistoryDate, so it keeps the day chosen on an
		// earlier visit.
		tvDate.setText(HistoryDate.getInstance().getCurrent());
		daygoalvl = (TextView) findViewById(R.id.daygoalval);
		consumed = (TextView) findViewById(R.id.consumedval);
		fatval = (TextView) findViewById(R.id.fatsvalue);
		protenval = (TextView) findViewById(R.id.protensvalue);
		carbView = (TextView) findViewById(R.id.carbsvalue);
		wat = (TextView) findViewById(R.id.waterImg);

		if (Utilities.isNetworkAvailable(this)) {
			new GetSummary().execute();

			/*---------------- GO TO NEXT DATE -----------------*/

			Button increment = (Button) findViewById(R.id.rightSummary);
			increment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Moves the shared date forward a day, updates the label, then starts a new
					// GetSummary.
					HistoryDate.getInstance().incrementDate();
					tvDate.setText(HistoryDate.getInstance().getCurrent());
					new GetSummary().execute();

				}
			});

			// proView is assigned only in this branch, which is also the only branch that starts
			// GetSummary.
			proView = (TextView) findViewById(R.id.progressView);

			/*---------------- GO TO PREVIOUS DATE -----------------*/

			Button decrement = (Button) findViewById(R.id.leftArrSummary);
			decrement.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					HistoryDate.getInstance().decrementDate();
					tvDate.setText(HistoryDate.getInstance().getCurrent());
					new GetSummary().execute();

				}
			});
			ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
			btnSlider.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Converts 40 dp to pixels for the screen density. At density 2.0 that is 80
					// px. The value is passed to SlideoutActivity.prepare before MenuActivity
					// starts with no transition animation.
					int padding_in_dp = 40;
					int padding_in_px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, padding_in_dp,
							getResources().getDisplayMetrics());
					SlideoutActivity.prepare(SummaryActivity.this,
							R.id.summaryContainer, padding_in_px);
					startActivity(new Intent(SummaryActivity.this,
							MenuActivity.class));
					overridePendingTransition(0, 0);

				}
			});
		} else {
			final AlertDialog alert = new AlertDialog.Builder(this).create();

			alert.setTitle(getResources().getString(R.string.networkerrortitle)
					+ "");
			alert.setMessage(getResources().getString(R.string.networkerror)
					+ "");
			alert.setIcon(android.R.drawable.ic_dialog_alert);

			alert.setButton(
					getResources().getString(R.string.ok) + "",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
							SummaryActivity.this.finish();
						}
					});
			alert.show();
		}

	}

	/**
	 * Builds the share caption from the current text of the consumed and goal views. Before a
	 * fetch finishes, those hold whatever the layout set.
	 */
	public void shareOnFB(View v) {
		Utilities.ShareOnFacebook(
				SummaryActivity.this,
				SummaryActivity.this.getApplicationContext(),
				getString(R.string.iBurned) + " "
						+ consumed.getText().toString() + " "
						+ getString(R.string.FbShareCaptionSummary) + " "
						+ daygoalvl.getText().toString());

	}

	private class GetSummary extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The arrows can start fetches back to back, so any dialog left from an earlier fetch
			// is dismissed before a new one is shown.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(SummaryActivity.this, "",
					getResources().getString(R.string.Loading));
			super.onPreExecute();
		}

		public String getJSON() {

			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			int id = -1;
			try {
				// A missing ID reads as 0. id is -1 only if reading the preference throws.
				id = pref.getInt("ID", 0);
			} catch (Exception ex) {

				ex.printStackTrace();
			}

			HttpGet httpGet = null;
			try {
				// A non-200 status skips the body, so the method then returns an empty string, as
				// it does after any caught exception.
				httpGet = new HttpGet("http://"+ Common.ServerIP +"/CaloriesCounterService.svc/sCaloriesCounter/GetSummaryHistory?UserID="+id+"&Date="+appManager.getCurrentDate());
				
				
			
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// getJSON runs on the background thread, so the toast is posted to the UI thread.
				// IOExceptions are only logged.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								SummaryActivity.this,
								SummaryActivity.this.getResources().getString(
										R.string.networkerror), Toast.LENGTH_LONG)
								.show();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A new client is created per call, and its connection manager is shut down after each
			// request.
			client.getConnectionManager().shutdown();

			return builder.toString();
		}

		@Override
		protected void onPostExecute(Void result) {

			// A null jsonObject means doInBackground failed to parse the reply, which includes an
			// empty body.
			if (jsonObject == null) {
				Toast.makeText(SummaryActivity.this, getResources().getString(
						R.string.networkerror), Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				return;
			}
			try {
				protenval.setText(""
						+ jsonObject.getInt("TotalProtiens"));
				carbView.setText(""
						+ jsonObject.getInt("TotalCarbohydrates"));

				consumed.setText(jsonObject.getInt("TotalCalories") + "");
				// The daily goal is the target plus the calories burned by activity. For example,
				// 2000 + 300 = 2300.
				daygoalvl
						.setText(""
								+ (jsonObject.getInt("TargetCalories") + jsonObject
										.getInt("TotalActivityCalories")));
				fatval.setText(jsonObject.getInt("TotalFat") + "");
				// With both values zero the percentage is fixed at 0 instead of dividing by zero.
				if (jsonObject.getInt("TotalActivityCalories") == 0
						&& jsonObject.getInt("TargetCalories") == 0) {
					progress.setProgress(0);
					proView.setText("" + 0 + "%");

				} else {
					// Integer division. For example, 1150 * 100 / 2300 = 50. Eating past the goal
					// gives more than 100, which the progress bar clamps to its maximum.
					int percent = (jsonObject.getInt("TotalCalories") * 100)
							/ (jsonObject.getInt("TotalActivityCalories") + jsonObject
									.getInt("TargetCalories"));
					progress.setProgress(percent);
					proView.setText("" + percent + "%");
				}
				int waterCups = jsonObject.getInt("TotalWater");
				// Only counts from 0 to 10 update the water view. For example, 4 cups shows ids[4]
				// and 4 * 250 = 1000 followed by the ml string.
				if (waterCups <= 10) {
					wat.setBackgroundResource(ids[waterCups]);
					wat.setText(waterCups * 250
							+ getResources().getString(R.string.ml));
				}

			} catch (JSONException e) {
				// A missing key stops filling the remaining views, but the dialog is still
				// dismissed below.
				e.printStackTrace();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The reply is parsed on the background thread and kept in the shared field that
				// onPostExecute reads.
				jsonObject = new JSONObject(getJSON());
				Log.d("Returned Type", jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}

			return null;
		}

	}

	public void openfood(View v) {
		Intent intent = new Intent(this, FoodActivity.class);
		startActivity(intent);
	}

	public void openactivity(View v) {
		Intent intent = new Intent(this, ActivityActivity.class);
		startActivity(intent);
	}

	public void openChart(View v) {
		Intent intent = new Intent(this, ChartActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back opens the device home screen in a new task instead of returning to the previous
		// activity.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
