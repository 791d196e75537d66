/*
 * Shows one food or logged meal entry with its nutrition values scaled by a typed quantity, and
 * sends the user's changes to the calorie service. onCreate picks the entry from AppManager
 * according to intent flags, fills the views through populateFields, and wires buttons that start
 * the SendTOServer and Delete background tasks. Both tasks issue an HTTP GET, read the body as an
 * integer code, and act on it in onPostExecute on the UI thread, on success by opening
 * FoodActivity. The shared preferences hold the user ID sent with requests and a running totalCal
 * that saving and deleting adjust locally.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import helpers.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import manager.AppManager;

import models.FoodItem;
import models.Mealitem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class MealItemActivity extends Activity{
	/**
	 * Set only when isMeal is true, while foodItem is set only otherwise, so each branch below
	 * reads just one of the two.
	 */
	Mealitem mealItem;
	FoodItem foodItem;
	Button addToFavorite;
	TextView quantedit;
	TextView surving;  
	/**
	 * Meal slot index from the intent; requests send it as FoodTypeID kind+1, so kind 0 goes out
	 * as 1, and it is handed on to the next activity.
	 */
	int kind; 
	/**
	 * isFav drives the favorite toggle: when true a click removes the favorite, otherwise it adds
	 * one.
	 */
	boolean isFav,isMeal,fromFav;
	ProgressDialog progressDialog;
	/**
	 * pref supplies the user ID key and the running totalCal; changes made through edit take
	 * effect only after commit.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	JSONArray current,breakFast,lunch,dinner,snacks;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_mealitem);

		pref=PreferenceManager.getDefaultSharedPreferences(this);
		edit=pref.edit();

		addToFavorite=(Button)findViewById(R.id.addToFavorite);	
		// getExtras() must be non-null here, so the starting intent has to carry extras; boolean
		// flags missing from them read as false.
		isMeal=getIntent().getExtras().getBoolean("isMeal"); 
		fromFav=getIntent().getExtras().getBoolean("fromFav");
		isFav=getIntent().getBooleanExtra("isFav", false); 
		Button del=(Button)findViewById(R.id.deleteFood);
		//check if total cal > zero should show delete button
		if(pref.contains("totalCal")&&pref.getInt("totalCal", 0)>0){
			del.setVisibility(View.VISIBLE);
		}
		if(isMeal){
			mealItem=AppManager.getInstance().getCurrentMeal();
			addToFavorite.setVisibility(View.INVISIBLE); 
			del.setVisibility(View.VISIBLE);
		}else{
			// Position of the food in whichever AppManager list the flags below select.
			int index=getIntent().getExtras().getInt("ID");
			if(getIntent().getBooleanExtra("isCat", false)){
				ArrayList<FoodItem> items=AppManager.getInstance().getFoodCategory(); 
				// Linear search for the entry whose id equals the cID extra; the loop breaks with
				// z at the match.
				int z=0; 
				for(; z<items.size(); z++){
					if(items.get(z).getId()==getIntent().getExtras().getInt("cID")){
						break;
					} 
				} 
				foodItem=items.get(z);
			} 
			else
				if(getIntent().getBooleanExtra("isSearch", false)){
					foodItem=AppManager.getInstance().getSearchItems().get(getIntent().getExtras().getInt("ID"));
				
				} 
				else
					if(getIntent().getBooleanExtra("isCustomMeal", false)){
						foodItem=AppManager.getInstance().getCustomFoodItems().get(getIntent().getExtras().getInt("ID"));
						if(isFav){
							addToFavorite.setPressed(true);
					} 
			   }else{
						if(isFav){ 
							addToFavorite.setPressed(true); 
							foodItem=AppManager.getInstance().getFavorites().get(index);
						}else{
							foodItem=AppManager.getInstance().getExtraFoodItems().get(index);
						}
					}
		}
		kind=getIntent().getExtras().getInt("kind");
		TextView iv=(TextView) findViewById(R.id.titleimage); 
		String[] tArry=getResources().getStringArray(R.array.menulist);
		iv.setText(tArry[3]);
		// The button state flips at once, before the server answers; SendTOServer puts it back to
		// isFav if the reply can't be parsed.
		addToFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isFav){
					addToFavorite.setPressed(false);
					
					new SendTOServer(3).execute();
				}else{
					addToFavorite.setPressed(true);
					new SendTOServer(2).execute();
				}
				
				
			}
		});
		
		ImageView btnSlider = (ImageView)findViewById(R.id.BtnSlide); 
		btnSlider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Converts 40 dp to pixels for the slide-out offset, e.g. 80 px at a density of
				// 2.0.
				int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
				SlideoutActivity.prepare(MealItemActivity.this,R.id.tabBar,px);
				startActivity(new Intent(MealItemActivity.this, MenuActivity.class));
		        overridePendingTransition(0, 0);
			}
		});


		quantedit=(EditText) findViewById(R.id.quantity);
		surving= (TextView) findViewById(R.id.surving);
		if(isMeal){
			TextView nameText=(TextView)findViewById(R.id.mealName);
			nameText.setText(mealItem.getName());
			surving.setText(mealItem.getQuantityUnitName());


		}else {
			TextView nameText=(TextView)findViewById(R.id.mealName);
			nameText.setText(foodItem.getName());
			surving.setText(foodItem.getQuantityUnitName());

		}

		if(isMeal){

			// The meal's stored quantity is truncated to a whole number for the quantity field.
			populateFields((int)mealItem.getQuantity(),true);



		}else {
			populateFields(1,true); 

		}


		// Attached after the first populateFields call, so that call's setText does not trigger
		// this watcher.
		quantedit.addTextChangedListener(new TextWatcher() { 
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}
				    
							@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
				    
							}
				    
							@Override
				public void afterTextChanged(Editable s) {
								// recalculate the values for the typed quantity
								if(s.length()!=0){
									int quant= Integer.parseInt(s.toString());
									populateFields(quant,false);
								}
				    
							}
						});	
		Button saveBtn=(Button) findViewById(R.id.savebutton); 
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Meals are updated in place with flag 1, foods are logged as a new entry with
				// flag 0.
				if(isMeal){
					progressDialog = ProgressDialog.show(MealItemActivity.this, "", 
	                        getResources().getString(R.string.Loading));
					new SendTOServer(1).execute();
					// totalCal grows by the item's calorie value, not scaled by the quantity, and
					// the commit below stores it right away, before the task reports back.
					edit.putInt("totalCal", (int) (pref.getInt("totalCal", 0)+mealItem.getCalories()));
				}else{
					progressDialog = ProgressDialog.show(MealItemActivity.this, "", 
	                        getResources().getString(R.string.Loading));
					new SendTOServer(0).execute(); 
					edit.putInt("totalCal", (int) (pref.getInt("totalCal", 0)+foodItem.getCalories()));
				}
				edit.commit();
			}
		});


	}	
	/**
	 * Builds a six-digit HHmmss string from the local clock with each part zero-padded, e.g.
	 * 9:05:07 gives 090507; it is appended to AppManager's current date in the EatItem Date
	 * parameter.
	 */
	private String currentTime(){
		Calendar c = Calendar.getInstance();
		Date d=new Date(c.getTimeInMillis()); 
		int h=d.getHours();
		int m=d.getMinutes();
		int s=d.getSeconds();

		String hh,mm,ss;

		if(h==0) hh="00";
		else if(h<10) hh="0"+h;
		else  hh=String.valueOf(h);

		if(m==0) mm="00";
		else if(m<10) mm="0"+m;
		else mm=String.valueOf(m);

		if(s==0) ss="00";
		else if(s<10) ss="0"+s;
		else ss=String.valueOf(s);

		return hh+mm+ss;
	}
	private class Delete extends AsyncTask<Void,Void,Void>{

		int id=-1; // stays -1 when no answer comes back

		/**
		 * Returns the response body with its lines joined without separators, or an empty string
		 * when the status isn't 200 or the request throws.
		 */
		public String delete(String url){
			StringBuilder builder=new StringBuilder();
			HttpClient client=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(url);
			try{
				HttpResponse response=client.execute(httpGet);
				StatusLine statusLine=response.getStatusLine();
				int state=statusLine.getStatusCode();
				if(state==200){
					HttpEntity httpEntity=response.getEntity();
					InputStream content=httpEntity.getContent();
					BufferedReader reader=new BufferedReader(new InputStreamReader(content));
					String line;
					while((line=reader.readLine()) !=null){
						builder.append(line);
					}
					content.close();
				}
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();

			return builder.toString();

		}
		@Override
		protected Void doInBackground(Void... arg0) {

			// An empty or non-numeric body throws NumberFormatException, leaving id at -1, which
			// onPostExecute reports as a network error.
			try{
			if(isMeal)

				id=Integer.parseInt(delete("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/DeleteItem?UserItemEntry="+mealItem.getEntryId()));


			else
				id=Integer.parseInt(delete("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/DeleteItem?UserItemEntry="+foodItem.getId()));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any reply of zero or more counts as deleted and returns to FoodActivity, without the
			// kind extra.
			if(id>=0){
				Intent intent= new Intent(MealItemActivity.this,FoodActivity.class);

				startActivity(intent);
			}else
				Toast.makeText(MealItemActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

	}

	private class SendTOServer extends AsyncTask<Void, Void, Void>{

		/**
		 * flag selects the request: 0 logs the item, 1 changes a meal's quantity, 2 adds and 3
		 * removes a favorite; id holds the parsed reply.
		 */
		int flag,id;
		boolean failed;
		public SendTOServer(int i) {
			flag=i;
		}

		/**
		 * Same fetch as Delete.delete: the joined body on status 200, otherwise an empty string.
		 */
		public String update(String url){
			StringBuilder builder=new StringBuilder();
			HttpClient client=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(url);
			try{
				HttpResponse response=client.execute(httpGet);
				StatusLine statusLine=response.getStatusLine();
				int state=statusLine.getStatusCode();
				if(state==200){
					HttpEntity httpEntity=response.getEntity();
					InputStream content=httpEntity.getContent();
					BufferedReader reader=new BufferedReader(new InputStreamReader(content));
					String line;
					while((line=reader.readLine()) !=null){
						builder.append(line);
					}
					content.close();
				}
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();

			return builder.toString();

		}

		@Override
		protected Void doInBackground(Void... params) {
			Calendar c = Calendar.getInstance(); 
			int year=c.get(Calendar.YEAR);
			int month= c.get(Calendar.MONTH);
			int day= c.get(Calendar.DAY_OF_MONTH);



			try{
			// The Quantity parameter is the raw text of the quantity field at the moment this
			// runs.
			if(flag==0){ 

				if(isMeal){

					id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/EatItem?UserID="+pref.getInt("ID", 0)+"&FoodTypeID="+(kind+1)+"&ItemID="+mealItem.getEntryId()+"&Quantity="+quantedit.getText().toString()+"&Date="+AppManager.getInstance().getCurrentDate()+currentTime()+"&LanguageID="+Common.getLangID()));


				}
				else{

					id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/EatItem?UserID="+pref.getInt("ID", 0)+"&FoodTypeID="+(kind+1)+"&ItemID="+foodItem.getId()+"&Quantity="+quantedit.getText().toString()+"&Date="+AppManager.getInstance().getCurrentDate()+currentTime()+"&LanguageID="+Common.getLangID()));

				}



			}	

			else if(flag==1){
				// Flag 1 is only started from the save button when isMeal is true, so mealItem is
				// set here.
				id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/ChangeItemQuantity?UserItemEntry="+mealItem.getEntryId()+"&Quantity="+quantedit.getText().toString()+"&LanguageID="+Common.getLangID()));

			}
			else if(flag==2){
				if(isMeal){
					id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/AddMealToFavourite?MealID="+mealItem.getEntryId()+"&UserID="+pref.getInt("ID", 0)+"&LanguageID="+ Common.getLangID()));
				}
				else{
					id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/AddItemToFavourite?ItemID="+foodItem.getId()+"&UserID="+pref.getInt("ID", 0)+"&LanguageID="+Common.getLangID()));
				}
			} 
			else if(flag==3){
				if(isMeal){
					id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/RemoveMealFromFavourite?MealID="+mealItem.getEntryId()+"&UserID="+pref.getInt("ID", 0)+"&LanguageID="+Common.getLangID()));
				}
				else{
					id=Integer.parseInt(update("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/RemoveItemFromFavourite?ItemID="+foodItem.getId()+"&UserID="+pref.getInt("ID", 0)+"&LanguageID="+Common.getLangID()));
				}
			}
			}catch(NumberFormatException e){
				e.printStackTrace();
				failed=true;
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) { 

			if(failed){
				Toast.makeText(MealItemActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
				// Restores the favorite button to the state it had before the click.
				addToFavorite.setPressed(isFav);
			}
			else if(flag==0){

				// For flag 0 a positive id means the entry was logged and -1 a server error; any
				// other value shows nothing and stays on this screen.
				if(id>0){
					Toast.makeText(MealItemActivity.this, getResources().getString(R.string.MealAdded), Toast.LENGTH_LONG).show();
					goMealActivity();
				}

				else if(id==-1) 
					Toast.makeText(MealItemActivity.this, getResources().getString(R.string.ServerError), Toast.LENGTH_LONG).show();

			}
			else if(flag==1){
				// For flag 1, 1 means updated and -10 a server error, while -15 shows the delete
				// error and still leaves the screen.
				if(id==1){
					Toast.makeText(MealItemActivity.this, getResources().getString(R.string.MealUpdated), Toast.LENGTH_LONG).show();
					goMealActivity();
				}

				else if(id==-10)
					Toast.makeText(MealItemActivity.this, getResources().getString(R.string.ServerError), Toast.LENGTH_LONG).show();
				else if(id==-15)
				{
					Toast.makeText(MealItemActivity.this, getResources().getString(R.string.MealDeleteError), Toast.LENGTH_LONG).show();
					goMealActivity();
				}


			}
			else if(flag==2){
				// Favorite state follows any parsed reply, whatever its value.
				isFav=true;addToFavorite.setPressed(true);
			}
			else if(flag==3){
				isFav=false;addToFavorite.setPressed(false);
			}
			// Only flags 0 and 1 show a dialog, so for favorite toggles it may be null or already
			// closed.
			if (progressDialog!= null && progressDialog.isShowing()) {
                progressDialog.dismiss();
       		 }
			super.onPostExecute(result);

		}

		private void goMealActivity(){

			// Passes kind on to FoodActivity.
			Intent intent=new Intent(MealItemActivity.this, FoodActivity.class);
			intent.putExtra("kind", kind);
			startActivity(intent);

		}
	}
	/**
	 * Writes calories, fat, protein and carbs for val units into the views, and with isFirst also
	 * puts val into the quantity field. Meal values are truncated to int, e.g. 120.5 per unit
	 * times 2 shows 241; food values keep decimals through String.format in the default locale,
	 * e.g. fat 0.35 times 3 shows 1.05.
	 */
	private void populateFields(int val,boolean isFirst){

		TextView cals,fat,protens,carbs;
		if(isFirst)
		{
			quantedit.setText(""+val);
		}
		if(isMeal){
			cals=(TextView)findViewById(R.id.consumedVal);
			cals.setText(""+(int)(mealItem.getCalories() * val));
			fat=(TextView)findViewById(R.id.fatVal);
			fat.setText(""+(int)(mealItem.getFats() * val));
			protens=(TextView)findViewById(R.id.protenval);
			protens.setText(""+(int)(mealItem.getProtiens() * val));
			carbs=(TextView)findViewById(R.id.carbssval);
			carbs.setText(""+(int)(mealItem.getCarbs() * val));

		}else{

			cals=(TextView)findViewById(R.id.consumedVal);
			// Calories are concatenated as they are, with no formatting.
			cals.setText(""+foodItem.getCalories() * (val));
			fat=(TextView)findViewById(R.id.fatVal);
			fat.setText(String.format("%.2f",foodItem.getFat() * val));
			protens=(TextView)findViewById(R.id.protenval);
			protens.setText(String.format("%.1f",foodItem.getProteins() * val));
			carbs=(TextView)findViewById(R.id.carbssval);
			carbs.setText(String.format("%.2f",foodItem.getCarbohydrates() * val));

		}
	}


	/**
	 * Lowers totalCal by one unit's calories only when it is positive, then starts Delete; the
	 * local total changes before the server replies and whatever it replies.
	 */
	public void deletefood(View view){


		TextView view1=(TextView) findViewById(R.id.consumedVal);
		if(pref.getInt("totalCal", 0)>0){
			if(isMeal){
				edit.putInt("totalCal", (int) (pref.getInt("totalCal", 0)-mealItem.getCalories()));
			}
			else{
				edit.putInt("totalCal", (int) (pref.getInt("totalCal", 0)-foodItem.getCalories()));
			}
			edit.commit();
		}
		new Delete().execute();
	}


	@Override 


	public void onBackPressed() {

		// Opens the list that matches the entry type, passing kind and fromFavItem false, before
		// super closes this screen.
		Intent i;
		if(isMeal){
			i =new Intent(this,MealActivity.class);
		}else {
			i=new Intent(this,FoodsActivityEnhanced.class);
		}
		i.putExtra("fromFavItem",false);
		i.putExtra("kind",kind);
		startActivity(i);
		super.onBackPressed();
	}


}
