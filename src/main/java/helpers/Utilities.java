/*
 * Static helpers shared by the screens: a connectivity check, one app-wide progress dialog,
 * blocking HTTP GETs to the app server, and a Facebook feed post that reports by toast.
 * callService builds each server URL from Common.ServerIP and the current language id and fetches
 * it through getResponse. The parsers turn the "" that getResponse gives on any failure into empty
 * lists or a JSONException.
 */
package helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.solterio.caloriescounter.ActivityActivity;
import com.solterio.caloriescounter.R;
import com.solterio.caloriescounter.SingleFacebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utilities {
	/**
	 * Holds at most one dialog; dismissProgressDialog sets it to null, so a second dismiss does
	 * nothing.
	 */
	private static ProgressDialog progressDialog;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean CheckIfApplicationIsConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static void showProgressDialog(Context context, String title, String message) {
		// Dismissing first keeps a newer dialog from orphaning an older one that nothing could
		// close.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	// The body of a GET, or "" when the call fails or does not answer 200.
	public static String getResponse(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// Any other status, such as 404 or 500, leaves the body unread and returns "".
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// A call to the app's server: "<Call>?<query>", with the language added.
	public static String callService(String callAndQuery) {
		return getResponse("http://" + Common.ServerIP + "/CaloriesCounterService.svc/sCaloriesCounter/"
				+ callAndQuery + "&LanguageID=" + Common.getLangID());
	}

	public static void ShareOnFacebook(Activity activity, Context context, String message) {
		ShareOnFacebook(activity, context, false, message);
	}

	// Posts the message to the user's feed; after an activity's share the activities list opens.
	public static void ShareOnFacebook(final Activity activity, Context context,
			boolean isActivity, String message) {
		Bundle params = new Bundle();
		params.putString("message", message);
		// The runner sends the request on its own thread and returns at once, so the callbacks run
		// off the UI thread and show() moves each toast onto it.
		new AsyncFacebookRunner(SingleFacebook.getFacebook()).request("me/feed", params, "POST",
				new AsyncFacebookRunner.RequestListener() {
					public void onComplete(String response, Object state) {
						show(activity, R.string.successfulPost);
					}

					public void onIOException(IOException e, Object state) {
						show(activity, R.string.networkerror);
					}

					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						show(activity, R.string.networkerror);
					}

					public void onMalformedURLException(MalformedURLException e, Object state) {
						show(activity, R.string.networkerror);
					}

					public void onFacebookError(FacebookError e, Object state) {
						show(activity, R.string.fbStr);
					}
				}, null);
		// The list opens right after the post is queued, without waiting for its outcome, so the
		// toast can appear over the next screen.
		if (isActivity)
			activity.startActivity(new Intent(activity, ActivityActivity.class));
	}

	private static void show(final Activity activity, final int message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
