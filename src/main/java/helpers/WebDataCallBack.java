package helpers;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

// callService runs on a NetworkThread; resumeUi or handleException then run on the UI thread.
public interface WebDataCallBack {

	Object callService() throws IOException, JSONException, URISyntaxException;

	void resumeUi(Object result);

	void handleException(Exception e);
}
