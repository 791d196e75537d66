/*
 * Shows the user's body mass index for a weight typed into a field, using the height stored in the
 * saved user profile, and picks a body image and a diary image from four BMI bands. Every edit to
 * the weight field runs the calculation again. The profile JSON is loaded from default shared
 * preferences in onCreate before the watcher is attached, and fillForm then puts the stored weight
 * into the field, which triggers the first calculation. A date field starts at the current history
 * date and can be changed through a date picker dialog, whose listener keeps the chosen day, month
 * and year in fields shared with onCreateDialog.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.korovyansk.android.slideout.SlideoutActivity;

import java.util.Calendar;

import manager.HistoryDate;

import org.json.JSONException;
import org.json.JSONObject;

public class BMIActivity extends Activity {
	TextView bmi;
	ImageView body, diaryimg;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	
	protected ProgressDialog progressDialog;
	JSONObject user;
	EditText weigthedit;

	static final int DATE_DIALOG_ID = 1;
	int mday, myear, mmonth;
	/**
	 * The picker reports a zero-based month, so one is added before storing and showing it as
	 * day/month/year; January becomes 1.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myear = year;
			mday = dayOfMonth;
			mmonth = monthOfYear + 1;

			setText(mday + "/" + mmonth + "/" + myear, R.id.editText1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before setContentView, and the soft keyboard stays hidden
		// until the user taps a field.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bmi);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		try {
			// The profile is a JSON string under the "user" key, and the watcher and fillForm read
			// its Height and Weight; if parsing fails, user stays null.
			user = new JSONObject(pref.getString("user", null));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		TextView iv = (TextView) findViewById(R.id.titleimage);
		iv.setText(this.getResources().getStringArray(R.array.menulist)[2]);

		bmi = (TextView) findViewById(R.id.bmivalue);
		body = (ImageView) findViewById(R.id.imageView5);
		diaryimg = (ImageView) findViewById(R.id.diaryimg);
		weigthedit = (EditText) findViewById(R.id.weightedit);
		// Only afterTextChanged does work, so the BMI follows the final text after each edit.
		weigthedit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					if (s.length() > 0) {
						double w = Double.parseDouble(s.toString());
						Log.e("W", "" + w);
						// Height is stored in centimetres and divided by 100 to give metres for
						// the formula.
						double h = user.getDouble("Height") / 100;
						Log.e("Saved Height", "" + h);
						// BMI is weight divided by height squared; for example, 70 and a height of
						// 175 give 70 / (1.75 * 1.75) = 22.857.
						double bm = w / (h * h);
						Log.e("bm", "" + bm);
						// The value is rounded to one decimal using the default locale, so 22.857
						// shows as 22.9, and some locales use a comma.
						String bmstr = String.format("%.1f", bm);
						bmi.setText(bmstr);

						// The bands are below 18.5, 18.5 to 24.9, 24.9 to 29.9 and above 29.9; the
						// 22.857 example falls into the second band and gets body2.
						if (bm < 18.5) {
							body.setImageResource(R.drawable.body1);
							diaryimg.setImageResource(R.drawable.diaryimage1);
						} else if (bm >= 18.5 && bm <= 24.9) {
							body.setImageResource(R.drawable.body2);
							diaryimg.setImageResource(R.drawable.diaryimage2);
						} else if (bm >= 24.9 && bm <= 29.9) {
							body.setImageResource(R.drawable.body3);
							diaryimg.setImageResource(R.drawable.diaryimage3);
						} else if (bm > 29.9) {
							body.setImageResource(R.drawable.body4);
							diaryimg.setImageResource(R.drawable.diaryimage4);
						}

					} else {
						// An empty field shows 0.0 with the images of the lowest band instead of
						// parsing an empty string.
						bmi.setText(String.format("%.1f", 0.0));
						body.setImageResource(R.drawable.body1);
						diaryimg.setImageResource(R.drawable.diaryimage1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		fillForm();

		Button saveButton = (Button) findViewById(R.id.savebutton);

		saveButton.setVisibility(View.GONE);

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);

		btnSlider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 40 dp is converted to pixels for the current screen density before it is passed
				// to the slide-out menu along with the tab bar id.
				int Tab = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());

				SlideoutActivity.prepare(BMIActivity.this, R.id.tabBar, Tab);

				startActivity(new Intent(BMIActivity.this, MenuActivity.class));
				overridePendingTransition(0, 0);

			}
		});

	}

	private void fillForm() {
		try {
			// The stored weight is read as an int, so it appears without decimals, and setting the
			// text fires the weight watcher.
			weigthedit.setText(""+user.getInt("Weight"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// set current date
		TextView dta = (TextView) findViewById(R.id.editText1);
		dta.setText(HistoryDate.getInstance().getCurrent());
		// The date fields are set to today, with the month made one-based, so the picker opens on
		// the current date.
		Calendar c = Calendar.getInstance();
		myear = c.get(Calendar.YEAR);
		mmonth = c.get(Calendar.MONTH) + 1;
		mday = c.get(Calendar.DAY_OF_MONTH);
		
		
	}

	@Override
	public void onBackPressed() {
		// SummaryActivity is started before the default back handling finishes this screen.
		Intent intent = new Intent().setClass(this, SummaryActivity.class);

		startActivity(intent);

		super.onBackPressed();
	}

	/**
	 * The View parameter lets a layout's onClick attribute call this method.
	 */
	public void showDateDlg(View view) {
		showDialog(DATE_DIALOG_ID);
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The stored month is one-based, so one is subtracted to match the zero-based month
			// the picker expects.
			return new DatePickerDialog(this, mDateSetListener, myear, mmonth - 1,
					mday);
		}
		return null;
	}

	/**
	 * Puts the given text into the TextView with the given resource id.
	 */
	protected void setText(String string, int res) {
		TextView tv = (TextView) findViewById(res);
		tv.setText(string);
	}
}
