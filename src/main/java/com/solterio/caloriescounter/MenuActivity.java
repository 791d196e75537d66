/*
 * Hosts the slide-out menu: it activates a SlideoutHelper on its layout, adds a MenuFragment into
 * the placeholder, then opens the slide. Back closes the slide through the helper, which
 * getSlideoutHelper exposes to callers.
 */
package com.solterio.caloriescounter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.korovyansk.android.slideout.SlideoutHelper;

public class MenuActivity extends FragmentActivity {
	private SlideoutHelper mSlideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideout);
		mSlideoutHelper = new SlideoutHelper(this);
		mSlideoutHelper.activate();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.slideout_placeholder, new MenuFragment(), "menu").commit();
		mSlideoutHelper.open();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSlideoutHelper.close();
			// Consumes back, so the default finish does not run and closing is left to the helper.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}
}
