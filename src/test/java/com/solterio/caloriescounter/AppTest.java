/*
 * Base for the screen tests. Before each test it starts a stub server on a free port, points the
 * app's server globals at it, clears static singletons and caches, and routes AsyncTask work into
 * a paused executor. The tests themselves therefore decide when background work runs. Helpers open
 * activities, follow started intents, click, type and read views, and most end with flush. flush
 * alternates between running queued tasks and idling the main looper until both are quiet. Tests
 * rely on that order: an action, a flush, then checks on views, toasts, dialogs or direct server
 * calls.
 */
package com.solterio.caloriescounter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import helpers.Common;
import helpers.Utilities;

import java.util.concurrent.Callable;

import manager.AppManager;
import manager.HistoryDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared set-up: a fresh stub server, app state reset, and helpers to drive screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server is started for each test in startServer and stopped in stopServer.
	 */
	protected StubServer server;
	/**
	 * AsyncTask work waits here until runAll is called, so nothing runs in the background on its
	 * own.
	 */
	protected PausedExecutorService tasks = new PausedExecutorService();
	protected SharedPreferences pref;

	@Before
	public void startServer() {
		// Port 0 lets the system choose a free port, which is then read back with port().
		server = StubServer.start(0);
		Common.ServerIP = "127.0.0.1:" + server.port();
		// These URLs are built from ServerIP once at set-up. A test that changes ServerIP later
		// does not change them.
		Common.VideosFeedURL = "http://" + Common.ServerIP + "/feeds/api/users/ExampleChannel/uploads?v=2&alt=json";
		Common.BannersURL = "http://" + Common.ServerIP + "/Banners/Banners.plist";
		Common.VideoThumbsURL = "http://" + Common.ServerIP + "/vi/";
		Common.setLangID(1);
		// Clearing these statics stops state built in one test from carrying into the next within
		// the same JVM.
		AppManager.appManager = null;
		HistoryDate.instance = null;
		AddNewActivity.activities = null;
		VideosActivity.videoFileList = null;
		// Must happen before any activity starts a task, or that task would bypass the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		AppManager.getInstance().setFirst(true);
		// Today in ddMMyyyy form, taken in the default time zone at set-up.
		AppManager.getInstance().setCurrentDate(new java.text.SimpleDateFormat("ddMMyyyy").format(new java.util.Date()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Calls the server the way the app does. */
	protected String call(String callAndQuery) {
		return Utilities.getResponse("http://" + Common.ServerIP
				+ "/CaloriesCounterService.svc/sCaloriesCounter/" + callAndQuery);
	}

	/** Registers and logs in a user with a filled profile (and a plan when asked), storing prefs as LoginActivity does. */
	protected int login(boolean withPlan) throws Exception {
		// Register answers with the new user's ID as plain text. Each test can reuse the same
		// email because each test gets a fresh server.
		int id = Integer.parseInt(call("Register?Email=a@b.c&Password=pw"));
		call("UpdateProfile?UserID=" + id + "&Name=Sam&Gender=true&BirthDate=01/01/1990&Mobile=&Country=Jordan"
				+ "&Height=175&Weight=80&LifeStyleID=2&Date=" + AppManager.getInstance().getCurrentDate());
		if (withPlan)
			call("SetPlan?UserID=" + id + "&PlanDate=01012026&TargetDate=01012027&TargetWeight=75&TargetWeeklyRate=500&TargetCalories=2000");
		JSONObject user = new JSONObject(call("Login?Email=a@b.c&Password=pw"));
		// commit writes synchronously, so the prefs are in place before any screen reads them.
		pref.edit().putString("user", user.toString()).putInt("ID", id)
				.putBoolean(id + "isFirstProfile", true).putBoolean("isFirstGoal", withPlan).commit();
		return id;
	}

	/** Runs the app's background tasks and the UI thread until all is quiet. */
	protected void flush() {
		// Capped at 200 rounds. A round ends the loop only if it ran no tasks and a second runAll
		// also finds none, because idling the looper can queue new tasks.
		for (int i = 0; i < 200; i++) {
			int ran = tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (ran == 0 && tasks.runAll() == 0)
				break;
		}
	}

	/** Waits (up to 10 s) for work done on plain threads, such as NetworkThread. */
	protected void await(Callable<Boolean> done) throws Exception {
		// On timeout this returns without failing, so callers must assert the condition themselves
		// afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			flush();
			Thread.sleep(20);
		}
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup drives the activity to a created, resumed and visible state before the flush.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		flush();
		return a;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen the given one started last, opened as the app would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		// Each started Intent can be taken only once. If nothing was started, the null Intent ends
		// in a NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
		// Opens a new instance from the Intent. The starting activity is left as it was.
		return open(expected, i);
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		flush();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		flush();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String toast() {
		// Only the most recent toast is read, so an older toast cannot be checked once a newer one
		// is shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Prints the screen's activity and texts, and draws it to target/screens/<n>-<Activity>.png (native graphics). */
	protected void picture(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder(a.getClass().getSimpleName() + ":");
		collect(root, texts);
		System.out.println(texts);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		// Defaults to target/screens unless the screenshot.dir property is set.
		java.io.File dir = new java.io.File(System.getProperty("screenshot.dir", "target/screens"));
		dir.mkdirs();
		java.io.File[] old = dir.listFiles();
		// Files are numbered by how many already exist in the directory, so each call writes a new
		// file.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir,
				old.length + "-" + a.getClass().getSimpleName() + ".png"))) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void collect(View v, StringBuilder texts) {
		// A view that is not visible is skipped with all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), texts);
	}

	protected boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
