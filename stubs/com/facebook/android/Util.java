// Stand-in for the Facebook Android SDK's Util class: only clears the web view cookies.
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

public class Util {
	public static void clearCookies(Context context) {
		try {
			CookieManager.getInstance().removeAllCookie();
		} catch (Throwable t) {
			// no web view under a test host
		}
	}
}
