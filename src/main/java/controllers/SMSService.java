/*
 * Fetches the SMS services for a country from the app server and maps each JSON object's Name,
 * Code, Key and Logo strings into an SMS, in the server's order. Failures propagate: a failed
 * request gives "", which new JSONArray rejects with JSONException.
 */
package controllers;

import android.net.Uri;

import helpers.Utilities;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import models.SMS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the SMS services of a country (null: all). A bad answer throws JSONException.
 */
public class SMSService {

	public static ArrayList<SMS> CallListing(String country) throws IOException, JSONException, URISyntaxException {
		JSONArray arr = new JSONArray(Utilities.callService("GetSMSServices?Country=" + Uri.encode(country)));
		ArrayList<SMS> list = new ArrayList<SMS>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			SMS s = new SMS();
			s.Name = o.getString("Name");
			s.Code = o.getString("Code");
			s.Key = o.getString("Key");
			s.Logo = o.getString("Logo");
			list.add(s);
		}
		return list;
	}
}
