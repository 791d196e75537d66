// Stand-in for the Facebook Android SDK's Facebook class: never signed in.
package com.facebook.android;

public class Facebook {
	String appId, accessToken;
	long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
