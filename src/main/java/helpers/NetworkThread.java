/*
 * Runs a WebDataCallBack's callService on this thread. Through a main-looper Handler it then posts
 * resumeUi with the result or, if callService threw, handleException with the exception, so either
 * one runs on the UI thread.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;

public class NetworkThread extends Thread {
	private final WebDataCallBack callBack;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NetworkThread(WebDataCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void run() {
		try {
			final Object result = callBack.callService();
			handler.post(new Runnable() {
				public void run() {
					callBack.resumeUi(result);
				}
			});
		} catch (final Exception e) {
			handler.post(new Runnable() {
				public void run() {
					callBack.handleException(e);
				}
			});
		}
	}
}
