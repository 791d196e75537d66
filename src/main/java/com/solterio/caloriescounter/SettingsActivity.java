/*
 * Shows the settings screen, whose only active control is a language spinner that switches the app
 * locale through Common and records a language ID. It reuses the shared title bar: the title comes
 * from the menulist array, the save button is hidden, and the slide button opens the menu. Back
 * goes to the summary screen, and a touch handler opens a banner link in the browser.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements View.OnTouchListener{
	int bannerCount = 0;
	Button OpenUrl;
	ArrayList<String> Image_URL;
	ArrayList<String> Image_Link;
	String currLang = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		TextView iv = (TextView) findViewById(R.id.titleimage);
		String[] items = getResources().getStringArray(R.array.menulist);
		iv.setText(items[8]);
		Button b = (Button) findViewById(R.id.savebutton);
		b.setVisibility(View.GONE);
		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());
				SlideoutActivity.prepare(SettingsActivity.this, R.id.tabBar,
						width);
				startActivity(new Intent(SettingsActivity.this,
						MenuActivity.class));
				overridePendingTransition(0,0);
			}
		});

		final Spinner spinner = (Spinner) findViewById(R.id.spinner);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.languages_array,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
		     @Override
		     public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		         // Position 0 changes nothing, including the selection Android reports when the
		         // spinner is first laid out. Position 1 sets English with ID 1, and position 2
		         // sets Arabic with ID 2.
		         if(pos == 1)
		         {
		        	 Toast.makeText(parent.getContext(), "You have selected English", Toast.LENGTH_SHORT).show();
		        	 Common.setLocaleAndRefresh("en", SettingsActivity.this);
		        	 Common.setLangID(1);
		         }else if(pos == 2)
		         {
		        	 Toast.makeText(parent.getContext(), "You have selected Arabic", Toast.LENGTH_SHORT).show();
		        	 Common.setLocaleAndRefresh("ar", SettingsActivity.this);
		        	 Common.setLangID(2);
		         }
		     }

		     @Override
		     public void onNothingSelected(AdapterView<?> parent) {
		     }
		});
		
		
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so this activity is not finished and stays below the summary
		// screen.
		Intent intent = new Intent().setClass(this, SummaryActivity.class);
		
	    startActivity(intent);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if(action==MotionEvent.ACTION_DOWN){
			Log.d("Enter +++ ", "enter");
			// Opens the link at index bannerCount, which stays 0 in this class, on finger down.
			// Returning false leaves the touch event unconsumed.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Image_Link.get(bannerCount).toString()));
			startActivity(browserIntent);
		}
		return false;
	}
}
