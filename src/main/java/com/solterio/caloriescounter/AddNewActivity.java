/*
 * Lets the user log an exercise entry: pick an activity type from a list, set a duration with a
 * time picker, see the scaled calorie figure, then save, update or delete the entry by sending
 * HTTP GET requests to the calories web service. Three static lists hold the activities for every
 * instance: the custom list, the predefined list, and a combined list with custom entries first,
 * plus a titles array with one name per combined entry. Background tasks call ActivitiesParser off
 * the UI thread, then rebuild the combined list and titles from AppManager on the UI thread. The
 * same screen edits an existing entry when the launching intent sets isActivity, and
 * ActivityOperation decides between add, update and remove from the flags that the pickers leave
 * behind.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import controllers.ActivitiesParser;

import helpers.Common;
import helpers.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import manager.AppManager;

import models.ActivityModel;
import models.UserActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewActivity extends Activity {
	
	
	/**
	 * Static, so it outlives this screen; once it is non-null, onCreate skips the network load of
	 * the predefined list.
	 */
	public static ArrayList<ActivityModel> activities;
	
	public static ArrayList<ActivityModel> customActivities;


	/**
	 * Custom activities come first, then predefined ones; titles, index and long-click positions
	 * all refer to positions in this list.
	 */
	public static ArrayList<ActivityModel> combinedActivities;
	
	/**
	 * The saved entry being edited, looked up through the ID extra; it stays null when the screen
	 * adds a new entry.
	 */
	UserActivity userActivity;
	
    private TextView type;
    private TextView duration;
    private TextView actCal;
    private String dur;
    String durText = "";
	private int [] calsMale = {310,386,134,70,117,111,239,193,292};
	private int [] calsFemale = {262,327,113,59,99,94,202,163,247};
	JSONObject user;
	String gender;
	int index;
	/**
	 * Calories of the selected activity at its base duration, used by onTimeSet as the basis for
	 * scaling to the picked duration.
	 */
	int calVal = 0;
	public ActivityOperation asyncActivityOperation;
	/**
	 * Calorie value sent to the server and used in the Facebook caption; onTimeSet or
	 * doInBackground sets it.
	 */
	int calories;
	/**
	 * True once the user picks a time, so doInBackground uses mHour/mMinutes instead of a stored
	 * duration; choosing a type resets it.
	 */
	boolean isEdited = false;
	/**
	 * Set when a remove request runs and never cleared, which blocks the Facebook share for the
	 * rest of this instance.
	 */
	boolean isDelete = false;
	private ProgressDialog progressDialog;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	
	AlertDialog alertDialog; 
	AppManager appManager;
	static String[] titles;
	static final int TYPES_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	/**
	 * Picker state, also used as the starting time when the TimePickerDialog is first created
	 * (0:00 until a time is set).
	 */
	int mHour;
	int mMinutes;
	/**
	 * True while editing a saved entry; choosing a different type clears it, which turns the save
	 * into a remove followed by an add.
	 */
	boolean isActivity;
	/**
	 * Passed as the Context to ActivitiesParser from the background tasks.
	 */
	Activity thisActivity;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_addactivity);
        
        
        appManager = AppManager.getInstance();
        
		pref= PreferenceManager.getDefaultSharedPreferences(this);
		edit = pref.edit();
		
		thisActivity = this;
		
        
        final ImageView addCustomActivityButton = (ImageView)findViewById(R.id.addcustomactivity);
        addCustomActivityButton.setImageResource(R.drawable.custom_act_btn);
        // Swaps the pressed and normal images; returning false leaves the touch unconsumed, so the
        // view's click handling still runs.
        addCustomActivityButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						addCustomActivityButton.setImageResource(R.drawable.custom_act_btn_hover);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						addCustomActivityButton.setImageResource(R.drawable.custom_act_btn);
					}
					
					return false;
				}
			});
        
        
        try {
        			
			// Reads the stored user JSON only for its Gender field, which later chooses the male
			// or female calorie column; on a parse error gender stays null.
			user = new JSONObject(pref.getString("user",""));
			
			gender = user.getString("Gender");
			
			Log.e("Gender", gender);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
		
		// The intent must carry extras, because getExtras() is dereferenced directly.
		isActivity = getIntent().getExtras().getBoolean("isActivity");
		
		if(isActivity)
		{
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.addcustomactivitylayout);
			
			ll.setVisibility(View.GONE);
			
			// Loads the entry being edited; populateFields(0, true) fills the fields from it and
			// seeds calVal from its saved calories.
			userActivity = appManager.getUserActivities().get(getIntent().getExtras().getInt("ID"));
			
			populateFields(0, true);
			
		}
        
        boolean isCustomActivity = getIntent().getExtras().getBoolean("isCustomActivity");
        // Reloads only the custom list when asked to; offline, this step is skipped silently.
        if (isCustomActivity)
        {
        	if (Utilities.isNetworkAvailable(this))
        		new LoadCustomActivities().execute();
        }
        	
        // Because the lists are static, this load runs only while no predefined list has been
        // loaded in this process; offline, the alert's OK button closes the screen.
        if(activities == null)
        {
        	
        	if (Utilities.isNetworkAvailable(this))
        		new LoadActivities().execute();
        	else{
        		
            	final AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(""+getResources().getString(R.string.networkerrortitle));
                alert.setMessage(""+getResources().getString(R.string.networkerror));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                
                alert.setButton(""+getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	alert.dismiss();
                    	AddNewActivity.this.finish();
                    }
                });
                
                alert.show();
            
            }
			
        }
        
        
        
        TextView iv = (TextView)findViewById(R.id.titleimage) ; 

        iv.setText(getResources().getString(R.string.AddActivity));

		
        type = (TextView)findViewById(R.id.type);
        duration = (TextView)findViewById(R.id.duration);
        
		
		actCal = (TextView)findViewById(R.id.actCalory);
		

        Button delete = (Button) findViewById(R.id.delbtn);
        
        delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
					
					if (Utilities.isNetworkAvailable(AddNewActivity.this))
				 	{
						// false selects the remove path in ActivityOperation.doInBackground.
						asyncActivityOperation = new ActivityOperation(false);
						asyncActivityOperation.execute();
				 	}
					else{
						
						final AlertDialog alert = new AlertDialog.Builder(AddNewActivity.this).create();
		                alert.setTitle(""+getResources().getString(R.string.networkerrortitle));
		                alert.setMessage(""+getResources().getString(R.string.networkerror));
		                alert.setIcon(android.R.drawable.ic_dialog_alert);
		                
		                alert.setButton(""+getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	alert.dismiss();
		                    	AddNewActivity.this.finish();
		                    }
		                });
		                
		                alert.show();
					}
					
				
			}
		});
        
        // Delete only makes sense for a saved entry, so it is shown only in edit mode.
        if(isActivity)
        {
        	delete.setVisibility(View.VISIBLE);
        }
        else
        {
        	delete.setVisibility(View.INVISIBLE);
        }
    	
        
        final Button saveBtn = (Button) findViewById(R.id.savebutton);
        
        saveBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				
				 // An empty type label means no activity has been chosen and no entry is being
				 // edited, so there is nothing to send.
				 if (type.getText().length()==0){
					  Toast.makeText(AddNewActivity.this, AddNewActivity.this.getResources().getString(R.string.ActivityError), Toast.LENGTH_LONG).show();
					  return;
				 }
				 
				 
				 // ActivityOperation.onPreExecute dismisses this dialog and shows its own, so two
				 // dialogs are not stacked.
				 progressDialog=ProgressDialog.show(AddNewActivity.this, "",getResources().getString(R.string.Loading));
				 
					
				 if (Utilities.isNetworkAvailable(AddNewActivity.this))
			 	 {	
					 asyncActivityOperation = new ActivityOperation(true);
					 asyncActivityOperation.execute();
			 	 }
				 else{
						
						final AlertDialog alert = new AlertDialog.Builder(AddNewActivity.this).create();
		                alert.setTitle(""+getResources().getString(R.string.networkerrortitle));
		                alert.setMessage(""+getResources().getString(R.string.networkerror));
		                alert.setIcon(android.R.drawable.ic_dialog_alert);
		                
		                alert.setButton(""+getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	alert.dismiss();
		                    	AddNewActivity.this.finish();
		                    }
		                });
		                
		                alert.show();
					}
					
				
			}
		});
        
       
        
        ImageView btnSlider = (ImageView)findViewById(R.id.BtnSlide);
		
        btnSlider.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View arg0) {
				
				
				// Converts 40dp to pixels for the current screen, for example 80 px at a density
				// of 2.0.
				int menuSize = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				
				SlideoutActivity.prepare(AddNewActivity.this, R.id.tabBar, menuSize );
				startActivity(new Intent(AddNewActivity.this, MenuActivity.class));
				// Passing zero for both animations turns off the default transition, so
				// MenuActivity opens without a window animation.
				overridePendingTransition(0, 0);
				
			}
		});
        
    }
   
	/**
	 * Fills the duration and calorie labels either from the saved entry (edit mode) or from
	 * combined-list entry i with the calorie column that matches the gender.
	 */
	private void populateFields(int i, boolean isFirst) {
			
			if(isActivity){
				int t = userActivity.getDur();
				// Splits total minutes into hours and minutes; for example, 95 gives "1 : 35".
				// Minutes are not zero-padded, so 65 gives "1 : 5".
				int hours = t / 60; //since both are ints, you get an int
				int minutes = t % 60;

		        setText(hours+" : "+minutes,  R.id.duration);
				
				TextView tv = (TextView)findViewById(R.id.actCalory);
		       
		        tv.setText(""+userActivity.getCalories());
		        
		        TextView tv1 = (TextView)findViewById(R.id.type);
				
		        tv1.setText(userActivity.getNameActivity());
				
		        // calVal is taken from the saved entry only on the first fill, so later calls
		        // leave the current scaling basis unchanged.
		        if(isFirst)
		        	calVal = (int) userActivity.getCalories();
			}
			else{
				
				int t = combinedActivities.get(i).getDuration();
				int hours = t / 60; //since both are ints, you get an int
				int minutes = t % 60;

		        setText(hours+" : "+minutes,  R.id.duration);
		        
		        TextView tv = (TextView)findViewById(R.id.actCalory);
		        
		        
		        
		        // A Gender value of "true" (any letter case) selects the male column; any other
		        // value selects the female column.
		        if(gender.equalsIgnoreCase("true"))
		        	tv.setText(""+combinedActivities.get(i).getCaloriesForMales());
		        else
		        	tv.setText(""+combinedActivities.get(i).getCaloriesForFemales());
			}
			
		
		
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute requires.
	 */
	public void showactivitytype(View view){
		                      
		// Builds a new dialog on each call so that it lists the current titles array.
		prepareActivitiesDialog().show(); 

	} 
	
	public void showTime(View view){
		
		// showDialog calls onCreateDialog only the first time for an id and then reuses that
		// dialog, so its starting time is fixed when it is first created.
		showDialog(TIME_DIALOG_ID);
	}
	
	/** Listener for the time of the timepickerdialog*/
    private TimePickerDialog.OnTimeSetListener mTimerSetListener = new TimePickerDialog.OnTimeSetListener() {
      
     
       
                     public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                     
                     mHour = hourOfDay;
                     mMinutes = minute;
                     
                     // A zero duration is not allowed; it is replaced with 1 : 00.
                     if(mHour== 0 && mMinutes == 0)
                     {
                    	 Toast.makeText(AddNewActivity.this, "Duration must be more than 0 mins", Toast.LENGTH_LONG).show();
                    	 mHour = 1; mMinutes = 0;
                     }
                    
                     
                     setText(mHour+" : "+mMinutes,  R.id.duration);
                     durText = mHour+" : "+mMinutes;
                   
                     
                     // Total minutes, for example 1 h 30 m gives 90.
                     int durationMinutes = (mHour*60)+mMinutes;
                     
                       
                     isEdited = true;
                     
                     dur =  durationMinutes+"";
                     
                     
                     // Scales calVal in proportion to the picked duration. Multiplying before
                     // dividing keeps precision with integer math: 45 min of an activity worth 310
                     // cal per 60 min gives 45*310/60 = 13950/60 = 232.
                     if(isActivity){
                    	 if(userActivity.getDur()!=0)
                    	 {
                    		 // The zero check prevents division by zero; when the base duration is
                    		 // 0, calories keeps its previous value.
                    		 calories = (durationMinutes*calVal/userActivity.getDur());
                    		
                    	 }
                     }
                     else{
                    	 if(combinedActivities.get(index).getDuration()!=0){
                    		 calories = (durationMinutes*calVal/combinedActivities.get(index).getDuration());

                    	 }
                     }
                    
                 
                   TextView tv = (TextView)findViewById(R.id.actCalory);
                  
                   tv.setText(calories+"");
                  
                    
                }
        
};

	

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		// Only TIME_DIALOG_ID is handled; any other id returns null.
		switch (id) 
		{
		case TIME_DIALOG_ID:
			// The last argument makes the picker use 24-hour mode.
			dialog = new TimePickerDialog(this, mTimerSetListener,mHour, mMinutes,true);
			break;
		}
		return dialog;
	}

	private AlertDialog prepareActivitiesDialog(){
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
        builder.setTitle(R.string.select);
        builder.setItems(titles, new DialogInterface.OnClickListener() {
           
           @Override
           public void onClick(DialogInterface dialog,int which) {
        	   
        	   // Remembers the chosen position for populateFields, onTimeSet and the save request.
        	   index = which;
        	   // A new type discards any picked time, so a save uses the default duration of that
        	   // type until a time is picked again.
        	   isEdited = false;
        	   
        	   setText(titles[which],  R.id.type);
        	  
        	   
        	   // Choosing the same activity as the saved entry keeps edit mode and the saved
        	   // calories.
        	   if(isActivity && combinedActivities.get(which).getId() == userActivity.getActivityId()){
        		   
        		   			calVal = (int) userActivity.getCalories();
            	   
        		   			populateFields(which, false);
            }
        	   else{
        		    		// Choosing another activity switches to new-entry mode; on save, the
        		    		// old entry is removed first and a new one is added.
        		    		isActivity = false;
        		   			if(gender.equalsIgnoreCase("true"))
        		   			{
        		   					calVal = combinedActivities.get(which).getCaloriesForMales();
        		   			}
        		   			else
        		   			{
        		   					calVal = combinedActivities.get(which).getCaloriesForFemales();
        		   			}
				
        		   				populateFields(which, false);
            }
        	   
				
            }
        });
        
        
        
        // create the alert dialog object and return it
        alertDialog = builder.create();
        
        
        // Set an OnShowListener
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	
			@Override
			public void onShow(DialogInterface dialog) {
				
				// Get the ListView from our variable
				ListView activitiesListV = alertDialog.getListView();
 
				// Set OnItemLongClickListener on the listview
				activitiesListV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
					{
						// Only custom activities (listed first) can be edited or deleted
						if(position < customActivities.size())
						{
					        AlertDialog.Builder builder = new AlertDialog.Builder(AddNewActivity.this);
					        String[] choices={AddNewActivity.this.getResources().getString(R.string.edit),AddNewActivity.this.getResources().getString(R.string.delete)};
					       
					        
					        builder.setItems(choices, new DialogInterface.OnClickListener() {
					              
					              public void onClick(DialogInterface dialog, int which) {
					       	   
					            	  if(which == 0)
					            	  {
					            		  Intent intent = new Intent(AddNewActivity.this, AddCustomActivity.class);
					            		  intent.putExtra("isEdit", true);
					            		  intent.putExtra("activityID", customActivities.get(position).getId());
					            		  intent.putExtra("activityName", customActivities.get(position).getName());
					            		  // The male calorie value is always passed as
					            		  // activityCal, whatever the user's gender.
					            		  intent.putExtra("activityCal", customActivities.get(position).getCaloriesForMales());
					            		  startActivity(intent);
					            	  }
					            	  else
					            	  {
					            		  new DeleteCustomActivity(customActivities.get(position).getId()).execute();
					            	  }
					            	  
					                 }
					           });
					       AlertDialog dialog2box=builder.create();
					       dialog2box.show();
					        
						}
						
						
						
						// Returning true consumes the long press, so it does not also count as
						// selecting the item.
						return true;
					}
				});
				
			}
    	});
        
		return alertDialog;
		
		
	}
	
	
	/**
	 * Returns the current clock time as HHmmss (14:05:09 gives "140509"); it is appended to the
	 * AppManager date in the save request.
	 */
	public String getDate()
	{
		Calendar c  = java.util.Calendar.getInstance();
	   	 Date resultdate = new Date(c.getTimeInMillis());
	   	 SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
	   	return sdf.format(resultdate);
	}
	
	
	/**
	 * Deactivates one custom activity on the server, reloads the custom list, then rebuilds the
	 * combined list and titles.
	 */
	private class DeleteCustomActivity extends AsyncTask<Void, Void, Void>{
		
		int actID;
		boolean deleted;
		
		public DeleteCustomActivity(int actID){
			
			this.actID = actID;
			
		}
		
		@Override
	    public void onPreExecute() {
			
				progressDialog=ProgressDialog.show(AddNewActivity.this, "",getResources().getString(R.string.Loading));
			
			
			super.onPreExecute();
	       }
		
		@Override
		  public void onPostExecute(Void result) {
			
			  combinedActivities = new ArrayList<ActivityModel>();
			  
			  activities = appManager.getActivities();
			  customActivities = appManager.getCustomActivities();
			  
			  combinedActivities.addAll(customActivities);
			  combinedActivities.addAll(activities);
			  if(combinedActivities != null)
			  {
					titles = new String[combinedActivities.size()];
					
					for (int i = 0; i<titles.length;i++)
					  titles[i]  = combinedActivities.get(i).getName();
					
					// Closes the types dialog, so the next open builds a new one with the updated
					// titles.
					alertDialog.dismiss();
			  }
			
			  progressDialog.dismiss();
			  // The toast shows whenever the server reply was not "true", including when the
			  // request failed.
			  if(!deleted)
				  Toast.makeText(AddNewActivity.this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			
			  super.onPostExecute(result);
			  
		}

	
		@Override
		public Void doInBackground(Void... arg0) {
			
			
			try{	
				
				
				String response=activityOperations("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/DeactivateCustomActivity?ActivityID="+actID);
				
				// parseBoolean returns true only for "true" in any letter case; an empty or failed
				// reply counts as not deleted.
				deleted = Boolean.parseBoolean(response);
				
				ActivitiesParser parser = new ActivitiesParser(thisActivity);
				// Reloads custom activities after the delete request; any exception is swallowed,
				// so onPostExecute still rebuilds from whatever AppManager holds.
				parser.getCustomActivities();
					
				
			}catch(Exception ex){
				
				
			}
			
			return null;
			
		}
		/**
		 * Returns the response body as one string, or an empty string if the status is not 200 or
		 * the request throws.
		 */
		public String activityOperations(String urlTemp)
		{           
				StringBuilder builder = new StringBuilder();
		        HttpClient client = new DefaultHttpClient();
		        HttpGet httpGet = new HttpGet(urlTemp);
		      try 
		        {
		                HttpResponse response = client.execute(httpGet);
		                StatusLine statusLine = response.getStatusLine();
		                int statusCode = statusLine.getStatusCode();
		              if (statusCode == 200) 
		                {
		                        HttpEntity entity = response.getEntity();
		                        InputStream content = entity.getContent();
		                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		                        String line;
		                      // readLine drops line breaks, so a multi-line body is joined into
		                      // one line.
		                      while ((line = reader.readLine()) != null) 
		                        {
		                                builder.append(line);
		                        }
		                        content.close();
		                }
		        } catch (ClientProtocolException e) {

		                e.printStackTrace();
		        } catch (IOException e) {

		                e.printStackTrace();

		        }
		      // Each call creates its own client, so shutting down its connection manager releases
		      // the connections of this request.
		      client.getConnectionManager().shutdown();
		      return builder.toString();
		}
		
		
	}
	
	
	//Load Custom Activities
	private class LoadCustomActivities extends AsyncTask<Void, Void, Void> {
		
		@Override
	    public void onPreExecute() {
			
			
				progressDialog=ProgressDialog.show(AddNewActivity.this, "",getResources().getString(R.string.Loading));
			
			
			super.onPreExecute();
	       }
		
		@Override
		  public void onPostExecute(Void result) {
			
			  combinedActivities = new ArrayList<ActivityModel>();
			  
			  activities = appManager.getActivities();
			  customActivities = appManager.getCustomActivities();
			  
			  combinedActivities.addAll(customActivities);
			  combinedActivities.addAll(activities);
			  if(combinedActivities != null)
			  {
					titles = new String[combinedActivities.size()];
					
					for (int i = 0; i<titles.length;i++)
					  titles[i]  = combinedActivities.get(i).getName();
			  }
			
			  progressDialog.dismiss();
			
			  super.onPostExecute(result);
			  
		}

	
		@Override
		public Void doInBackground(Void... arg0) {
			
			
			// Only the custom list is reloaded; the predefined list from an earlier load is reused
			// in onPostExecute.
			ActivitiesParser parser = new ActivitiesParser(thisActivity);
			parser.getCustomActivities();
			return null;
			
		}
		
	}
	

	//Load Activities
	private class LoadActivities extends AsyncTask<Void, Void, Void> {
		
		@Override
	    protected void onPreExecute() {
			
			
				progressDialog=ProgressDialog.show(AddNewActivity.this, "",getResources().getString(R.string.Loading));
			
			
			super.onPreExecute();
	       }
		
		@Override
		  protected void onPostExecute(Void result) {
			
			// Rebuilt on the UI thread after the parser calls finish; custom entries are added
			// first so their positions match the long-click check.
			combinedActivities = new ArrayList<ActivityModel>();
			  
			activities = appManager.getActivities();
			customActivities = appManager.getCustomActivities();
			  
			combinedActivities.addAll(customActivities);
			combinedActivities.addAll(activities);
			  titles = new String[combinedActivities.size()];
			for (int i = 0; i<titles.length;i++)
			  titles[i]  = combinedActivities.get(i).getName();
			
			progressDialog.dismiss();
			
			super.onPostExecute(result);
			  
		}

	
		@Override
		protected Void doInBackground(Void... arg0) {
			
			ActivitiesParser parser = new ActivitiesParser(thisActivity);
			// Loads both lists, so the first combined list contains predefined and custom entries.
			parser.getPredefinedActivities();
			parser.getCustomActivities();
			return null;
			
		}
		
	}
	
	/**
	 * Opens AddCustomActivity with isEdit false, so it creates a new custom activity instead of
	 * editing one.
	 */
	public void AddCustomAct(View v){

		Intent i = new Intent(AddNewActivity.this, AddCustomActivity.class);
		i.putExtra("isEdit", false);
		startActivity(i);
		
	}
		
	/**
	 * Adds, updates or removes an entry on the server; the constructor flag is true for save and
	 * false for delete.
	 */
	public class ActivityOperation extends AsyncTask<Void, Void, Void> {
	
	int id;
	boolean isAdd;

	public ActivityOperation(boolean  isAdd){
   	
   	this.isAdd = isAdd;
   	
	}
   
   /**
    * Same request-and-read logic as DeleteCustomActivity.activityOperations: an empty string
    * unless the status is 200.
    */
   public String activityOperations(String urlTemp)
   {           
           StringBuilder builder = new StringBuilder();
           HttpClient client = new DefaultHttpClient();
           HttpGet httpGet = new HttpGet(urlTemp);
         try 
           {
                   HttpResponse response = client.execute(httpGet);
                   StatusLine statusLine = response.getStatusLine();
                   int statusCode = statusLine.getStatusCode();
                 if (statusCode == 200) 
                   {
                           HttpEntity entity = response.getEntity();
                           InputStream content = entity.getContent();
                           BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                           String line;
                         while ((line = reader.readLine()) != null) 
                           {
                                   builder.append(line);
                           }
                           content.close();
                   }
           } catch (ClientProtocolException e) {

                   e.printStackTrace();
           } catch (IOException e) {

                   e.printStackTrace();

           }
         client.getConnectionManager().shutdown();
         return builder.toString();
   }
   
   
   @Override
       protected void onPreExecute() {
   	
		// Replaces the dialog that the save button may already show.
		if (progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		progressDialog=ProgressDialog.show(AddNewActivity.this, "",getResources().getString(R.string.Loading));
		
		super.onPreExecute();
  	  
  	  }
	

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog.isShowing())
				progressDialog.dismiss();

			Log.i("ID", "" + id);

			// id holds the server's integer reply: -20 shows the Exceed24Error message, -1 (also
			// set when the reply is not a number) shows the network error, and any other value
			// counts as success.
			if (id == -20) {
				
				 Toast.makeText(AddNewActivity.this, AddNewActivity.this.getResources().getString(R.string.Exceed24Error),Toast.LENGTH_SHORT).show();
			} else if (id == -1) {
				
				 Toast.makeText(AddNewActivity.this, AddNewActivity.this.getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
			} else {

				synchronized (AddNewActivity.this) {
					try {

						if (progressDialog.isShowing())
							progressDialog.dismiss();
						
						CheckBox cb = (CheckBox) findViewById(R.id.checkbox_fb);
						
						// After a successful save with the Facebook box checked, the entry is
						// shared; in every other successful case the app goes to ActivityActivity.
						if(cb.isChecked() && !isDelete)
				   		{
							Utilities.ShareOnFacebook(AddNewActivity.this, AddNewActivity.this.getApplicationContext(), true,getString(R.string.FbShareCaptionAct)+" "+calories+" "+getString(R.string.Calories));

						}else
						{
						
							startActivity(new Intent(AddNewActivity.this,ActivityActivity.class));
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			super.onPostExecute(result);
		}
		
	
	@Override
	protected Void doInBackground(Void... arg0) {
   	
	// Chooses the duration to send: the picked time if one was set, else the saved entry's
	// duration in edit mode, else the list default for the chosen type.
	int durationMinutes = 0;
   	
	// In this branch calories was already scaled by onTimeSet, so only the duration is computed.
	if(isEdited)
	{
		
		durationMinutes = (mHour*60)+mMinutes;
	}
	else if(isActivity)
	{
		durationMinutes = userActivity.getDur();
		calories = (int) userActivity.getCalories();
	}
		
	else
	{
	
		durationMinutes = combinedActivities.get(index).getDuration();
		if(gender.equalsIgnoreCase("true"))
		{
			calories = combinedActivities.get(index).getCaloriesForMales();
		}
		else
		{
			calories = combinedActivities.get(index).getCaloriesForFemales();
		}
		
    }	
	
	try {
	// Three cases: save while not in edit mode adds an entry, delete removes the saved one, and
	// save in edit mode updates it.
	if(isAdd && !isActivity)
	{	
		// A saved entry exists here only when a different type was picked, so the old detail is
		// removed before the new one is added.
		if(userActivity != null)
		{	
			String response=activityOperations("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/RemoveActivityDetail?ActivityDetailID="+userActivity.getId()+"&LanguageID="+Common.getLangID());
	    	id = Integer.parseInt(response);
	    	isDelete = true;
		}
		
		
    	// Date combines the AppManager date with the current HHmmss time; UserID comes from
    	// preferences, with 0 when it is missing.
    	String response=activityOperations("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/ManageActivityDetail?ActivityID="+combinedActivities.get(index).getId()+"&UserID="+ pref.getInt("ID", 0) +"&Date="+appManager.getCurrentDate()+getDate()+"&Duration="+durationMinutes+"&Calories="+calories+"&LanguageID="+Common.getLangID());
    	id = Integer.parseInt(response);
    	
	}
	else if(!isAdd)
	{
			String response=activityOperations("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/RemoveActivityDetail?ActivityDetailID="+userActivity.getId()+"&LanguageID="+Common.getLangID());
	    	id = Integer.parseInt(response);
	    	isDelete = true;
	}
	else if(isActivity)
	{
		// Updates the saved detail in place, sending only the duration and calories.
		String response=activityOperations("http://"+Common.ServerIP+"/CaloriesCounterService.svc/sCaloriesCounter/ManageActivityDetail?ActivityDetailID="+userActivity.getId()+"&Duration="+durationMinutes+"&Calories="+calories+"&LanguageID="+Common.getLangID());
    	id = Integer.parseInt(response);
	}
	} catch (NumberFormatException e) {
		// A failed request returns no digits, so parseInt throws and the reply is treated as the
		// -1 error.
		id = -1;
	}
    	
        return null;
	}
	
	
	}
	
	/**
	 * Does not call super, so Back opens ActivityActivity and does not finish this screen, which
	 * stays on the back stack.
	 */
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent().setClass(this, ActivityActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Sets the text of the TextView with the given id.
	 */
	protected void setText(String string, int res)
	{
		
		TextView tv = (TextView)findViewById(res);
        
        tv.setText(string);
        
	}
}
