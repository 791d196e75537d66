package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Common {

	// Settings: the app's server (host:port), the two outside feeds and the video thumbnails' host, all on this machine by default.
	public static String ServerIP = System.getProperty("caloriescounter.server", "127.0.0.1:8089");
	public static String VideosFeedURL = "http://" + ServerIP
			+ "/feeds/api/users/ExampleChannel/uploads?v=2&alt=json&start-index=1&max-results=50";
	public static String VideoThumbsURL = "http://" + ServerIP + "/vi/";
	public static String BannersURL = "http://" + ServerIP + "/Banners/Banners.plist";

	// 1 English, 2 Arabic
	private static int LangID = 1;

	public static int getLangID() {
		return LangID;
	}

	public static void setLangID(int langID) {
		LangID = langID;
	}

	public static void setLocale(String lang, Context context) {
		// Only the resources follow the language: a default Arabic locale would write dates and numbers in
		// Arabic-Indic digits, which the server and the parsers do not read.
		Locale locale = new Locale(lang);
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
		setLangID(lang.equals("ar") ? 2 : 1);
	}

	// Keeps the language and restarts the screen only when the shown locale changes.
	public static void setLocaleAndRefresh(String lang, Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("languagePref", lang).commit();
		if (lang.equals(activity.getResources().getConfiguration().locale.getLanguage())) {
			setLangID(lang.equals("ar") ? 2 : 1);
			return;
		}
		setLocale(lang, activity);
		activity.finish();
		activity.startActivity(activity.getIntent());
	}
}
