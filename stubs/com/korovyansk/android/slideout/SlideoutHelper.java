// Stand-in for the slide-out menu library's SlideoutHelper: no animation; close finishes the menu activity.
package com.korovyansk.android.slideout;

import android.app.Activity;

public class SlideoutHelper {
	Activity mActivity;

	public SlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	public void activate() {
	}

	public void open() {
	}

	public void close() {
		mActivity.finish();
		mActivity.overridePendingTransition(0, 0);
	}
}
