/*
 * Robolectric tests of the screens a logged-in user reaches from the summary. Each test logs in
 * through the inherited helpers, seeds records with call, and opens a screen directly or through
 * the slide-out menu. It then checks texts, bitmaps, toasts, dialogs and started intents. Failures
 * are made by stopping server, pointing Common at a local server that only redirects, or clearing
 * the active network; each affected screen must then show the network-error toast or alert.
 */
package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import helpers.Common;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import manager.AppManager;

import org.achartengine.GraphicalActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Summary, charts, videos, SMS services, settings and about, opened as a logged-in user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SummaryScreensTest extends AppTest {
	/**
	 * Holds the menu opened by the latest viaMenu call, so a test can read its list afterwards.
	 */
	MenuActivity menu;

	/** Opens the slide-out menu of a screen and taps entry pos. */
	private <T extends Activity> T viaMenu(Activity from, int pos, Class<T> cls) {
		click(from, R.id.BtnSlide);
		menu = next(from, MenuActivity.class);
		// Positions are list indices; the tests here use 5 for videos, 6 for summary, 7 for SMS
		// services, 8 for settings and 9 for about.
		shadowOf(list(menu)).performItemClick(pos);
		flush();
		return next(menu, cls);
	}

	private ListView list(MenuActivity m) {
		// The menu entries live in a support ListFragment tagged "menu", not in the activity's own
		// layout.
		return ((ListFragment) m.getSupportFragmentManager().findFragmentByTag("menu")).getListView();
	}

	private SummaryActivity summary() throws Exception {
		login(true);
		return open(SummaryActivity.class);
	}

	/** Taps the last view that shows the given text. */
	private void tap(Activity a, int textId) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so
		// several can match; the last found is tapped, and none found throws.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
		flush();
	}

	/** The texts of the chart screen's list, each followed by '|'. */
	private String texts(GraphicalActivity g) {
		StringBuilder b = new StringBuilder();
		// The stub GraphicalActivity sets a ScrollView as content, and its only child is the
		// vertical LinearLayout of TextViews.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup list = (ViewGroup) scroll.getChildAt(0);
		// A series' values share one TextView separated by newlines; turning these into '|' makes
		// each value its own field, so a chart title, a series title and two points give four
		// fields.
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(((TextView) list.getChildAt(i)).getText().toString().replace('\n', '|')).append('|');
		return b.toString();
	}

	private Intent started(Activity a, String action) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// start; with none started it is null and the action check throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(action, i.getAction());
		return i;
	}

	@Test
	public void summaryShowsTheDayTotalsAndOpensItsScreens() throws Exception {
		int id = login(true);
		String d = AppManager.getInstance().getCurrentDate();
		call("EatItem?UserID=" + id + "&FoodTypeID=1&ItemID=1&Quantity=2&Date=" + d);
		for (int i = 0; i < 3; i++)
			call("DrinkWaterCups?UserID=" + id + "&Date=" + d);
		call("ManageActivityDetail?ActivityID=1&UserID=" + id + "&Date=" + d + "&Duration=30&Calories=140");
		SummaryActivity s = viaMenu(open(SummaryActivity.class), 6, SummaryActivity.class);
		// The day goal 2140 is the empty day's 2000 plus the 140 burned; 190 of 2140 is 8.9%,
		// shown and set on the bar as 8, so the percentage is truncated; 750 ml is three cups of
		// 250 ml and picks picture w3.
		assertEquals("2140|190|1|1|50|8%|750ml", text(s, R.id.daygoalval) + "|" + text(s, R.id.consumedval) + "|"
				+ text(s, R.id.fatsvalue) + "|" + text(s, R.id.protensvalue) + "|" + text(s, R.id.carbsvalue) + "|"
				+ text(s, R.id.progressView) + "|" + text(s, R.id.waterImg));
		assertEquals(8, ((android.widget.ProgressBar) s.findViewById(R.id.progressBar1)).getProgress());
		assertTrue(((BitmapDrawable) s.findViewById(R.id.waterImg).getBackground()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(s.getResources(), R.drawable.w3)));

		// The left arrow moves the shown day back by one; the label uses "dd MMM yyyy" while
		// getCurrentDate gives "ddMMyyyy", so the expected text is rebuilt from it.
		click(s, R.id.leftArrSummary);
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("ddMMyyyy").parse(d));
		c.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()), text(s, R.id.editText1));
		assertEquals("2000|0|0%|0ml", text(s, R.id.daygoalval) + "|" + text(s, R.id.consumedval) + "|"
				+ text(s, R.id.progressView) + "|" + text(s, R.id.waterImg));
		click(s, R.id.rightSummary);
		assertEquals("190", text(s, R.id.consumedval));

		click(s, R.id.fbShareButton);
		// The share toast appears later than the click, so the test waits for it before asserting.
		await(() -> s.getString(R.string.fbStr).equals(toast()));
		assertEquals(s.getString(R.string.fbStr), toast());

		tap(s, R.string.AddFood);
		assertEquals(FoodActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		tap(s, R.string.AddActivity);
		assertEquals(ActivityActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		tap(s, R.string.SummaryGraphs);
		next(s, ChartActivity.class);
	}

	@Test
	public void chartsListTheirSeriesAndAnEmptyAnswerShowsNetworkError() throws Exception {
		int id = login(true);
		String d = AppManager.getInstance().getCurrentDate();
		call("EatItem?UserID=" + id + "&FoodTypeID=2&ItemID=1&Quantity=2&Date=" + d);
		call("ManageActivityDetail?ActivityID=1&UserID=" + id + "&Date=" + d + "&Duration=30&Calories=140");
		call("UpdateProfile?UserID=" + id + "&Weight=78&Date=01012020");
		call("UpdateProfile?UserID=" + id + "&Weight=78&Date=01012021"); // unchanged: no new point
		SummaryActivity s = open(SummaryActivity.class);
		click(s, R.id.savebutton);
		ChartActivity ch = next(s, ChartActivity.class);
		// getCurrentDate is ddMMyyyy; this rebuilds it as the dd/MM/yyyy label the stub chart
		// prints for time-series points.
		String today = d.substring(0, 2) + "/" + d.substring(2, 4) + "/" + d.substring(4);
		// parseInt drops a leading zero, so month "03" becomes 3, matching the category label of
		// the two bar charts.
		int month = Integer.parseInt(d.substring(2, 4));
		// Weight is a time series with dated points; calories and nutrition are category series
		// with one entry per month, and whole values print without ".0" while fat stays 0.6.
		String[] expected = { "Weight|Weight (kg)|01/01/2020: 78|" + today + ": 80|",
				"Calories|Eaten calories|" + month + ": 190|Burned calories|" + month + ": 140|",
				"Nutrition|Fats|" + month + ": 0.6|Proteins|" + month + ": 1|Carbohydrates|" + month + ": 50|" };
		ListView list = (ListView) ch.findViewById(R.id.chartsList);
		for (int i = 0; i < 3; i++) {
			shadowOf(list).performItemClick(i);
			flush();
			GraphicalActivity g = next(ch, GraphicalActivity.class);
			if (i == 1)
				picture(g);
			assertEquals(expected[i], texts(g));
		}

		// With the server gone the chart's data request fails: a network-error toast and no
		// GraphicalActivity.
		server.stop();
		shadowOf(list).performItemClick(1);
		flush();
		assertEquals(ch.getString(R.string.networkerror), toast());
		assertNull(shadowOf(ch).getNextStartedActivity());
	}

	@Test
	public void videosNewestFirstAndATapOpensTheVideo() throws Exception {
		VideosActivity v = viaMenu(summary(), 5, VideosActivity.class);
		ListView list = (ListView) v.findViewById(R.id.videosListView);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.append(((TextView) row.findViewById(R.id.VideoTitle)).getText()).append('|');
			assertNotNull(((ImageView) row.findViewById(R.id.VideoThumbnail)).getDrawable());
		}
		final ImageView thumb = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.VideoThumbnail);
		// The thumbnail is replaced once its picture has loaded; waiting for a 48-pixel-wide
		// bitmap marks that point, after which the first pixel identifies the picture.
		await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals(0xFFAD1457, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0)); // vid003's own picture
		assertEquals("Healthy breakfast ideas|Ten minute morning workout|Counting calories: the basics|", titles.toString());
		shadowOf(list).performItemClick(0);
		assertEquals("http://" + Common.ServerIP + "/v/vid003?version=3", started(v, Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void smsServicesListAndATapOpensMessaging() throws Exception {
		final SMS_Activity sms = viaMenu(summary(), 7, SMS_Activity.class);
		// The adapter may be set after the screen opens, so the test waits for it before counting
		// rows.
		await(() -> sms.getListAdapter() != null);
		assertEquals(3, sms.getListAdapter().getCount());
		View row = sms.getListAdapter().getView(1, null, sms.getListView());
		assertEquals("Fitness Coach", ((TextView) row.findViewById(R.id.ProviderName)).getText().toString());
		final ImageView logo = (ImageView) row.findViewById(R.id.imgProvider);
		await(() -> logo.getDrawable() != null);
		assertEquals(48, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		shadowOf(sms.getListView()).performItemClick(1);
		// An ACTION_VIEW intent on an "sms:" URI with an "sms_body" extra opens a messaging app
		// with number and text filled in.
		Intent i = started(sms, Intent.ACTION_VIEW);
		assertEquals("sms:2020", i.getDataString());
		assertEquals("FIT", i.getStringExtra("sms_body"));
		assertEquals(sms.getString(R.string.openSMSStr), toast());
	}

	@Test
	public void aboutBannersFlipAndATapOpensTheLink() throws Exception {
		AboutActivity a = viaMenu(summary(), 9, AboutActivity.class);
		ViewFlipper vf = (ViewFlipper) a.findViewById(R.id.ViewFlipper01);
		assertEquals(2, vf.getChildCount());
		assertEquals(320, ((BitmapDrawable) vf.getChildAt(0).getBackground()).getBitmap().getWidth());
		assertFalse(((BitmapDrawable) vf.getChildAt(0).getBackground()).getBitmap()
				.sameAs(((BitmapDrawable) vf.getChildAt(1).getBackground()).getBitmap()));
		assertTrue(vf.isFlipping());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(1, vf.getDisplayedChild());
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN, with no ACTION_UP, is enough to open the link.
		vf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("http://" + Common.ServerIP + "/about/2", started(a, Intent.ACTION_VIEW).getDataString());
	}

	/** A server whose every answer redirects to itself: a protocol error (circular redirect). */
	private com.sun.net.httpserver.HttpServer redirecting() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort().
		com.sun.net.httpserver.HttpServer h = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			x.getResponseHeaders().set("Location", "/");
			// Length -1 sends no body; the Location of "/" sends the client straight back to the
			// same path.
			x.sendResponseHeaders(302, -1);
			x.close();
		});
		h.start();
		return h;
	}

	@Test
	public void summaryAndVideosShowTheNetworkErrorWhenACallFails() throws Exception {
		SummaryActivity s = summary();
		String err = s.getString(R.string.networkerror);
		server.stop();
		// The previous-day request now fails, and the fields show the empty-day values 2000 and
		// 0%.
		click(s, R.id.leftArrSummary);
		assertEquals(err, toast());
		assertEquals("2000|0%", text(s, R.id.daygoalval) + "|" + text(s, R.id.progressView));
		// Each screen opened with the server down adds exactly one toast, counting from the
		// arrow's one.
		open(SummaryActivity.class);
		assertEquals(2, ShadowToast.shownToastCount());
		open(VideosActivity.class);
		assertEquals(3, ShadowToast.shownToastCount());

		com.sun.net.httpserver.HttpServer bad = redirecting();
		// Both the static host and the feed URL are repointed, so summary and videos requests meet
		// the redirect loop; the server stops only after both screens opened.
		Common.ServerIP = "127.0.0.1:" + bad.getAddress().getPort();
		Common.VideosFeedURL = "http://" + Common.ServerIP + "/";
		open(SummaryActivity.class);
		open(VideosActivity.class);
		bad.stop(0);
		assertEquals(err, toast());
	}

	@Test
	public void aboutWithoutItsFeedShowsTheNetworkErrorAndATapDoesNothing() throws Exception {
		login(true);
		// With the server stopped before the screen opens, a touch on the flipper must start
		// nothing.
		server.stop();
		AboutActivity a = open(AboutActivity.class);
		assertEquals(a.getString(R.string.networkerror), toast());
		long t = SystemClock.uptimeMillis();
		a.findViewById(R.id.ViewFlipper01).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void offlineScreensShowTheAlert() throws Exception {
		login(true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network each of the three screens shows the alert dialog rather than a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Class<? extends Activity> cls : new Class[] { SMS_Activity.class, AboutActivity.class, VideosActivity.class }) {
			Activity a = open(cls);
			assertEquals(cls.getSimpleName(), a.getString(R.string.networkerror),
					shadowOf((AlertDialog) dialog()).getMessage().toString());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void arabicIsChosenKeptAcrossStartsAndEnglishComesBack() throws Exception {
		SettingsActivity st = viaMenu(summary(), 8, SettingsActivity.class);
		((Spinner) st.findViewById(R.id.spinner)).setSelection(2);
		flush();
		// Spinner position 2 is Arabic: the choice is stored as "ar", the language id becomes 2,
		// and settings finishes and restarts itself in that language.
		assertTrue(st.isFinishing());
		assertEquals("ar", pref.getString("languagePref", null));
		assertEquals(2, Common.getLangID());
		st = next(st, SettingsActivity.class);
		assertEquals("الإعدادات", text(st, R.id.titleimage));
		((Spinner) st.findViewById(R.id.spinner)).setSelection(2);
		flush();
		assertFalse(st.isFinishing());

		SummaryActivity s = viaMenu(st, 6, SummaryActivity.class);
		assertEquals("الملخص", text(s, R.id.titleimage));
		assertEquals("الملف الشخصي", list(menu).getAdapter().getItem(0));
		assertFalse(s.isFinishing());
		picture(s);
		click(s, R.id.leftArrSummary);
		// The day key must stay eight ASCII digits while the Arabic locale is active.
		assertTrue(AppManager.getInstance().getCurrentDate(), AppManager.getInstance().getCurrentDate().matches("[0-9]{8}"));

		// Forcing English in memory and restarting from the splash shows that the stored "ar"
		// preference is applied again on start.
		Common.setLocale("en", RuntimeEnvironment.getApplication());
		SplashActivity splash = open(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		s = next(splash, SummaryActivity.class);
		assertEquals("الملخص", text(s, R.id.titleimage));
		assertEquals(2, Common.getLangID());

		st = viaMenu(s, 8, SettingsActivity.class);
		((Spinner) st.findViewById(R.id.spinner)).setSelection(1);
		flush();
		// Position 1 is English, which resets the preference, the language id and the default
		// Locale.
		assertEquals("en", pref.getString("languagePref", null));
		assertEquals(1, Common.getLangID());
		assertEquals("Settings", text(next(st, SettingsActivity.class), R.id.titleimage));
		assertEquals("en", Locale.getDefault().getLanguage());
	}
}
