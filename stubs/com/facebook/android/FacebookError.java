// Stand-in for the Facebook Android SDK's FacebookError: a plain runtime exception.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
