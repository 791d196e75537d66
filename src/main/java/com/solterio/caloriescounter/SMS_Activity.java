package com.solterio.caloriescounter;

import adapters.SMSAdapter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import controllers.SMSService;

import helpers.NetworkThread;
import helpers.Utilities;
import helpers.WebDataCallBack;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import models.SMS;

import org.json.JSONException;

/**
 * Lists SMS entries for a country. Tapping one opens the messaging app with the entry's Code as
 * the recipient and its Key as the body.
 */
public class SMS_Activity extends ListActivity {
		
	ArrayList <SMS> SMSs;//the parameters for selcted SMS listing
	String Country;//selected country
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_listing);
		
		//Set the activity title
		TextView iv = (TextView) findViewById(R.id.titleimage);
        // Index 7 is this screen's entry in the menu, matching case 7 in MenuFragment.
        iv.setText(getResources().getStringArray(R.array.menulist)[7]);
        
        Button btnSave = (Button) findViewById(R.id.savebutton);
        btnSave.setVisibility(View.GONE);
        
        //Show slideout menu on click
        ImageView btnSlider=(ImageView) this.findViewById(R.id.BtnSlide);
        btnSlider.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View arg0) 
	        {
                // Converts 40 dp to pixels, for example 60 px at density 1.5.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                SlideoutActivity.prepare(SMS_Activity.this, R.id.tabBar, pixels);
                startActivity(new Intent(SMS_Activity.this, MenuActivity.class));
                overridePendingTransition(0, 0);
            }
	    });
	    
		//get the country passed with the intent
	    Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
		    // Without extras, Country stays null and is passed to CallListing as null.
		    Country = extras.getString("Country");
		}
		
		//update the listItems
		UpdateData();
	}
	
	//update DATA using ccontroller class
	public void UpdateData() 
    {
		// When offline, only an alert is shown. The list is not loaded and nothing retries.
		if (!Utilities.CheckIfApplicationIsConnected(getApplicationContext()))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(SMS_Activity.this).create();
            alertDialog.setTitle(getResources().getString(R.string.networkerror));
            alertDialog.setMessage(getResources().getString(R.string.networkerror));
            alertDialog.setButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
            alertDialog.show();
        }
        else
        {            
			Utilities.showProgressDialog(this, "", getResources()
					.getString(R.string.Loading));
			NetworkThread mThread = new NetworkThread(smsCallBack);
			mThread.start();
        }
    }
    
	//the callback method used to receive data from WEB
    WebDataCallBack smsCallBack = new WebDataCallBack() {
		@Override
		public void resumeUi(Object arg0) {
			//stop loading using progress dialog
			Utilities.dismissProgressDialog();
			//if the returned data not cotntains error message
			if(SMSs != null && SMSs.size() > 0) {
				//prpare the adapter
				SMSAdapter SMSadapter = new SMSAdapter(SMS_Activity.this, R.layout.sms_item, SMSs);
				
				SMS_Activity.this.setListAdapter(SMSadapter);
			}
			//else Toast the error message
			else{
				Toast.makeText(SMS_Activity.this,getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public Object callService() throws IOException, JSONException, URISyntaxException {
			//call smsListing and receive its resault in SMS array list
			SMSs = SMSService.CallListing(Country);
			return SMSs;
		}
		@Override
		public void handleException(Exception arg0) {
			//stop the progress dialog
			Utilities.dismissProgressDialog();
			Toast.makeText(SMS_Activity.this,getResources().getString(R.string.networkerror), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		//get the clicked listItem
		SMS selected = (SMS) getListAdapter().getItem(position);
		//Toast to inform the user that opening SMS
		Toast.makeText(this,getResources().getString(R.string.openSMSStr), Toast.LENGTH_LONG).show();
		//ccreate SMS intent with propper key and code
		String phoneNumber = selected.Code;
		// The sms: URI carries the recipient, and the sms_body extra pre-fills the message text.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneNumber));
		String smsBody = selected.Key;
		intent.putExtra("sms_body",smsBody) ;
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// on pressing back button open Satistics
		Intent i = new Intent().setClass(this, SummaryActivity.class);
		startActivity(i);
	}
}
