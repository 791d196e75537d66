/*
 * Launch screen that records today's date in the shared AppManager, applies the saved language
 * and, if the network is reachable, waits three seconds before picking the next screen from stored
 * preferences. Without a network it shows an alert whose OK button closes the activity. The
 * delayed task reads the stored "user" JSON and the "ID" int. A missing or non-positive id goes to
 * LoginActivity. Otherwise the isFirstProfile and isFirstGoal flags choose between Profile,
 * SetGoal and Summary. Pressing back during the wait sets a flag, so the task ends without
 * starting anything.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import helpers.Common;
import helpers.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import manager.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before the routing Runnable posted by showSplash runs.
	 */
	private static final int SPLASH_DURATION = 3000;

	public static String YHF = "data";
	/** Indicates whether splash is user-cancelled */
	private boolean mIsBackButtonPressed;
	AppManager appManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		isDis = pref.getBoolean("isDis", true);
		appManager = AppManager.getInstance();
		appManager.setFirst(true);
		// The date string comes from getDate: day, month and four-digit year with no separators.
		appManager.setCurrentDate(getDate());
		appManager.setFirst(false);
		String langPref = pref
				.getString("languagePref", "en");
		// The locale is applied before goLogin, so the alert strings it reads come from the chosen
		// language.
		Common.setLocale(langPref, this);

		goLogin();
	}

	public void goLogin() {
		if (Utilities.isNetworkAvailable(this))
			showSplash();
		else {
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
							SplashActivity.this.finish();
						}
					});
			alert.show();
		}
	}

	private class Check extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}

	private void showSplash() {
		// Handle splash finish

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The splash finishes before routing, so it is removed whether or not a next
				// screen is started.
				finish();
				if (!mIsBackButtonPressed) {
					// Start application's main activity
					int id = -1;
					// id stays -1 unless both keys exist and the stored ID is positive. In that
					// case it is read from the JSON's own "ID" field, and a parse failure keeps
					// -1.
					if (pref.contains("user") && pref.contains("ID")
							&& pref.getInt("ID", 0) > 0)
						try {

							JSONObject user = new JSONObject(pref.getString(
									"user", ""));
							id = user.getInt("ID");

						} catch (Exception e) {
							e.printStackTrace();
						}

					Intent intent = new Intent();
					// Forwards the launching intent's "logout" extra, or false when it is absent.
					try {
						boolean logout = getIntent().getBooleanExtra(
								"logout", false);
						intent.putExtra("logout",logout);
					} catch (Exception e) {
					}
					// Both the "not found" value -1 and a stored id of 0 send the user to login.
					if (id == 0 || id == -1)
						intent.setClass(SplashActivity.this,
								LoginActivity.class);

					else {
						// The profile flag key is per user, with the numeric ID prefixed. For ID 7
						// the key read is "7isFirstProfile". Both flags default to true.
						boolean isFirstProfile = (pref.getBoolean(
								pref.getInt("ID", 0) + "isFirstProfile", true));
						boolean isFirstGoal = (pref.getBoolean("isFirstGoal", true));

						try {

							String userData = pref.getString("user", "");
							JSONObject jsonObject = null;

							int lifeID = -1;
							boolean gotPlan = false;

							if (pref.contains("user")) {
								jsonObject = new JSONObject(pref.getString(
										"user", ""));
								lifeID = jsonObject.getInt("LifeStyleID");
								gotPlan = jsonObject.getBoolean("GotPlan");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The branches are checked in order. A false profile flag wins and goes to
						// Profile. Next, a false goal flag goes to SetGoal. Only when both are
						// true does it go to Summary.
						if (pref.getInt("ID", 0) > 0) {

							if (!isFirstProfile) {
								intent.setClass(SplashActivity.this,
										ProfileActivity.class);
							} else if (!isFirstGoal) {
								intent.setClass(SplashActivity.this,
										SetGoalActivity.class);
							} else if (isFirstProfile && isFirstGoal) {
								intent.setClass(SplashActivity.this,
										SummaryActivity.class);
							}
						} else {
							intent.setClass(SplashActivity.this,
									LoginActivity.class);
						}
					}
					startActivity(intent);
				}
			}
		}, SPLASH_DURATION); // time in milliseconds (1 second = 1000
								// milliseconds) until the run() method will be
								// called
	}

	/**
	 * Formats the current time with pattern ddMMyyyy in the default time zone, for example a value
	 * like "05032019" for day 05, month 03.
	 */
	public String getDate() {
		Calendar c = Calendar.getInstance();

		String formattedDate;
		java.util.Date resultdate = new Date(c.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		formattedDate = sdf.format(resultdate);
		return formattedDate;
	}

	/**
	 * Sets the flag that the delayed Runnable checks before starting the next activity.
	 */
	@Override
	public void onBackPressed() {
		// Set the user-cancelled flag to true
		mIsBackButtonPressed = true;

		// Continue as usual
		super.onBackPressed();
	}

	SharedPreferences pref;
	SharedPreferences.Editor edit;
	boolean isDis;
}
