// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: logout succeeds, requests fail (never signed in).
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				// Clears nothing on fb, unlike the SDK's logout, which logs the Facebook object
				// out before calling onComplete.
				listener.onComplete("true", null);
			}
		}.start();
	}

	public void request(String graphPath, Bundle params, String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				listener.onFacebookError(new FacebookError("not signed in"), state);
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}
}
