/*
 * Lists videos from a remote feed. With a network it wires the slide-out menu and then either
 * reuses the static videoFileList from an earlier load or runs GetVideos. GetVideos downloads
 * Common.VideosFeedURL on a background thread and parses it into the jsonObject field. On the UI
 * thread it walks feed.entry from last to first, building Video objects with id, title, URL and
 * thumbnail URL, and binds them through VideoThumbnaildapter. Tapping a row opens its URL with
 * ACTION_VIEW. Without a network an alert closes the activity, and back starts SummaryActivity.
 */
package com.solterio.caloriescounter;

import adapters.VideoThumbnaildapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;
import helpers.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import manager.AppManager;

import models.Video;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosActivity extends Activity {
	AppManager appManager;
	ListView videosContainer ;
	JSONObject jsonObject;
	ProgressDialog progressDialog;
	/**
	 * The list is static, so it outlives this activity and lets a later visit skip the download.
	 * It is reset to null when parsing fails, so the next visit downloads again.
	 */
	VideoThumbnaildapter videoAdapter;public static ArrayList<Video> videoFileList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videos);
		appManager = AppManager.getInstance();
		TextView iv = (TextView) findViewById(R.id.titleimage);
		// The title is the menu list entry at index 5.
		iv.setText(getResources().getStringArray(R.array.menulist)[5]);
		((Button) findViewById(R.id.savebutton)).setVisibility(View.GONE);
		if (Utilities.isNetworkAvailable(this)) {
			ImageView btnSlider =(ImageView) findViewById(R.id.BtnSlide);
			 btnSlider.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int padding_in_dp = 40;
					int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getResources().getDisplayMetrics());
					// Prepares the slide-out over the tab bar with a 40 dp margin converted to
					// pixels, then opens the menu with no animation.
					SlideoutActivity.prepare(VideosActivity.this, R.id.tabBar,padding_in_px);
					startActivity(new Intent(VideosActivity.this, MenuActivity.class));
					overridePendingTransition(0, 0);

				}
			});
			// null means the list was never loaded in this process or the last parse failed.
			if(videoFileList == null)
			{
				 new GetVideos().execute();
			}
			else
			{
				videosContainer = (ListView) findViewById(R.id.videosListView);
				videosContainer.invalidateViews();
				videoAdapter = new VideoThumbnaildapter(this, R.layout.video_row, videoFileList);
				videosContainer.setAdapter(videoAdapter);
				/*-------------- Open the video -----------------*/

				videosContainer.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row position indexes the same list given to the adapter, so arg2
						// selects the tapped video.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(videoFileList.get(arg2).getURL())));
					}
				});
				
			}
		} else {
			final AlertDialog alert = new AlertDialog.Builder(this).create();

			alert.setTitle(getResources().getString(R.string.networkerrortitle)
					+ "");
			alert.setMessage(getResources().getString(R.string.networkerror)
					+ "");
			alert.setIcon(android.R.drawable.ic_dialog_alert);

			alert.setButton(
					getResources().getString(R.string.ok) + "",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
							VideosActivity.this.finish();
						}
					});
			alert.show();
		}
	
	}

	/*-------------- Get the Video file -----------------*/

	private class GetVideos extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Every path through onPostExecute dismisses this dialog.
			progressDialog = ProgressDialog
					.show(VideosActivity.this,
							"",
							VideosActivity.this.getResources().getString(
									R.string.Loading));
			super.onPreExecute();
		}

		public String getJSON() {

			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();

			HttpGet httpGet = null;
			try {

				// A non-200 status or a caught exception leaves the body empty, which makes the
				// JSON parse in doInBackground fail.
				httpGet = new HttpGet(
						Common.VideosFeedURL);

				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								VideosActivity.this,
								VideosActivity.this.getResources().getString(
										R.string.networkerror), Toast.LENGTH_LONG)
								.show();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();

			return builder.toString();
		}

		@Override
		protected void onPostExecute(Void result) {

			JSONObject feed;
			// jsonObject is assigned only on a successful parse, so it is null here when this
			// activity has not parsed any reply.
			if (jsonObject == null) {
				Toast.makeText(VideosActivity.this, getResources().getString(
						R.string.networkerror), Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				return;
			}
			try {
				feed = jsonObject.getJSONObject("feed");

				JSONArray videosArray = feed.getJSONArray("entry");
				Log.e("lenth", "" + videosArray.length());
				
				videoFileList = new ArrayList<Video>();
				// Walks the entries from last to first, so the list is reversed from feed order.
				// Three entries are added as 2, 1, 0.
				int i = videosArray.length() - 1;
				for (; i >= 0; i--) {
					JSONObject jo = videosArray.getJSONObject(i);
					String Title = jo.getJSONObject("title").getString("$t");
					String URL = jo.getJSONObject("content").getString("src");
					// The video id is the text between "/v/" and the first "?". For example,
					// ".../v/abc123?x=1" gives "abc123".
					String videoID = URL.split("/v/")[1].split("\\?")[0];
					Video video = new Video();
					video.set_ID(videoID);
					video.setTitle(Title);
					video.setURL(URL);
					// The thumbnail address is VideoThumbsURL, then the id, then "/mqdefault.jpg".
					video.set_ThumbUrl(Common.VideoThumbsURL + videoID
							+ "/mqdefault.jpg");
					videoFileList.add(video);
				}


				videosContainer = (ListView) findViewById(R.id.videosListView);
				 videoAdapter = new VideoThumbnaildapter(VideosActivity.this, R.layout.video_row, videoFileList);
				videosContainer.setAdapter(videoAdapter);
				/*-------------- Open the video -----------------*/

				videosContainer.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(videoFileList.get(arg2).getURL())));
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				// Clearing the list makes the next onCreate download again. The list view keeps
				// whatever it already showed.
				videoFileList = null;
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The reply is parsed on the background thread and stored in the field that
				// onPostExecute reads.
				jsonObject = new JSONObject(getJSON());
				Log.d("Returned Type", jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	@Override
	public void onBackPressed() {
		// Back starts SummaryActivity instead of finishing this activity.
		Intent intent = new Intent().setClass(this, SummaryActivity.class);
		startActivity(intent);
	}
}
