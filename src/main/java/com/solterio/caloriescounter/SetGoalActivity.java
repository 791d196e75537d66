/*
 * Lets the user view and set a weight goal. On creation a background request loads the current
 * plan and fills in the target weight and date. Typing a target weight recomputes daily calories,
 * weekly rate and target date from the stored user profile. The save button checks the target BMI
 * and then sends the plan. The profile is a JSON string under the user preference, and the output
 * field carries the computed or loaded target date into the save request.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import manager.AppManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SetGoalActivity extends Activity {
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	JSONObject user;
	private EditText tweight;
	private double thebmi;
	private TextView tweeklyrate;
	private TextView targetdate;
	private TextView tcal;
	int id;
	private String tdates;
	private String plandate;
	private ProgressDialog progressDialog;
	JSONObject UserJson;

	/**
	 * Latest target date as dd/MM/yyyy. Both updateFields and a loaded plan write it, and the save
	 * request prefers it over the date view's text.
	 */
	String output;
	boolean isFirstGoal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setagoal);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		 edit = pref.edit();
		TextView iv = (TextView) findViewById(R.id.titleimage);
		String[] items = getResources().getStringArray(R.array.menulist);
		iv.setText(items[1]);
		// This starts before the views below are looked up, but its result is applied only in
		// onPostExecute on the main thread, which runs after onCreate has finished assigning them.
		new SendToServer(false).execute();
		if (pref.contains("user"))
			try {
				// Kept for the BMI check on save; if the preference is missing this stays null.
				UserJson = new JSONObject(pref.getString("user", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		tweight = (EditText) findViewById(R.id.tweightedit);
		tweeklyrate = (TextView) findViewById(R.id.tweeklyrate);
		targetdate = (TextView) findViewById(R.id.Tdateedit);
		tcal = (TextView) findViewById(R.id.Tcaledit);
		tweight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Single characters are ignored, so recalculation starts from two-character
				// weights such as 65.
				if (s.length() > 1) {
					updateFields(s);
				}
			}
		});
		Button saveBtn = (Button) findViewById(R.id.savebutton);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Height is stored in centimetres, and dividing by 100 gives metres for the
					// BMI formula. Example: 170 cm and a target of 50 gives 50 / 2.89 ≈ 17.3,
					// which is below 18, so the low-weight message shows and nothing is sent.
					double height = (double) UserJson.getInt("Height") / 100;
					// The target weight is parsed as an integer, so text such as 65.5 throws, and
					// the catch below swallows it without saving.
					double targetBmi =  Integer.parseInt(tweight.getText().toString()) /( height * height);
					if (targetBmi < 18) {
						Toast.makeText(
								SetGoalActivity.this,
								"Based on your current height , your target weight is extremely low, please enter a correct weight value.",
								Toast.LENGTH_LONG).show();
					} else if (targetBmi > 30) {
						Toast.makeText(
								SetGoalActivity.this,
								"Based on your current height , your target weight is very high, please enter a correct weight value.",
								Toast.LENGTH_LONG).show();
					} else {
						// The task reads the rate, calories and date from the views, so these must
						// already hold the values that updateFields or the loaded plan put there.
						new SendToServer(true).execute();
						tdates = targetdate.getText().toString();
						tdates = tdates.replace("/", "");
						double weeklyRate = Double.parseDouble(tweeklyrate.getText()
								.toString());
						int weeklyRateGrams = (int) (weeklyRate * 1000);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		 // The key is the stored int ID followed by isFirstGoal, defaulting to false. When true,
		 // the menu button is hidden and no click handler is attached.
		 isFirstGoal = pref.getBoolean(pref.getInt("ID", 0)+"isFirstGoal", false);

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);

		if (!isFirstGoal) {
			btnSlider.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 40 dp converted to pixels and passed to SlideoutActivity.prepare as the
					// width.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					SlideoutActivity.prepare(SetGoalActivity.this, R.id.tabBar,
							width);
					startActivity(new Intent(SetGoalActivity.this,
							MenuActivity.class));
					overridePendingTransition(0, 0);
				}
			});
		} else {
			btnSlider.setVisibility(View.GONE);
		}
	}

	/**
	 * One class handles both requests: isSet true sends SetPlan with the on-screen values, and
	 * false fetches GetCurrentPlan. The res field carries the response body from doInBackground to
	 * onPostExecute.
	 */
	private class SendToServer extends AsyncTask<Void, Void, Void> {
		String res;
		boolean isSet;

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the request, and dismissed at the end of
			// onPostExecute on every branch.
			progressDialog = ProgressDialog.show(SetGoalActivity.this, "",
					getResources().getString(isSet ? R.string.Saving : R.string.Loading));
			super.onPreExecute();
		}

		public SendToServer(boolean isSet) {
			this.isSet = isSet;
		}

		/**
		 * Performs a blocking GET and returns the body with its line breaks dropped. A non-200
		 * status or an I/O error yields an empty string.
		 */
		public String goalOperation(String url) {
			StringBuilder builder = new StringBuilder();
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = httpclient.execute(httpGet);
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
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A new client is created per call, so its connection manager is shut down before
			// returning, on success and failure alike.
			httpclient.getConnectionManager().shutdown();
			return builder.toString();
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty body after a save is the only failure signal, since goalOperation returns
			// an empty string on any error.
			if (isSet && res.length() == 0) {
				Toast.makeText(SetGoalActivity.this, R.string.networkerror,
						Toast.LENGTH_LONG).show();
			} else if (isSet) {
				// Records isFirstGoal under this plain key, then moves to the summary screen.
				edit.putBoolean("isFirstGoal", true);
				edit.commit();
				startActivity(new Intent(SetGoalActivity.this,
						SummaryActivity.class));
				Log.e("Rsult", res);
			} else {
				Log.d("Alex", "Test");

				Log.d("Rsult", res);

				if (res != null) {
					try {
						JSONObject jsonObject = new JSONObject(res);
						int targetWeight = jsonObject.getInt("TargetWeight");
						tweight.setText(targetWeight + "");
						String targetDate = jsonObject.getString("TargetDate");
						// TargetDate may be the text null or a short value; only strings longer
						// than ten characters are parsed.
						if (!targetDate.equalsIgnoreCase("null")
								&& targetDate.length() > 10) {

							String withoutSlashes = null;
							String millisWithBracket = null;
							// Example: /Date(86400000+0300)/ loses its slashes to become
							// Date(86400000+0300), then loses Date to become (86400000+0300).
							if (targetDate.contains("/")) {
								withoutSlashes = targetDate.replaceAll("/", "");
							}
							String withoutDate = null;
							if (withoutSlashes.contains("Date")) {
								withoutDate = withoutSlashes.replaceAll("Date", "");
							}
							if (withoutDate.contains("(")) {

								// The regex keeps only the opening bracket and the signed digits,
								// turning (86400000+0300) into (86400000.
								millisWithBracket = withoutDate.replaceFirst("(\\(-?\\d+).*", "$1");

							}
							String millisText = null;
							if (millisWithBracket.contains("(")) {
								// The text after the bracket, 86400000 in the example, is read as
								// milliseconds since the epoch.
								millisText = millisWithBracket.substring(millisWithBracket.indexOf("(") + 1);
							}
							long millis = Long.parseLong(millisText);
							Calendar cal = GregorianCalendar.getInstance();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"dd/MM/yyyy");
							Date date = new Date(millis);
							cal.setTime(date);
							cal.add(Calendar.DATE, 0);
							Date addedDate = cal.getTime();

							// Shown as dd/MM/yyyy and kept in output, so saving without retyping
							// resends this date.
							String s1 = formatter.format(addedDate);
							output = s1;
							targetdate.setText(s1);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.e("Rsult", res);
			}
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isSet) {
				String d;
				// Prefers output, set by updateFields or the loaded plan, and otherwise falls back
				// to the view text. Slashes are removed, so dd/MM/yyyy is sent as ddMMyyyy.
				if (output != null)
					d = output.replaceAll("/", "");
				else
					d = targetdate.getText().toString().replaceAll("/", "");
				String rateText = tweeklyrate.getText().toString();
				double weeklyRate = Double.parseDouble(rateText);
				// The weekly rate is shown in kilograms and sent in grams: 0.45 becomes 450.
				int weeklyRateGrams = (int) (weeklyRate * 1000);
				double calories = Double.parseDouble(tcal.getText().toString());
				// Calories are truncated, so 1783.68 is sent as 1783.
				int targetCalories = (int) calories;
				try {
					JSONObject MyJsonObject = new JSONObject(pref.getString(
							"user", ""));
					// The save request takes the ID from the stored user JSON, while the load
					// request uses the separate ID int preference.
					id = MyJsonObject.getInt("ID");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Log.d("Passed Goal",
						"http://"
								+ Common.ServerIP
								+ "/CaloriesCounterService.svc/sCaloriesCounter/SetPlan?UserID="
								+ id + "&PlanDate="
								+ AppManager.getInstance().getCurrentDate() + "&TargetDate=" + d + "&TargetWeight="
								+ Integer.parseInt(tweight.getText().toString())
								+ "&TargetWeeklyRate=" + weeklyRateGrams + "&TargetCalories="
								+ targetCalories);
				res = goalOperation("http://" + Common.ServerIP
						+ "/CaloriesCounterService.svc/sCaloriesCounter/SetPlan?UserID="
						+ id + "&PlanDate="
						+ AppManager.getInstance().getCurrentDate() + "&TargetDate=" + d + "&TargetWeight="
						+ Integer.parseInt(tweight.getText().toString())
						+ "&TargetWeeklyRate=" + weeklyRateGrams + "&TargetCalories="
						+ targetCalories);
				Log.d("Passed Goal", res);
			} else {

				res = goalOperation("http://"
						+ Common.ServerIP
						+ "/CaloriesCounterService.svc/sCaloriesCounter/GetCurrentPlan?UserID="
						+ pref.getInt("ID", 0));
			}
			return null;
		}

	}

	protected void updateFields(Editable s) {
		try {
			// Re-read from preferences on each call. On a parse failure the previous value stays,
			// and getAge also reads this field.
			user = new JSONObject(pref.getString("user", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			double BMR = 0;
			double  weight = Double.parseDouble(user.getString("Weight"));
			// Converted to metres for the BMI; the formulas below multiply by 100 to get
			// centimetres back.
			double height = Double.parseDouble(user.getString("Height"))/100;
			double targweight = Double.parseDouble(tweight.getText().toString());
			String gender = user.getString("Gender");
			thebmi = targweight / (height * height);
			Log.e("BMI", thebmi + "");
			// The gender value male or true selects the first formula. Example: 80 kg, 180 cm and
			// age 30 give 66 + 1096 + 900 - 204 = 1858.
			int age = getAge();
			// Basal metabolic rate by gender
			if (gender.equalsIgnoreCase("male")
					|| gender.equalsIgnoreCase("true"))
				BMR = 66 + (13.7 * weight) + (5 * height * 100) - (6.8 * age);
			else
				BMR = 655 + (9.6 * weight) + (1.8 * height * 100) - (4.7 * age);
			Log.e("BMR", BMR + "");
			String[] styles = getResources()
					.getStringArray(R.array.lifestylearray);
			// LifeStyleID may hold either the display text from lifestylearray or a number from 1
			// to 4; any other value leaves TDEE at 0. Example: lifestyle 1 turns 1858 into 2229.6.
			double TDEE = 0;
			// Activity multiplier by lifestyle
			if (user.getString("LifeStyleID").equalsIgnoreCase(styles[0])
					|| user.getString("LifeStyleID").equalsIgnoreCase("1")) {
				TDEE = BMR * 1.20;
			} else if (user.getString("LifeStyleID").equalsIgnoreCase(styles[1])
					|| user.getString("LifeStyleID").equalsIgnoreCase("2")) {
				TDEE = BMR * 1.25;
			} else if (user.getString("LifeStyleID").equalsIgnoreCase(styles[2])
					|| user.getString("LifeStyleID").equalsIgnoreCase("3")) {
				TDEE = BMR * 1.55;
			} else if (user.getString("LifeStyleID").equalsIgnoreCase(styles[3])
					|| user.getString("LifeStyleID").equalsIgnoreCase("4")) {
				TDEE = BMR * 1.72;
			}

			Log.e("TDEE", TDEE + "");
			// A lower target takes 20% off TDEE, an equal one keeps it, and a higher one adds 20%:
			// 2229.6 gives 1783.68 when losing weight.
			double targetCalories = 0;
			if (targweight < weight)
				targetCalories = (TDEE) - ((TDEE) * 0.20);
			if (targweight == weight)
				targetCalories = (TDEE);
			if (targweight > weight)
				targetCalories = (TDEE) + ((TDEE) * 0.20);
			// The weekly rate in kilograms is 20% of TDEE divided by 1000: 2229.6 gives 0.44592,
			// shown as 0.45.
			double wratecal = (TDEE) * (0.2);
			double wRate = (wratecal) / (1000);
			double diff;
			if (weight > targweight) {
				diff = weight - targweight;
			} else {
				diff = targweight - weight;
			}
			// Weeks are truncated and one day is added. Losing 10 kg at 0.44592 a week is 22.4
			// weeks, so 22 weeks and 155 days.
			int noofweeks = (int) (diff / wRate);
			int noofdays = (noofweeks * 7) + 1;
			tweeklyrate.setText("" + new DecimalFormat("###.##").format(wRate));
			tcal.setText("" + new DecimalFormat("###.##").format(targetCalories));
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH) + 1;
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			// Rebuilding today from year, month and day drops the time of day, so the target date
			// counts from midnight.
			String CurrentDate = mYear + "/" + mMonth + "/" + mDay;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Calendar cur = Calendar.getInstance();
			try {
				cur.setTime(sdf.parse(CurrentDate));
			} catch (ParseException e) {

				e.printStackTrace();
			}
			cur.add(Calendar.DATE, noofdays);
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
			// Stored in output as well as shown, so the save request uses this value.
			output = sdf1.format(cur.getTime());
			targetdate.setText(output);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	private String currentDate() {
		Calendar c = Calendar.getInstance();
		java.util.Date resultdate = new Date(c.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		return sdf.format(resultdate);
	}

	/**
	 * Reads BirthDate from the user field set in updateFields, so it must run after that
	 * assignment. Age is the difference of calendar years only, ignoring month and day.
	 */
	private int getAge() {
		String birth = null;
		try {
			birth = (user.getString("BirthDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Long values are the bracketed millisecond form, stripped as in onPostExecute. Shorter
		// ones are read from index 6 on as the year, so 15/04/1990 gives 1990.
		if (birth.length() > 10) {
			String withoutSlashes = null;
			String millisWithBracket = null;
			if (birth.contains("/")) {
				withoutSlashes = birth.replaceAll("/", "");
			}
			String withoutDate = null;
			if (withoutSlashes.contains("Date")) {
				withoutDate = withoutSlashes.replaceAll("Date", "");
			}
			if (withoutDate.contains("(")) {
				millisWithBracket = withoutDate.replaceFirst("(\\(-?\\d+).*", "$1");
			}
			String millisText = null;
			if (millisWithBracket.contains("(")) {
				millisText = millisWithBracket.substring(millisWithBracket.indexOf("(") + 1);
			}
			long millis;
			// If no bracket survived, the stripped text is parsed as the millisecond count
			// directly.
			if (millisText == null)
				millis = Long.parseLong(millisWithBracket);
			else
				millis = Long.parseLong(millisText);
			Calendar cal = GregorianCalendar.getInstance();
			@SuppressWarnings("unused")
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date date = new Date(millis);
			cal.setTime(date);
			cal.add(Calendar.DATE, 0);
			@SuppressWarnings("unused")
			Date addedDate = cal.getTime();
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			return mYear - cal.get(Calendar.YEAR);
		} else {
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			return mYear - Integer.parseInt(birth.substring(6));
		}
	}

}
