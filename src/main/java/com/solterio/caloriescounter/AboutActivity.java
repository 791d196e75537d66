/*
 * Shows a banner carousel fed by a remote list of banners. When a network is available, GetXMLData
 * reads the feed into two parallel lists of image URLs and target links. It then starts one
 * SetImageOperation per image, and each one downloads a bitmap and appends it to the ViewFlipper.
 * Touching the flipper opens the link whose index is the tag of the banner on screen, through
 * openInBrowser, which only passes on http and https links. Without a network an alert is shown
 * whose button closes the activity; the slide button opens the menu, and Back starts the summary
 * screen.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;
import helpers.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AboutActivity extends Activity implements View.OnTouchListener {

	ViewFlipper vf;
	Button OpenUrl;

	/**
	 * Next tag to give a banner view; it equals the number of views added so far, and
	 * SetImageOperation reads and increments it in onPostExecute on the UI thread.
	 */
	int bannerCount = 0;

	/**
	 * Image URLs and their target links, filled together by GetXMLData so that index i of both
	 * comes from the same dict entry; both stay null until GetXMLData assigns them.
	 */
	ArrayList<String> Image_URL;
	ArrayList<String> Image_Link;

	/**
	 * Created in GetXMLData.onPreExecute and dismissed in its onPostExecute; it is not cancelable,
	 * so it stays up until the feed task ends.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_about);

		TextView iv = (TextView) findViewById(R.id.titleimage);
		// The title is entry 9 of the menulist array, and the save button of the shared header has
		// no use on this screen.
		iv.setText(getResources().getStringArray(R.array.menulist)[9]);

		Button btnSave = (Button) findViewById(R.id.savebutton);
		btnSave.setVisibility(View.GONE);

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);

		vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		vf.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Each banner view is tagged with the bannerCount it was added with, so the tag
				// indexes Image_Link. Before any banner view is added there is no current view.
				if (vf.getCurrentView() == null)
					return false;
				int tag = (Integer) vf.getCurrentView().getTag();

				openInBrowser(Image_Link.get(tag).toString());

				return false;
			}
		});
		// Each banner stays 3000 ms, i.e. 3 seconds, once flipping is started after the feed is
		// read.
		vf.setFlipInterval(3000);

		// The feed is only requested when a network is available; otherwise the alert's single
		// button both dismisses it and finishes the activity.
		if (Utilities.isNetworkAvailable(this)) {
			new GetXMLData().execute();
		} else {
			final AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("" + getResources().getString(R.string.networkerrortitle) + "");
			alert.setMessage("" + getResources().getString(R.string.networkerror)
					+ "");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setButton("" + getResources().getString(R.string.ok) + "", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
					finish();
				}
			});
			alert.show();

		}

		btnSlider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// 40 dp converted to pixels for the slide-out width, e.g. 80 px at a density
					// of 2.0; the zero transition stops the default activity animation when the
					// menu opens.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					SlideoutActivity.prepare(AboutActivity.this,
							R.id.tabBar, width);
					startActivity(new Intent(AboutActivity.this,
							MenuActivity.class));
					overridePendingTransition(0, 0);
				} catch (Exception e) {

				}

			}
		});

	}

	/**
	 * Fetches the URL synchronously with a new HttpClient and decodes the whole body as a bitmap,
	 * so it is only called from a background thread. Any status other than 200 throws an
	 * IOException carrying the code and reason phrase, e.g. "Download failed, HTTP response code
	 * 404 - Not Found". Bytes that BitmapFactory cannot decode give null rather than an exception.
	 */
	private static Bitmap downloadBitmap(String url) throws IOException {
		HttpUriRequest request = new HttpGet(url.toString());
		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse response = httpClient.execute(request);

		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);

			Bitmap bitmap = BitmapFactory
					.decodeByteArray(bytes, 0, bytes.length);
			return bitmap;
		} else {
			throw new IOException("Download failed, HTTP response code "
					+ statusCode + " - " + statusLine.getReasonPhrase());

		}
	}

	/**
	 * Opens the link in whatever app handles ACTION_VIEW, but only when its scheme is http or
	 * https, compared without case; a bare host name with no scheme, or any other scheme, returns
	 * without doing anything.
	 */
	private void openInBrowser(String link) {
		Uri uri = Uri.parse(link);
		String scheme = uri.getScheme();
		if (scheme == null
				|| !(scheme.equalsIgnoreCase("http") || scheme
						.equalsIgnoreCase("https"))) {
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Back starts the summary screen in place of the default behaviour, and this activity is not
	 * finished here.
	 */
	public void onBackPressed() {
		Intent intent = new Intent().setClass(this, SummaryActivity.class);
		startActivity(intent);
	}

	/**
	 * One task per banner URL, each adding the bitmap that it downloaded. Each
	 * completed task appends a view tagged with the current counter and bumps it, so tags run 0,
	 * 1, 2 in completion order.
	 */
	private class SetImageOperation extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Any failure, including a non-200 status thrown by downloadBitmap, is logged and
			// becomes a null result.
			try {
				String URL = params[0];

				return downloadBitmap(URL);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap downloadBitmap) {
			// A view is added and counted even when the bitmap is null, so bannerCount always
			// equals the number of views in the flipper.
			ImageView image = new ImageView(getApplicationContext());
			image.setBackgroundDrawable(new BitmapDrawable(downloadBitmap));
			image.setTag(bannerCount);
			bannerCount++;
			vf.addView(image);

		}

	}

	private class GetXMLData extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {

			// onPreExecute already runs on the UI thread, so runOnUiThread executes this block
			// immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = new ProgressDialog(AboutActivity.this);
					progressDialog.setMessage("" + getResources().getString(R.string.Loading) + "");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			// The task ignores its parameters; the feed address always comes from
			// Common.BannersURL.
			String URL = Common.BannersURL;

			try {
				// Create a new URL object by passing the URL of the XML as a
				// parameter
				URL url = new URL(URL);

				// Create a new instance of the Document Builder Factory
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();

				// Keep external entities from being resolved
				try {
					// If the parser rejects either feature the error is only logged and parsing
					// goes on without it.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException pce) {
					pce.printStackTrace();
				}

				// Get the Document Builder
				DocumentBuilder db = dbf.newDocumentBuilder();

				// Get the document from the XML referenced by the URL object
				InputStream in = url.openStream();
				Document doc = db.parse(new InputSource(in));
				in.close();

				// Normalize the XML structure
				doc.getDocumentElement().normalize();

				// Loop through the XML

				NodeList nList = doc.getElementsByTagName("dict");

				// The lists are made only after the document has parsed, so a failure to open or
				// parse the feed leaves them null, which onPostExecute reports as a network error.
				Image_Link = new ArrayList<String>();
				Image_URL = new ArrayList<String>();
				for (int i = 0; i < nList.getLength(); i++) {

					/********* Process each entry ***************/

					Node node = nList.item(i);
					// In each dict the first string element holds the image URL and the second the
					// link; a dict lacking either, or with an empty one, throws into the catch
					// below and ends the loop.
					Element fstElmnt = (Element) node;
					Element nameElement = (Element) fstElmnt
							.getElementsByTagName("string").item(0);
					NodeList nameList = nameElement.getChildNodes();
					Image_URL.add(nameList.item(0).getNodeValue()
							.toString());

					nameElement = (Element) fstElmnt
							.getElementsByTagName("string").item(1);
					nameList = nameElement.getChildNodes();
					Image_Link.add(nameList.item(0).getNodeValue()
							.toString());

				}

			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);

			}

			// The returned string is not used; onPostExecute decides from the lists instead.
			return "Executed";

		}

		@Override
		protected void onPostExecute(String result) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The lists are only made once the feed has been read and parsed.
			if (Image_URL == null) {
				Toast.makeText(AboutActivity.this, getResources().getString(
						R.string.networkerror), Toast.LENGTH_LONG).show();
				return;
			}

			// Each URL gets its own background download, so flipping starts before any view has
			// arrived and banners join the rotation as they complete.
			for (int x = 0; x < Image_URL.size(); x++) {

				Log.d("Url", Image_URL.get(x).toString());
				new SetImageOperation()
						.execute(Image_URL.get(x).toString());
			}
			
			vf.startFlipping();

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			openInBrowser(Image_Link.get(bannerCount).toString());

			break;

		}

		return false;
	}

}
