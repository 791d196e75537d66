/*
 * Signs a user in or registers one, with both forms in one activity that showForm swaps. Account
 * optionally registers, then logs in with the same e-mail and password. When the answer is a JSON
 * user, it stores that user, its ID and two first-run flags in default preferences. It then opens
 * the profile, goal or summary screen, depending on which setup step is still missing. Service
 * codes -1 and -2 and unreadable answers map to toast messages.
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
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import helpers.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	ProgressDialog progressDialog;
	/**
	 * Records which form is shown, so back from registration returns to login instead of leaving.
	 */
	boolean isReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		showForm(false);
	}

	// Shows the login form, or the register form when reg is true.
	void showForm(final boolean reg) {
		isReg = reg;
		// setContentView replaces every view, so the listeners below are attached again each time
		// the form switches.
		setContentView(reg ? R.layout.reg : R.layout.activity_login);
		((TextView) findViewById(R.id.titleimage)).setText(reg ? R.string.RegisterTitle : R.string.LoginTitle);
		findViewById(R.id.savebutton).setVisibility(View.GONE);
		findViewById(R.id.BtnSlide).setVisibility(View.GONE);
		final EditText mail = (EditText) findViewById(reg ? R.id.emailReg : R.id.emailLogin);
		final EditText pass = (EditText) findViewById(reg ? R.id.passReg : R.id.passwordField);
		findViewById(reg ? R.id.registerBtn : R.id.maillogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the e-mail is trimmed; the password is sent as typed.
				String m = mail.getText().toString().trim(), p = pass.getText().toString();
				if (m.length() == 0 || p.length() == 0)
					Toast.makeText(LoginActivity.this, R.string.ValidationError, Toast.LENGTH_LONG).show();
				else
					new Account(reg, m, p).execute();
			}
		});
		if (!reg)
			findViewById(R.id.registerRequest).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showForm(true);
				}
			});
	}

	@Override
	public void onBackPressed() {
		if (isReg)
			showForm(false);
		else
			super.onBackPressed();
	}

	private class Account extends AsyncTask<Void, Void, String> {
		boolean register;
		String query;

		Account(boolean register, String mail, String pass) {
			this.register = register;
			query = "?Email=" + Uri.encode(mail) + "&Password=" + Uri.encode(pass);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.Loading));
		}

		// null when the e-mail is already registered, else the Login answer.
		@Override
		protected String doInBackground(Void... params) {
			// After a successful register, the same query logs in, so a new user goes straight to
			// setup.
			if (register && Utilities.callService("Register" + query).equals("-1"))
				return null;
			return Utilities.callService("Login" + query);
		}

		@Override
		protected void onPostExecute(String res) {
			progressDialog.dismiss();
			// Stays ServerError for an answer that is neither a known code nor a readable user
			// object.
			int msg = R.string.ServerError;
			if (res == null)
				msg = R.string.UserExists;
			else if (res.equals("-1"))
				msg = R.string.UserNotExist;
			else if (res.equals("-2"))
				msg = R.string.WrongUnOrPass;
			else
				try {
					JSONObject user = new JSONObject(res);
					int id = user.getInt("ID");
					// The profile counts as filled only with a non-empty name and a positive
					// height. For example, Height 0 sends the user to ProfileActivity.
					boolean profile = user.getString("Name").length() > 0 && user.getInt("Height") > 0;
					boolean plan = user.getBoolean("GotPlan");
					edit.putString("user", res);
					edit.putInt("ID", id);
					// The profile flag is keyed by user ID (user 7 gives 7isFirstProfile), so each
					// account keeps its own. The goal flag is one shared key.
					edit.putBoolean(id + "isFirstProfile", profile);
					edit.putBoolean("isFirstGoal", plan);
					edit.commit();
					msg = R.string.LoginSuccess;
					startActivity(new Intent(LoginActivity.this, !profile ? ProfileActivity.class
							: !plan ? SetGoalActivity.class : SummaryActivity.class));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// Shown for every outcome, including success after finish.
			Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	}
}
