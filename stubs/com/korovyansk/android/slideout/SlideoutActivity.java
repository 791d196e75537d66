// Stand-in for the slide-out menu library's SlideoutActivity: remembers the view id and width only (no screenshot).
package com.korovyansk.android.slideout;

import android.app.Activity;

public class SlideoutActivity {
	static int sId, sWidth;

	public static void prepare(Activity activity, int id, int width) {
		sId = id;
		sWidth = width;
	}
}
