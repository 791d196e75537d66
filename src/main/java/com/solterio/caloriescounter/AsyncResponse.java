package com.solterio.caloriescounter;

// Receives what MyHttpConnector downloaded.
public interface AsyncResponse {
	void processFinish(String output);
}
