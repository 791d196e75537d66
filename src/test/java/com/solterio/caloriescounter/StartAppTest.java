/*
 * Starts the app at SplashActivity under Robolectric and checks where it routes: login on a fresh
 * install, and summary, goal setting or profile according to preference flags left by login. With
 * no active network the splash instead shows the network-error alert, and its OK button finishes
 * it.
 */
package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start, as the README's start command runs it: SplashActivity, then the screen its routing picks. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

	private <T extends android.app.Activity> T afterSplash(Class<T> expected) throws Exception {
		SplashActivity splash = open(SplashActivity.class);
		picture(splash);
		// Advancing the main looper's clock three seconds runs the splash's posted work without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		T screen = next(splash, expected);
		picture(screen);
		return screen;
	}

	@Test
	public void freshInstallGoesToLogin() throws Exception {
		afterSplash(LoginActivity.class);
	}

	@Test
	public void routesByWhatLoginStored() throws Exception {
		int id = login(true);
		afterSplash(SummaryActivity.class);
		// Clearing isFirstGoal sends the start to goal setting; once the per-user profile flag is
		// also cleared, the profile screen wins.
		pref.edit().putBoolean("isFirstGoal", false).commit();
		afterSplash(SetGoalActivity.class);
		pref.edit().putBoolean(id + "isFirstProfile", false).commit();
		afterSplash(ProfileActivity.class);
	}

	@Test
	public void noNetworkShowsAlertAndOkCloses() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network fails the app's connectivity check before any routing happens.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = open(SplashActivity.class);
		AlertDialog alert = (AlertDialog) dialog();
		assertEquals(splash.getString(R.string.networkerror),
				shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertTrue(splash.isFinishing());
	}
}
