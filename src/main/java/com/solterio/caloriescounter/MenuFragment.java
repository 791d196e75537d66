/*
 * Builds the slide-out navigation list and turns a tap on an entry into a screen change or a
 * sign-out. onActivityCreated fills the list through MenulistAdapter and sets up the preference
 * handles and the Facebook runner that the click handler and logoutFromFacebook use later, so it
 * must run before any click is handled. Positions 0 to 9 each close the slide-out panel of the
 * host MenuActivity and then start one screen. Position 10 asks for confirmation, then drops the
 * Facebook session and tokens, wipes stored settings except the language, and opens the login
 * screen as a new task.
 */
package com.solterio.caloriescounter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class MenuFragment extends ListFragment {
	/**
	 * Default shared preferences of the app; the sign-out steps read the user ID, the language and
	 * the token expiry from it.
	 */
	SharedPreferences pref;
	/**
	 * One editor is kept and reused by the sign-out steps; each commit writes everything queued on
	 * it since the previous commit.
	 */
	SharedPreferences.Editor edit;
	
	/**
	 * Used only by logoutFromFacebook; it wraps the shared Facebook instance returned by
	 * SingleFacebook.
	 */
	AsyncFacebookRunner mAsyncRunner; //Asynchronous Facebook

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            //Preparing items to be show on List Items
            setListAdapter(new MenulistAdapter(getActivity(), android.R.layout
                            .simple_list_item_1, R.id.menulabel, getResources()
                            .getStringArray(R.array.menulist)));
            // A zero (transparent) cache colour hint stops the list from painting a solid colour
            // over the background drawable while it scrolls.
            getListView().setCacheColorHint(0);
            getListView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.background));
                        
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    		edit = pref.edit();
    		
    		//Initializing Asynchronous Facebook
        	mAsyncRunner = new AsyncFacebookRunner(SingleFacebook.getFacebook());
    }

	/**
	 * The host activity must be a MenuActivity, because each navigation case casts to it to close
	 * the panel before the chosen screen starts; the position order has to match R.array.menulist
	 * and the adapter's icon table.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		//starting and closing the corresponded activities with slideout menu
		switch (position) {
		case 0:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), ProfileActivity.class));
			break;
		case 1:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), SetGoalActivity.class));
			break;
		case 2:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), BMIActivity.class));
			break;
		case 3:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), FoodActivity.class));
			break;
		case 4:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), ActivityActivity.class));
			break;
		case 5:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), VideosActivity.class));
			break;
		case 6:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), SummaryActivity.class));
			break;
		case 7:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), SMS_Activity.class));
			break;
		case 8:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case 9:
			super.onListItemClick(l, v, position, id);
			((MenuActivity) getActivity()).getSlideoutHelper().close();
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		// Sign-out runs only after the user confirms in the dialog; Cancel just dismisses it.
		case 10:
			super.onListItemClick(l, v, position, id);
			getActivity().runOnUiThread(new Runnable() //Log out option
            {
                public void run() {
                    //Prompt an alert for confirm signing out
                	new AlertDialog.Builder(getActivity())
                	.setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(getResources().getString(R.string.SignOut))
				    .setMessage(getResources().getString(R.string.SignOutConfirm))
				    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	
				        	//Facebook unlink
				        	if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
    		    				// Closing with token clearing removes the cached token
    		    				// information, not only the open session.
    		    				Session.getActiveSession().closeAndClearTokenInformation();
    		    			}
    		    			Util.clearCookies(getActivity());
				        	
				    		// These activity-private preferences are a separate file from pref;
				    		// putting a null string removes access_token, and the expiry is reset
				    		// to 0.
				    		SharedPreferences mPrefs = getActivity().getPreferences(getActivity().MODE_PRIVATE); 
				            SharedPreferences.Editor editF = mPrefs.edit();  
				            editF.putString("access_token", null); 
				            editF.putLong("access_expires", 0); 
				            editF.commit();
				            
				            SingleFacebook.getFacebook().setAccessToken(null);
				        	// The expiry is read from the default preferences and is 0 when that
				        	// key is absent.
				        	SingleFacebook.getFacebook().setAccessExpires(pref.getLong("access_expires", 0));
				        	// Starts the Facebook logout request without waiting for it, so the
				        	// local clean-up below goes ahead whatever that request returns.
				        	logoutFromFacebook();
				        	
				        	//Deleting user settings and clearing the preferences 
				        	String langPref = pref.getString("languagePref", "en");
				    		edit.putBoolean(pref.getInt("ID", 0) + "isFirstProfile", true);
				    		edit.putBoolean(pref.getInt("ID", 0) + "isFirstGoal", true);
				    		edit.remove("user");
				    		edit.remove("ID");
				    		//Remove all cached settings
			            	edit.clear();
			            	edit.commit();
			            	
			            	// The language was read before clearing, with "en" as the default, so
			            	// the user's language choice survives sign-out.
			            	edit.putString("languagePref", langPref);//Re-put the language settings
			            	edit.commit();
			            	
			            	// prefs is the same default store as pref, so after this clear and the
			            	// commit that follows, languagePref is the only key left.
			            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			    			SharedPreferences.Editor _edit = prefs.edit();
			    			_edit.clear();
			    			_edit.commit();
			            	_edit.putString("languagePref", langPref);//Re-put the language settings
			            	_edit.commit();
			            	
			            	//launch login page
			            	Intent i = new Intent(getActivity() , LoginActivity.class);
							i.putExtra("logout", true);
	                        //Erase activities cached
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
	                        startActivity( i );
	                        getActivity().finish();
				        	
				          
				        }})
				     .setNegativeButton(getResources().getString(R.string.Cancel), null).show();
				}
			});
			break;
		default:
			break;
		}
	}
	
	//Logout from facebook
	public void logoutFromFacebook() {
		// Every callback only logs, so a failed Facebook logout neither stops nor reverses the
		// local sign-out.
		mAsyncRunner.logout(getActivity(), new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				Log.d("Logout from Facebook", response);
				if (Boolean.parseBoolean(response) == true) {
					Log.d("Logout from Facebook", response);
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
				e.printStackTrace();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				e.printStackTrace();
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				e.printStackTrace();
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				e.printStackTrace();
			}
		});
	}
}
