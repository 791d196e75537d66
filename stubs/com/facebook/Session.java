// Stand-in for the Facebook Android SDK's Session class: there is never an active session.
package com.facebook;

public class Session {
	public static Session getActiveSession() {
		return null;
	}

	public boolean isOpened() {
		return false;
	}

	public void closeAndClearTokenInformation() {
	}
}
