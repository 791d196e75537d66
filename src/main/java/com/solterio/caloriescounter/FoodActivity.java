/*
 * Shows one day's meal list, a date stepper and a row of ten water glasses whose count is synced
 * with a remote service by HTTP GET. Creating the screen and each date step run LoadMeals.
 * LoadMeals shows the shared progressDialog, starts AddRemoveWaterCups with flag 2 to fetch the
 * cup count, and builds a MealParser for the stored user ID and the AppManager date in the
 * background. The water buttons start AddRemoveWaterCups with flag 0 or 1. Each reply that yields
 * a count redraws the glasses at 250 ml per glass and saves that count under "waterCups". Only the
 * task that created the progressDialog field's dialog dismisses it.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import controllers.MealParser;

import helpers.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import manager.AppManager;
import manager.HistoryDate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FoodActivity extends Activity
{
	AppManager appManager;
	Button increment,decrement;
	TextView dta;
	private ListView listview;
	// date related variables.
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Day, month and year that seed the date dialog; the month starts 0-based from Calendar but
	 * holds a 1-based value once a date is picked.
	 */
	int mday;
	int mmonth;
	int myear;

	// water related variables.
	private int waterglass_no = 0;
	/**
	 * Millilitres shown in quant, always set to waterglass_no times 250; waterglass_no itself
	 * stays between 0 and the ten entries of glassIds.
	 */
	private int waterQuantity = 0;
	private ProgressDialog progressDialog;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	//IDs array for the ImageView 
	int[] glassIds = new int[]{R.id.glass1,R.id.glass2,R.id.glass3,R.id.glass4,R.id.glass5,
		R.id.glass6,R.id.glass7,R.id.glass8,R.id.glass9,R.id.glass10};
	TextView quant;

	//custom Adapter 
	private class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
		/**
		 * Inflates a fresh row on every call without reusing convertView, taking the title from
		 * foodmenulist and the icon from menuIcons at the same position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View row = inflater.inflate(R.layout.food_list_item, parent, false);
		   
			 String[] item = getResources().getStringArray(R.array.foodmenulist);
			// get the TextView and ImageView and set the item name and icon
			
			TextView tv = (TextView) row.findViewById(R.id.mealtitle);
			ImageView iv = (ImageView) row.findViewById(R.id.menuicon);
			tv.setText(item[position]);
			// Icons follow list order, so foodmenulist may hold at most four entries or a fifth
			// row would index past this array.
			int[] menuIcons = { R.drawable.breakfast, R.drawable.lunch,
					R.drawable.dinner, R.drawable.snacks };
			iv.setImageResource(menuIcons[position]);
			
			return row;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_food);
		appManager = AppManager.getInstance();
		
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		edit= pref.edit();
		// The task's results are applied on the UI thread only after onCreate returns, so quant,
		// the glasses and the date label are already found by then.
		new LoadMeals().execute();
		increment = (Button) findViewById(R.id.incrementDate);
		listview = (ListView) findViewById(R.id.mealviewlist);
		listview.setAdapter(new MyAdapter(this,android.R.layout.simple_list_item_1,R.id.mealtitle,getResources().getStringArray(R.array.foodmenulist)));
		
		TextView iv = (TextView)findViewById(R.id.titleimage);
		quant =(TextView)findViewById(R.id.water_quantity);
		// The header reuses the fourth entry of the shared menu title array.
		iv.setText(getResources().getStringArray(R.array.menulist)[3]);


		// Today's date only seeds the picker dialog; the shown label comes from HistoryDate.
		final Calendar c = Calendar.getInstance();
	    myear = c.get(Calendar.YEAR);
		mmonth = c.get(Calendar.MONTH);
	    mday = c.get(Calendar.DAY_OF_MONTH);

		dta=(TextView)findViewById(R.id.editText1);
		
		
		increment.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) 
		{
			// Each step moves the HistoryDate singleton, refreshes the label and reloads both
			// meals and water cups.
			HistoryDate.getInstance().incrementDate();
			dta.setText(HistoryDate.getInstance().getCurrent());
			new LoadMeals().execute();
			
		}
		});
		
		decrement = (Button) findViewById(R.id.decrementDate);
		decrement.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				HistoryDate.getInstance().decrementDate();
				dta.setText(HistoryDate.getInstance().getCurrent());
				new LoadMeals().execute();
				
			}
			
		});
		// Must run after dta is assigned, or setText would hit a null view.
		setDta();
		((Button)findViewById(R.id.savebutton)).setVisibility(View.GONE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				  // The row position, 0 to 3 in icon order, tells MealActivity which meal to open.
				  Intent intent = new Intent(FoodActivity.this, MealActivity.class);
		          intent.putExtra("kind", position);
		          startActivity(intent);
				
				
			}
		});
		
		// ////////// Slider button /////////////
		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);

		btnSlider.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent;
		        
		        
		        // A 40 dp tab becomes pixels for the current density, e.g. 80 px at density 2.0.
		        int slideoutTabWidthInDp = 40;

				int slideoutTabWidthInPixel = (int) TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								slideoutTabWidthInDp,
								getResources().getDisplayMetrics());

				// note: we assume there is the tab bar created
				// earlier, with its id is R.id.tabBar
				SlideoutActivity.prepare(FoodActivity.this, R.id.tabBar,
						slideoutTabWidthInPixel);
				
				intent = new Intent(FoodActivity.this, MenuActivity.class);
				FoodActivity.this.startActivity(intent);
				
				// Zero resources suppress the transition animation, so the slide-out menu replaces
				// the screen at once.
				FoodActivity.this.overridePendingTransition(0,0);
				
			}
		});
		
		
	}

	private void setDta() {
		HistoryDate.getInstance().getCurrent();
		dta.setText(HistoryDate.getInstance().getCurrent());
		
	}
	@Override
	public void onBackPressed() 
	
	{
		// Back opens the summary screen and then lets the default handling close this one.
		Intent intent = new Intent().setClass(this, SummaryActivity.class);
		this.startActivity(intent);
		super.onBackPressed();
	
	
	}
	public void showDateDlg(View view)
	{
		// Dialogs shown this way are created once per id by onCreateDialog and then reused.
		showDialog(DATE_DIALOG_ID);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		
		// Any id other than DATE_DIALOG_ID yields null.
		Dialog daDialog = null;
		
		switch(id)
		{
		case DATE_DIALOG_ID: 
			
			daDialog= new DatePickerDialog(this,mDateSetListener,myear,mmonth,mday);
			break;
		}
		return daDialog;
	}
	
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener()
	{
	
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth )
		{
			myear= year;
			mday= dayOfMonth;
			// DatePicker months are 0-based, so day 5 with monthOfYear 2 writes "5/3/" followed by
			// the year into the same label as dta; the picked date changes neither HistoryDate nor
			// the loaded meals.
			mmonth= monthOfYear+1;
			setText(mday+"/"+mmonth+"/"+myear,R.id.editText1);
			
		}
	};
	
	protected void setText(String text, int res){
		TextView tv= (TextView)findViewById(res);
		tv.setText(text);
		}
	public void waterPlus(View view){
		// The limit of 10 matches the ten glass views; waterMinus likewise stops at 0.
		if (waterglass_no!=10) {

			new AddRemoveWaterCups(0, false).execute();

		}
		}
	public void waterMinus(View view){
		if (waterglass_no!=0) {

			new AddRemoveWaterCups(1, false).execute();

		}
		}
		
	     private class AddRemoveWaterCups extends AsyncTask<Void, Void, Void> {

		int flag;
		boolean isFirst;
		/**
		 * -1 marks "no count received"; it stays so when the request fails or the reply is not an
		 * integer.
		 */
		int cups = -1;
	     
	     /**
	      * With isFirst set the task runs inside LoadMeals and leaves the progressDialog to it.
	      */
	     @Override
	     protected void onPreExecute() {
	         // before starts.
	    	 if(!isFirst)
    		progressDialog = ProgressDialog.show(FoodActivity.this, "",getResources().getString(R.string.Loading));
	    	 super.onPreExecute();
	     }

	     @Override
	     protected void onPostExecute(Void result) {
	         // when the cups count is returned.
			if (cups < 0) {
				// no count came back: keep the shown cups
				Toast.makeText(FoodActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
				if(!isFirst)
					progressDialog.dismiss();
				return;
			}
			// The server count is clamped to the glass range, e.g. a reply of 12 gives 10 glasses
			// and 2500 ml, and -3 cannot reach here.
			waterglass_no = Math.max(0, Math.min(cups, glassIds.length));
			
			// The initial load (flag 2) redraws every glass, e.g. 3 cups gives glasses 0 to 2
			// full, 3 to 9 empty and "750 ml".
			if (isFirst) {

				waterQuantity = waterglass_no * 250;
				if (waterQuantity > 0) {
					for (int i = 0; i < glassIds.length; i++) {
						ImageView glass = (ImageView) findViewById(glassIds[i]);
						glass.setImageResource(i < waterglass_no ? R.drawable.fullglass : R.drawable.emptyglass);
					}
					quant.setText(waterQuantity + " "
							+ getResources().getString(R.string.ml));
				}

				else if (waterQuantity == 0) {
					for (int i = waterglass_no; i <glassIds.length; i++) {
						ImageView glass = (ImageView) findViewById(glassIds[i]);
						glass.setImageResource(R.drawable.emptyglass);
					}
					quant.setText(waterQuantity + " "
							+ getResources().getString(R.string.ml));
				}
			}

			// Adding only fills glasses below the new count; glasses above it keep their current
			// images.
			if (flag == 0) {

				waterQuantity = waterglass_no * 250;
				for (int i = 0; i < waterglass_no; i++) {
					ImageView glass = (ImageView) findViewById(glassIds[i]);
					glass.setImageResource(R.drawable.fullglass);
				}
				quant.setText(waterQuantity + " "
						+ getResources().getString(R.string.ml));

			} else if (flag == 1) {

				waterQuantity = waterglass_no * 250;
				// Removing only empties glasses from the new count upward.
				for (int i = waterglass_no; i <glassIds.length; i++) {
					ImageView glass = (ImageView) findViewById(glassIds[i]);
					glass.setImageResource(R.drawable.emptyglass);
				}
				quant.setText(waterQuantity + " "
						+ getResources().getString(R.string.ml));
			}
			
			// The last good count is cached locally for each flag, including the initial fetch.
			edit.putInt("waterCups", waterglass_no);
			edit.commit();
			if(!isFirst)
	    		progressDialog.dismiss();
	    	 super.onPostExecute(result);
	     }
	     
			public AddRemoveWaterCups(int flag,boolean isFirst) {
				this.flag = flag;
				this.isFirst = isFirst;
			}
			
			/**
			 * Returns the body's lines joined without separators, or an empty string for a non-200
			 * status or a thrown I/O error; the empty string then fails parseInt and leaves cups
			 * at -1.
			 */
			public String update(String url) {
				// Create a new HttpClient and GET request
		         StringBuilder stringBuilder = new StringBuilder();
		         HttpClient client = new DefaultHttpClient();
		         HttpGet httpGet = new HttpGet(url);
		         try 
		         {
			         HttpResponse response = client.execute(httpGet);
			         StatusLine statusLine = response.getStatusLine();
			         int statusCode = statusLine.getStatusCode();
			         if (statusCode == 200) 
			         {
				         HttpEntity entity = response.getEntity();
				         InputStream inputStream = entity.getContent();
				         BufferedReader reader = new BufferedReader(
				         new InputStreamReader(inputStream));
				         String line;
				         while ((line = reader.readLine()) != null) 
				         {
				        	 stringBuilder.append(line);
				         }
				         inputStream.close();
			        }
		         } 
		         catch (ClientProtocolException e) 
		         {
		        	 e.printStackTrace();
		         } 
		         catch (IOException e) 
		         {
		         		e.printStackTrace();
		         }
		         // The client is closed after every request, whether or not it succeeded.
		         client.getConnectionManager().shutdown();
		         
				return stringBuilder.toString();
				
			}
			      
	     
	     
	     
	 	@Override
		protected Void doInBackground(Void... params) {
	 		// Flag 0 adds a cup, flag 1 undoes one and flag 2 only reads the count; each call
	 		// sends the stored user ID, the AppManager date and the language ID, and the server's
	 		// reply is taken as the new total.
	 		try {
				if (flag == 0) {
					cups = Integer
							.parseInt(update("http://"
									+ Common.ServerIP
									+ "/CaloriesCounterService.svc/sCaloriesCounter/DrinkWaterCups?UserID="
									+ pref.getInt("ID", 0)				
									+ "&Date=" + appManager.getCurrentDate() + "&LanguageID=" + Common.getLangID()));
				}
				else if (flag == 1) {
					cups = Integer
							.parseInt(update("http://"
									+ Common.ServerIP
									+ "/CaloriesCounterService.svc/sCaloriesCounter/UndoDrinkWaterCups?UserID="
									+ pref.getInt("ID", 0) + "&Date="
									+ appManager.getCurrentDate() + "&LanguageID=" + Common.getLangID()));
				}
				else if (flag == 2) {
					int id =  pref.getInt("ID", 0);
					cups = Integer
							.parseInt(update("http://"
									+ Common.ServerIP
									+ "/CaloriesCounterService.svc/sCaloriesCounter/GetWaterCups?UserID="
									+ id
									+ "&Date="
									+ appManager.getCurrentDate() + "&LanguageID=" + Common.getLangID()));
				}
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

	 		return null;
	 	}

	     }
	 	
	 	
	 	    private class LoadMeals extends AsyncTask<Void, Void, Void> {

	    		@Override
	    		protected void onPreExecute() {
	    			// before starts.
	    	
	    			progressDialog = ProgressDialog.show(FoodActivity.this, "",
	    					getResources().getString(R.string.Loading));
	    			// The cup fetch is started here on the UI thread, so it runs beside the meal
	    			// load and reuses this task's progress dialog.
	    			new AddRemoveWaterCups(2,true).execute();
	    			super.onPreExecute();
	    		}

	    		@Override
	    		protected Void doInBackground(Void... params) {
	    			try {
	    				int id =  pref.getInt("ID", 0);
	    				// MealParser is only constructed for the user and date; nothing here reads
	    				// a result from it.
	    				new MealParser(id, appManager.getCurrentDate());
	    				
	    			
	    			} catch (Exception ex) {
	    				ex.printStackTrace();
	    			}

	    			return null;
	    		}

	    		/**
	    		 * Dismisses the dialog made in onPreExecute whether or not the meal load threw.
	    		 */
	    		@Override
	    		protected void onPostExecute(Void result) {
	    			// when done.
						progressDialog.dismiss();
					

	    			super.onPostExecute(result);
	    		}
	    	}


	}
