/*
 * Robolectric tests that drive the login, profile, goal, BMI and menu screens through their views
 * against a running StubServer. They then check the toast, the next activity started, the default
 * preferences, and the server's state read back with the same service calls the app makes. The
 * private helpers fill and send the login or register form, read which drawable an ImageView was
 * made from, pick spinner rows, and lay out the slide-out menu so its rows exist to click.
 */
package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Account, profile, goal, BMI, the slide-out menu and sign-out. */
public class AccountTest extends AppTest {

	/** Fills LoginActivity's form (the register form when asked) and sends it. */
	private LoginActivity account(boolean register, String mail, String pass) {
		LoginActivity login = open(LoginActivity.class);
		// Register mode uses other field ids, so the form is switched before any typing.
		if (register)
			click(login, R.id.registerRequest);
		type(login, register ? R.id.emailReg : R.id.emailLogin, mail);
		type(login, register ? R.id.passReg : R.id.passwordField, pass);
		click(login, register ? R.id.registerBtn : R.id.maillogin);
		return login;
	}

	private JSONObject serverUser() throws Exception {
		return new JSONObject(call("Login?Email=a@b.c&Password=pw"));
	}

	private int image(Activity a, int id) {
		// getCreatedFromResId gives the R.drawable id the image was loaded from, so tests can
		// compare images by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void registerThenLogInStoresUserAndRoutes() throws Exception {
		// A new account has no profile yet, so registering routes to ProfileActivity and stores
		// the user id and user JSON, with both first-time flags false.
		ProfileActivity profile = next(account(true, "a@b.c", "pw"), ProfileActivity.class);
		int id = pref.getInt("ID", 0);
		assertTrue(id > 0);
		assertEquals(id, new JSONObject(pref.getString("user", "")).getInt("ID"));
		// isFirstProfile is stored per user, for example under "7isFirstProfile" for ID 7, while
		// isFirstGoal is a single key without an id.
		assertFalse(pref.getBoolean(id + "isFirstProfile", true));
		assertFalse(pref.getBoolean("isFirstGoal", true));
		assertEquals("", text(profile, R.id.nameedit));

		// Completing the profile directly on the server moves the next login on to SetGoalActivity
		// and turns the profile flag true.
		call("UpdateProfile?UserID=" + id + "&Name=Sam&Height=175&Weight=80");
		next(account(false, "a@b.c", "pw"), SetGoalActivity.class);
		assertTrue(pref.getBoolean(id + "isFirstProfile", false));
		// With a plan stored, login goes to SummaryActivity; both plan dates are sent as ddMMyyyy.
		call("SetPlan?UserID=" + id + "&PlanDate=01012026&TargetDate=01012027&TargetWeight=75&TargetWeeklyRate=500&TargetCalories=2000");
		next(account(false, "a@b.c", "pw"), SummaryActivity.class);
		assertTrue(pref.getBoolean("isFirstGoal", false));
	}

	@Test
	public void accountErrorMessages() throws Exception {
		call("Register?Email=a@b.c&Password=pw");
		// Each row holds "r" to register or "" to log in, then the email, the password, and the
		// string resource name of the expected toast.
		String[][] cases = { { "r", "a@b.c", "x", "UserExists" }, { "", "no@b.c", "pw", "UserNotExist" },
				{ "", "a@b.c", "bad", "WrongUnOrPass" }, { "", "a@b.c", "", "ValidationError" },
				{ "r", "", "pw", "ValidationError" } };
		for (String[] c : cases) {
			LoginActivity login = account(c[0].length() > 0, c[1], c[2]);
			int msg = login.getResources().getIdentifier(c[3], "string", login.getPackageName());
			assertEquals(c[3], login.getString(msg), toast());
			assertNull(shadowOf(login).getNextStartedActivity());
			assertFalse(pref.contains("user"));
		}
	}

	/**
	 * Positions follow each spinner's adapter order; in these tests gender row 1 reads back as
	 * Male and lifestyle row 3 as "Moderately active".
	 */
	private void pick(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
	}

	/** A new account (as LoginActivity leaves it) on its profile screen. */
	private ProfileActivity newProfile() {
		return next(account(true, "a@b.c", "pw"), ProfileActivity.class);
	}

	@Test
	public void firstProfileSaveGoesOnToSetGoal() throws Exception {
		ProfileActivity p = newProfile();
		type(p, R.id.nameedit, "Sam");
		pick(p, R.id.genderval, 1);
		click(p, R.id.birthdateval);
		DatePickerDialog d = (DatePickerDialog) dialog();
		// DatePicker months count from 0, so month 4 is May and the field shows 07/05/1990 in
		// dd/MM/yyyy.
		d.updateDate(1990, 4, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals("07/05/1990", text(p, R.id.birthdateval));
		type(p, R.id.mobileedit, "+962790000000");
		type(p, R.id.country, "Jordan");
		type(p, R.id.heightedit, "175");
		type(p, R.id.weightedit, "80");
		pick(p, R.id.lifestyleedit, 3);
		click(p, R.id.savebutton);
		assertEquals(p.getString(R.string.ProfileUpdated), toast());
		JSONObject u = serverUser();
		// Gender is saved as a boolean, with spinner row 1 giving true, and lifestyle row 3
		// becomes LifeStyleID 3.
		assertEquals("Sam|true|07/05/1990|+962790000000|Jordan|175|80|3", u.get("Name") + "|" + u.get("Gender") + "|"
				+ u.get("BirthDate") + "|" + u.get("Mobile") + "|" + u.get("Country") + "|" + u.get("Height") + "|"
				+ u.get("Weight") + "|" + u.get("LifeStyleID"));
		assertEquals(u.toString(), pref.getString("user", ""));
		assertTrue(pref.getBoolean(u.getInt("ID") + "isFirstProfile", false));
		next(p, SetGoalActivity.class);

		// Later saves stay on the profile; the stored user fills the form again.
		ProfileActivity again = open(ProfileActivity.class);
		// A reopened profile fills its spinners back from the stored user.
		assertEquals("Male", ((Spinner) again.findViewById(R.id.genderval)).getSelectedItem());
		assertEquals("Moderately active", ((Spinner) again.findViewById(R.id.lifestyleedit)).getSelectedItem());
		type(again, R.id.weightedit, "78");
		click(again, R.id.savebutton);
		assertEquals(78, serverUser().getInt("Weight"));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void profileFieldMessages() throws Exception {
		ProfileActivity p = newProfile(); // each save shows the first missing or malformed field's message
		// Each row is a field, the value that fixes it, and the message shown by the save before
		// that fix, so each message follows from the rows above it. For example, "31/02/1990"
		// replaces an empty date (BDayReq) and draws InvalidDate at the next save, as does the
		// future "01/01/2999".
		Object[][] steps = { { R.id.nameedit, "Sam", R.string.NameReq }, { R.id.genderval, 2, R.string.GenderReq },
				{ R.id.birthdateval, "31/02/1990", R.string.BDayReq }, { R.id.birthdateval, "01/01/2999", R.string.InvalidDate },
				{ R.id.birthdateval, "01/01/1990", R.string.InvalidDate }, { R.id.mobileedit, "", R.string.InvalidMob },
				{ R.id.country, "Jordan", R.string.CountryReq },
				{ R.id.heightedit, "160", R.string.HeightReq }, { R.id.weightedit, "60", R.string.WeightReq },
				{ R.id.lifestyleedit, 1, R.string.StyleReq } };
		// The mobile starts malformed, so InvalidMob appears once the date is valid. The table's
		// "" for mobile then clears it, and the next message being CountryReq shows that an empty
		// mobile is accepted.
		type(p, R.id.mobileedit, "07 9x");
		for (Object[] s : steps) {
			click(p, R.id.savebutton);
			assertEquals(p.getString((Integer) s[2]), toast());
			// Each refused save leaves the server's Name empty, so nothing was sent.
			assertEquals("", serverUser().getString("Name"));
			if (s[1] instanceof String)
				type(p, (Integer) s[0], (String) s[1]);
			else
				pick(p, (Integer) s[0], (Integer) s[1]);
		}
		click(p, R.id.savebutton);
		assertEquals(p.getString(R.string.ProfileUpdated), toast());
		assertEquals(160, serverUser().getInt("Height"));
	}

	@Test
	public void setGoalComputesSavesAndLoadsPlan() throws Exception {
		login(false);
		SetGoalActivity goal = open(SetGoalActivity.class);
		type(goal, R.id.tweightedit, "75");
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		// Expected values for the stored 80 kg, 175 cm user born in 1990: the daily need is (66 +
		// 13.7·kg + 5·cm − 6.8·age) × 1.25, goal calories are 80% of it, and the weekly rate is
		// its 20% divided by 1000. At age 36 this gives 1792.2 × 1.25 = 2240.25, a goal of 1792.2
		// and a rate of 0.44805.
		double tdee = (66 + 13.7 * 80 + 5 * 175 - 6.8 * age) * 1.25, rate = tdee * 0.2 / 1000;
		assertEquals(new DecimalFormat("###.##").format(tdee * 0.8), text(goal, R.id.Tcaledit));
		assertEquals(new DecimalFormat("###.##").format(rate), text(goal, R.id.tweeklyrate));
		Calendar target = Calendar.getInstance();
		// Target date: the 5 kg to lose (80 − 75) divided by the rate, cut to whole weeks, times
		// 7, plus one day. At a rate of 0.44805 that is 11 weeks, so 78 days ahead.
		target.add(Calendar.DATE, (int) (5 / rate) * 7 + 1);
		String date = new SimpleDateFormat("dd/MM/yyyy").format(target.getTime());
		assertEquals(date, text(goal, R.id.Tdateedit));

		click(goal, R.id.savebutton);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
		next(goal, SummaryActivity.class);
		assertTrue(pref.getBoolean("isFirstGoal", false));
		JSONObject plan = new JSONObject(call("GetCurrentPlan?UserID=" + pref.getInt("ID", 0)));
		assertEquals(75, plan.getInt("TargetWeight"));
		// Stored calories are the goal truncated to an int, for example 1792.2 → 1792, and the
		// weekly rate is the shown figure times 1000, truncated.
		assertEquals((int) (tdee * 0.8), plan.getInt("TargetCalories"));
		assertEquals((int) (Double.parseDouble(text(goal, R.id.tweeklyrate)) * 1000), plan.getInt("TargetWeeklyRate"));
		// The server returns dates as "/Date(...)", and reopening the screen must turn that back
		// into the same dd/MM/yyyy target date.
		assertTrue(plan.getString("TargetDate").startsWith("/Date("));

		SetGoalActivity again = open(SetGoalActivity.class);
		assertEquals("75", text(again, R.id.tweightedit));
		assertEquals(date, text(again, R.id.Tdateedit));
	}

	@Test
	public void setGoalReadsServerDatesOfAnyOffsetAndSign() throws Exception {
		int id = login(true);
		// plans is private in StubServer, so reflection reaches the map of stored plans by user
		// id. The JSONObject is changed in place and is served by the next GetCurrentPlan.
		java.lang.reflect.Field plans = StubServer.class.getDeclaredField("plans");
		plans.setAccessible(true);
		JSONObject plan = ((Map<Integer, JSONObject>) plans.get(server)).get(id);
		// Dates as the server writes them: milliseconds with or without a ±hhmm offset, including
		// negative values before 1970. The second column is the birth year the calories must be
		// computed from.
		String[][] cases = { { "/Date(645451200000+0300)/", "1990" }, { "/Date(645451200000)/", "1990" },
				{ "/Date(-301233600000)/", "1960" }, { "/Date(-301233600000-0500)/", "1960" },
				{ "/Date(-468244800000+0100)/", "1955" } };
		for (String[] c : cases) { // the plan's target date and the user's birth date, as the server writes dates
			plan.put("TargetDate", c[0]);
			pref.edit().putString("user", new JSONObject(pref.getString("user", "")).put("BirthDate", c[0]).toString()).commit();
			SetGoalActivity goal = open(SetGoalActivity.class);
			assertEquals(c[0], "75", text(goal, R.id.tweightedit));
			int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(c[1]);
			double tdee = (66 + 13.7 * 80 + 5 * 175 - 6.8 * age) * 1.25;
			assertEquals(c[0], new DecimalFormat("###.##").format(tdee * 0.8), text(goal, R.id.Tcaledit));
		}
	}

	@Test
	public void setGoalSaveWithServerDownStaysAndSaysSo() throws Exception {
		login(false);
		SetGoalActivity goal = open(SetGoalActivity.class);
		type(goal, R.id.tweightedit, "75");
		// Stopping the server only now lets the screen load, so the failure comes from the save
		// call alone.
		server.stop();
		click(goal, R.id.savebutton);
		assertEquals(goal.getString(R.string.networkerror), toast());
		assertNull(shadowOf(goal).getNextStartedActivity());
		assertFalse(pref.getBoolean("isFirstGoal", false));
	}

	@Test
	public void setGoalRefusesTargetBmiOutside18To30() throws Exception {
		login(false);
		SetGoalActivity goal = open(SetGoalActivity.class);
		for (String w : new String[] { "55", "92" }) { // 17.96 and 30.04 at 175 cm
			type(goal, R.id.tweightedit, w);
			click(goal, R.id.savebutton);
			// The toast text is the assertion message, and only a phrase of each message is
			// checked.
			assertTrue(toast(), toast().contains(w.equals("55") ? "extremely low" : "very high"));
		}
		assertNull(shadowOf(goal).getNextStartedActivity());
		assertEquals("null", call("GetCurrentPlan?UserID=" + pref.getInt("ID", 0)));
	}

	@Test
	public void bmiFromTypedWeightAndStoredHeight() throws Exception {
		login(false);
		BMIActivity bmi = open(BMIActivity.class);
		assertEquals("26.1", text(bmi, R.id.bmivalue)); // 80 kg at 175 cm
		assertEquals(R.drawable.body3, image(bmi, R.id.imageView5));
		type(bmi, R.id.weightedit, "60");
		// Typing alone recomputes the BMI: 60 / 1.75² = 19.59 → "19.6", which is band 2.
		assertEquals("19.6", text(bmi, R.id.bmivalue));
		assertEquals(R.drawable.body2, image(bmi, R.id.imageView5));
		assertEquals(R.drawable.diaryimage2, image(bmi, R.id.diaryimg));
	}

	@Test
	public void bmiDatePickerOpensOnTodayThenOnPickedDate() throws Exception {
		login(false);
		BMIActivity bmi = open(BMIActivity.class);
		click(bmi, R.id.editText1);
		DatePickerDialog d = (DatePickerDialog) dialog();
		Calendar c = Calendar.getInstance();
		DatePicker p = d.getDatePicker();
		assertEquals(c.get(Calendar.YEAR) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH),
				p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth());
		d.updateDate(2020, 4, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals("7/5/2020", text(bmi, R.id.editText1));
		// Rebuilding the dialog through onCreateDialog shows that it starts from the last picked
		// date, not from today.
		p = ((DatePickerDialog) bmi.onCreateDialog(BMIActivity.DATE_DIALOG_ID)).getDatePicker();
		assertEquals("2020/4/7", p.getYear() + "/" + p.getMonth() + "/" + p.getDayOfMonth());
	}

	@Test
	public void bmiBandEdges() throws Exception {
		login(false);
		// A 100 cm height makes the BMI equal to the weight in kg, so each typed weight is the BMI
		// it tests.
		pref.edit().putString("user", new JSONObject(pref.getString("user", "")).put("Height", 100).toString()).commit();
		BMIActivity bmi = open(BMIActivity.class);
		String[] w = { "18.4", "18.5", "24.9", "25", "29.9", "30", "" };
		int[] band = { 1, 2, 2, 3, 3, 4, 1 };
		for (int i = 0; i < w.length; i++) {
			type(bmi, R.id.weightedit, w[i]);
			assertEquals(w[i], w[i].isEmpty() ? "0.0" : String.format("%.1f", Double.parseDouble(w[i])), text(bmi, R.id.bmivalue));
			// Images are looked up by name from the band number: body1..body4 and
			// diaryimage1..diaryimage4.
			assertEquals(w[i], bmi.getResources().getIdentifier("body" + band[i], "drawable", bmi.getPackageName()),
					image(bmi, R.id.imageView5));
			assertEquals(w[i], bmi.getResources().getIdentifier("diaryimage" + band[i], "drawable", bmi.getPackageName()),
					image(bmi, R.id.diaryimg));
		}
	}

	/** The menu's list, laid out as on a 480x800 screen. */
	private ListView rows(MenuActivity menu) {
		// Without a measure and layout pass the ListView has made no child rows, so getChildAt
		// would return null.
		View root = menu.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		MenuFragment f = (MenuFragment) menu.getSupportFragmentManager().findFragmentById(R.id.slideout_placeholder);
		return f.getListView();
	}

	private void choose(MenuActivity menu, int pos) {
		ListView list = rows(menu);
		list.performItemClick(list.getChildAt(pos), pos, pos);
		flush();
	}

	@Test
	public void menuEntriesOpenTheirScreensInOrder() throws Exception {
		login(true);
		BMIActivity bmi = open(BMIActivity.class);
		click(bmi, R.id.BtnSlide);
		MenuActivity menu = next(bmi, MenuActivity.class);
		ListView list = rows(menu);
		String[] names = menu.getResources().getStringArray(R.array.menulist);
		assertEquals(11, list.getChildCount());
		for (int i = 0; i < 11; i++)
			assertEquals(names[i], text(list.getChildAt(i), R.id.menulabel));
		Class<?>[] screens = { ProfileActivity.class, SetGoalActivity.class, BMIActivity.class, FoodActivity.class,
				ActivityActivity.class, VideosActivity.class, SummaryActivity.class, SMS_Activity.class,
				SettingsActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (i > 0)
				menu = open(MenuActivity.class);
			choose(menu, i);
			assertTrue(menu.isFinishing());
			Activity screen = next(menu, (Class<Activity>) screens[i]);
			assertTrue(names[i], shown(screen, R.id.tabBar));
		}
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void signOutClearsAllButLanguageAndShowsLogin() throws Exception {
		login(true);
		pref.edit().putString("languagePref", "ar").commit();
		MenuActivity menu = open(MenuActivity.class);
		// Row 10 is sign-out, which asks for confirmation first.
		choose(menu, 10);
		AlertDialog confirm = (AlertDialog) dialog();
		assertEquals(menu.getString(R.string.SignOutConfirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals("{languagePref=ar}", pref.getAll().toString());
		assertTrue(menu.isFinishing());
		LoginActivity login = next(menu, LoginActivity.class);
		assertTrue(shown(login, R.id.emailLogin));
	}
}
