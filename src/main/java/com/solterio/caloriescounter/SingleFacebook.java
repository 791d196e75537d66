/*
 * Holds one shared instance and one Facebook client, both created when the class loads and
 * returned by static getters.
 */
package com.solterio.caloriescounter;

import com.facebook.android.Facebook;

public class SingleFacebook {
	private final static SingleFacebook instance = new SingleFacebook();
	private final static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	private SingleFacebook() {
	}

	public static SingleFacebook getInstance() {
		return instance;
	}

	public static Facebook getFacebook() {
		return facebook;
	}
}
