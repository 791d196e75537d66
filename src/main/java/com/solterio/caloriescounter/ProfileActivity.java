/*
 * Edits the signed-in user's profile, prefilled from the user JSON kept in preferences. Saving
 * first validates the fields in screen order. It then sends UpdateProfile with the values and
 * AppManager's current date. When the answer parses as a user with an ID, it stores it as the new
 * user JSON and marks the profile filled. The first such save moves on to SetGoalActivity. The
 * birth date is dd/MM/yyyy both in its field and in the date picker.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import manager.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {
	static final int DATE_DIALOG_ID = 1;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	ProgressDialog progressDialog;
	EditText name, mobile, country, height, weight;
	TextView birthdate;
	Spinner gender, lifestyle;
	/**
	 * Made strict in onCreate, so impossible days such as a 31st of February fail to parse instead
	 * of rolling over.
	 */
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		format.setLenient(false);
		((TextView) findViewById(R.id.titleimage)).setText(getResources().getStringArray(R.array.menulist)[0]);
		name = (EditText) findViewById(R.id.nameedit);
		mobile = (EditText) findViewById(R.id.mobileedit);
		country = (EditText) findViewById(R.id.country);
		height = (EditText) findViewById(R.id.heightedit);
		weight = (EditText) findViewById(R.id.weightedit);
		birthdate = (TextView) findViewById(R.id.birthdateval);
		gender = (Spinner) findViewById(R.id.genderval);
		lifestyle = (Spinner) findViewById(R.id.lifestyleedit);
		gender.setAdapter(choices(R.string.genderselect, R.array.genderarray));
		lifestyle.setAdapter(choices(R.string.lifeselect, R.array.lifestylearray));
		try {
			// A missing user string yields "", which fails to parse, so every field stays empty. A
			// JSON error partway leaves the fields already set.
			JSONObject user = new JSONObject(pref.getString("user", ""));
			name.setText(user.getString("Name"));
			// A new account says Gender false, so the gender is only shown once the profile was filled.
			if (pref.getBoolean(pref.getInt("ID", 0) + "isFirstProfile", false))
				gender.setSelection(user.getBoolean("Gender") ? 1 : 2);
			birthdate.setText(user.getString("BirthDate"));
			mobile.setText(user.getString("Mobile"));
			country.setText(user.getString("Country"));
			// Zero or less means unset, so the field stays blank.
			if (user.getInt("Height") > 0)
				height.setText("" + user.getInt("Height"));
			if (user.getInt("Weight") > 0)
				weight.setText("" + user.getInt("Weight"));
			// Used directly as the spinner position; 0 selects the prompt.
			lifestyle.setSelection(user.getInt("LifeStyleID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		findViewById(R.id.savebutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int msg = validate();
				if (msg != 0)
					Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_LONG).show();
				else
					new Save().execute();
			}
		});

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
						getResources().getDisplayMetrics());
				SlideoutActivity.prepare(ProfileActivity.this, R.id.tabBar, width);
				startActivity(new Intent(ProfileActivity.this, MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
	}

	// The prompt item followed by the array: position 0 means nothing chosen.
	ArrayAdapter<String> choices(int prompt, int array) {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(prompt));
		items.addAll(Arrays.asList(getResources().getStringArray(array)));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	static String text(TextView v) {
		return v.getText().toString().trim();
	}

	/**
	 * True only for a number above zero. "0", blank, "abc" and NaN give false, and "72.5" passes.
	 */
	static boolean positive(String s) {
		try {
			return Double.parseDouble(s) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// The message of the first invalid field, or 0.
	int validate() {
		String date = text(birthdate), mob = text(mobile);
		if (text(name).length() == 0)
			return R.string.NameReq;
		if (gender.getSelectedItemPosition() == 0)
			return R.string.GenderReq;
		if (date.length() == 0)
			return R.string.BDayReq;
		try {
			// The pattern demands two-digit day and month and a four-digit year, which strict
			// parsing alone does not. A date after now is rejected too.
			if (!date.matches("\\d\\d/\\d\\d/\\d{4}") || format.parse(date).after(new Date()))
				return R.string.InvalidDate;
		} catch (ParseException e) {
			return R.string.InvalidDate;
		}
		// Mobile is optional. If given, it must be 6 to 15 digits with an optional leading +:
		// "+1234567" passes, "12-34" fails.
		if (mob.length() > 0 && !mob.matches("\\+?\\d{6,15}"))
			return R.string.InvalidMob;
		if (text(country).length() == 0)
			return R.string.CountryReq;
		if (!positive(text(height)))
			return R.string.HeightReq;
		if (!positive(text(weight)))
			return R.string.WeightReq;
		if (lifestyle.getSelectedItemPosition() == 0)
			return R.string.StyleReq;
		return 0;
	}

	private class Save extends AsyncTask<Void, Void, String> {
		/**
		 * Built when Save is constructed on the UI thread, so the views are read there and not
		 * from doInBackground. Spinner position 1 sends Gender=true and 2 sends false, matching
		 * the selection made in onCreate.
		 */
		String query = "UpdateProfile?UserID="
				+ pref.getInt("ID", 0) + "&Name=" + Uri.encode(text(name))
				+ "&Gender=" + (gender.getSelectedItemPosition() == 1) + "&BirthDate=" + Uri.encode(text(birthdate))
				+ "&Mobile=" + Uri.encode(text(mobile)) + "&Country=" + Uri.encode(text(country))
				+ "&Height=" + text(height) + "&Weight=" + text(weight)
				+ "&LifeStyleID=" + lifestyle.getSelectedItemPosition()
				+ "&Date=" + AppManager.getInstance().getCurrentDate();

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ProfileActivity.this, "", getString(R.string.Loading));
		}

		@Override
		protected String doInBackground(Void... params) {
			return Utilities.callService(query);
		}

		@Override
		protected void onPostExecute(String res) {
			progressDialog.dismiss();
			try {
				// An answer without a numeric ID, such as an error string, counts as failure and
				// nothing is stored.
				new JSONObject(res).getInt("ID");
			} catch (JSONException e) {
				Toast.makeText(ProfileActivity.this, R.string.ServerError, Toast.LENGTH_LONG).show();
				return;
			}
			String first = pref.getInt("ID", 0) + "isFirstProfile";
			// Read before the flag is set, so filled is false only on this user's first successful
			// save, which then opens goal setting.
			boolean filled = pref.getBoolean(first, false);
			edit.putString("user", res);
			edit.putBoolean(first, true);
			edit.commit();
			Toast.makeText(ProfileActivity.this, R.string.ProfileUpdated, Toast.LENGTH_LONG).show();
			if (!filled)
				startActivity(new Intent(ProfileActivity.this, SetGoalActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		// Reopens the summary before the default back handling finishes this screen.
		startActivity(new Intent(this, SummaryActivity.class));
		super.onBackPressed();
	}

	public void showDateDlg(View view) {
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * showDialog calls this only once per id and then reuses the dialog, so the picker's start
	 * date comes from the birth date at the first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		try {
			// A blank or invalid birth date leaves the calendar at today.
			c.setTime(format.parse(text(birthdate)));
		} catch (ParseException e) {
		}
		return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months count from 0, hence month + 1; day 5, month 0, year Y becomes
				// 05/01/Y.
				birthdate.setText(String.format(Locale.US, "%02d/%02d/%d", day, month + 1, year));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
