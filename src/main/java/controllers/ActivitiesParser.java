/*
 * Fetches activity types from the app server as a JSON array and stores them in the AppManager
 * singleton. Both public methods go through load and differ only in the service call and the
 * setter they use. The custom call is keyed by the user id saved under "ID" in the default
 * preferences.
 */
package controllers;

import android.app.Activity;
import android.preference.PreferenceManager;

import helpers.Utilities;

import java.util.ArrayList;

import manager.AppManager;

import models.ActivityModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the activity types into AppManager (synchronously, call it off the UI thread). A failed
 * load leaves an empty list, never null.
 */
public class ActivitiesParser {
	Activity activity;

	public ActivitiesParser(Activity activity) {
		this.activity = activity;
	}

	public void getPredefinedActivities() {
		AppManager.getInstance().setActivities(load("GetAllActivities?"));
	}

	public void getCustomActivities() {
		int userId = PreferenceManager.getDefaultSharedPreferences(activity).getInt("ID", 0);
		AppManager.getInstance().setCustomActivities(load("GetCustomActivities?UserID=" + userId));
	}

	private ArrayList<ActivityModel> load(String callAndQuery) {
		ArrayList<ActivityModel> list = new ArrayList<ActivityModel>();
		try {
			// callService answers "" when the request fails, and new JSONArray("") throws
			// JSONException, so a dead server also ends in the catch.
			JSONArray arr = new JSONArray(Utilities.callService(callAndQuery));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				ActivityModel a = new ActivityModel();
				a.setId(o.getInt("ID"));
				a.setName(o.getString("Name"));
				a.setDuration(o.getInt("Duration"));
				a.setCaloriesForMales(o.getInt("CaloriesForMales"));
				a.setCaloriesForFemales(o.getInt("CaloriesForFemales"));
				list.add(a);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing drops the items parsed before a bad element, so the list is all or nothing.
			list.clear();
		}
		return list;
	}
}
