/*
 * Lists the food items of one category, chosen by the CategoryID extra, and opens MealItemActivity
 * for a tapped item. onCreate finds the category's name for the title, then starts an AsyncTask.
 * The task builds a FoodParser for the index window start to end and, when isFirst is set, fetches
 * the category's item count from the service into max. When the task finishes, back on the UI
 * thread, it sets the list adapter from AppManager's food category list. The click handler reads
 * foodItems, which is only set once the task finishes.
 */
package com.solterio.caloriescounter;

import adapters.FoodItemsAdapter;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.korovyansk.android.slideout.SlideoutActivity;

import controllers.FoodParser;

import helpers.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import manager.AppManager;

import models.Category;
import models.FoodItem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CategoryActivity extends ListActivity {

	private LinkedList<String> mListItems;
	ArrayList<FoodItem> foodItems;
	ArrayList<FoodItem> currentItems;
	ProgressDialog progress;
	int catId;
	/**
	 * This is the index window handed to FoodParser, and it also sets how many placeholder entries
	 * the task adds to mListItems (200 here).
	 */
	int start = 0 , end = 200;
	private String[] mNames = new String[0];

	int max;
	
	boolean isFirst = true; // flag to let you know if it's first time to load
							// the list view
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_categories);
		mListItems = new LinkedList<String>();
		mListItems.addAll(Arrays.asList(mNames));
		// The category id comes as a string extra and is parsed to an int for the comparisons
		// below.
		catId = Integer.parseInt(getIntent().getExtras().getString(
				"CategoryID"));

		ArrayList<Category> categories = AppManager.getInstance()
				.getFoodCategories();
		int i=0;
		
		// After the loop, i is the index of the first category whose parsed id equals catId; the
		// title lookup relies on such a match.
		for (i = 0; i < categories.size(); i++) {
			if(Integer.parseInt(categories.get(i).getId()) == this.catId)
				break;			
		}

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				int Tab = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics());

				SlideoutActivity.prepare(CategoryActivity.this, R.id.tabBar,
						Tab);
				startActivity(new Intent(CategoryActivity.this,
						MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		
		TextView iv = (TextView)findViewById(R.id.titleimage);
		iv.setText(categories.get(i).getName());
		Button saveButton = (Button) findViewById(R.id.savebutton);

		saveButton.setVisibility(View.GONE);
		
		// The task runs in the background while a progress dialog blocks the screen.
		new LoadFoodAndCategories().execute();
		
		
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				Intent intent = new Intent(CategoryActivity.this,
						MealItemActivity.class);
				intent.putExtra("isCat", true);
				intent.putExtra("cID", foodItems.get(position).getId());
				// The "kind" int extra received by this activity is passed on unchanged to the
				// meal item screen.
				intent.putExtra("kind", getIntent().getExtras().getInt("kind"));

				CategoryActivity.this.startActivity(intent);
				
			}
		});

	}

	private class LoadFoodAndCategories extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(CategoryActivity.this,
					null, getResources()
							.getString(R.string.Loading));

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The parser gets the window, the first-load flag, true and the category id, and no
			// reference to it is kept; the list is read later from AppManager.
			new FoodParser(start, end, isFirst, true, catId);
			// Adds one empty string for each index in the window, so end minus start entries.
			for(int i=start; i<end; i++)
				mListItems.add("");
			
			// The count request runs on this background thread, and its URL carries the category
			// and the current language id.
			if(isFirst){
				StringBuilder builder = new StringBuilder();  
				
				HttpClient client = new DefaultHttpClient();  
				HttpGet httpGet = new HttpGet("http://"+ Common.ServerIP + "/CaloriesCounterService.svc/sCaloriesCounter/GetFoodItemsAndMealsCount?CategoryID="+catId+"&LanguageID="+Common.getLangID());  
				try {
				  
				  HttpResponse response = client.execute(httpGet);  
				  StatusLine statusLine = response.getStatusLine();  
				  int statusCode = statusLine.getStatusCode();  
				  if (statusCode == 200) {  
				    HttpEntity entity = response.getEntity();  
				    InputStream content = entity.getContent();  
				    BufferedReader reader = new BufferedReader(new InputStreamReader(content));  
				    String line;  
				    while ((line = reader.readLine()) != null) {  
				      builder.append(line);  
				    }  
				    content.close();
				  }
				  // Lines are joined without separators and parsed as an int; on a non-200 status
				  // the builder is empty, so parsing throws NumberFormatException, which is
				  // caught, and max keeps its old value.
				  max = Integer.parseInt(builder.toString());
				} catch (ClientProtocolException e) {  
				  e.printStackTrace();  
				} catch (IOException e) {  
				  e.printStackTrace();  
				} catch (NumberFormatException e) {
				  e.printStackTrace();
				}  
				// The connection manager is shut down on both the success and the failure path
				// once the catch blocks finish.
				client.getConnectionManager().shutdown();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread, so the adapter can be set here, and foodItems then backs
			// both the adapter and the click handler.
			foodItems = AppManager.getInstance().getFoodCategory();

			setListAdapter(new FoodItemsAdapter(CategoryActivity.this,
					R.layout.search_food_item, R.id.foodname, foodItems));
			// The dialog is dismissed only after the adapter is set, so the empty list is never
			// shown.
			progress.dismiss();
			super.onPostExecute(result);
		}
		
	}
}
