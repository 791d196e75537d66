package com.solterio.caloriescounter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

// Uses AsyncTask to create a task away from the main UI thread. This task takes a 
// URL string and uses it to create an HttpUrlConnection. Once the connection
// has been established, the AsyncTask downloads the contents of the webpage as
// an InputStream. Finally, the InputStream is converted into a string, which is
// handed to the delegate by the AsyncTask's onPostExecute method.
class MyHttpConnector extends AsyncTask<String, String, String> {
	/**
	 * An AsyncTask can be executed only once, so each request needs a new instance.
	 */
	private InputStream instream;
	private Context context;
	/**
	 * Must be set before execution, because onPostExecute calls it with no null check.
	 */
	public AsyncResponse delegate = null;
	/**
	 * When true, the response is written to a file and "DONE" is returned instead of the body.
	 */
	public boolean foodFlag = false;
	
	public MyHttpConnector(Context cntx) {
        context = cntx;
    }
	
	/**
	 * Any exception, including a missing service, is reported as not connected.
	 */
	public boolean IsConnected ()
	{
		boolean Isconnected = false;
		try
		{
			ConnectivityManager connMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active = connMngr.getActiveNetworkInfo();
		
			Isconnected = (active != null && active.isConnected());
		}
		catch (Exception e)
		{
			
		}
		return Isconnected;
	}
	
	public void openConnUrl (String _url)
	{
		// Only spaces are encoded, for example "a b" becomes "a%20b". Other characters are passed
		// through as they are.
		_url = _url.replace(" ", "%20");
		execute(_url);
	}
	
	@Override
	protected String doInBackground(String... urls) {
		// On any failure the delegate receives this message rather than null, so callers cannot
		// tell an error from content by a null check.
		String newLinks = "Unable to retrieve web page. URL may be invalid.";
		// urls comes from the execute() call: urls[0] is the url.
		try {
			newLinks = downloadUrl(urls[0]);
		} catch (Exception e) {	}
		return newLinks;
	}

	// onPostExecute passes the results of the AsyncTask to the delegate.
	@Override
	protected void onPostExecute(String result) {
		Log.e("DATAA", result);
		delegate.processFinish(result);
		
	}

	// Given a URL, establishes an HttpUrlConnection and retrieves
	// the web page content as a InputStream, which it returns as
	// a string.
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;
		String contentAsString = "";

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The read times out after 10 s and the connect after 15 s.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			// The code is only logged. For a 4xx or 5xx response, getInputStream throws, and the
			// caller returns the fallback message.
			int response = conn.getResponseCode();
			Log.e("RAM", "The response is: " + response);
			is = conn.getInputStream();
			instream = is;
			if (foodFlag)
				contentAsString = readAllStream(is);
			else
				contentAsString = readIt(is);
			
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return contentAsString;
	}

	// Reads an InputStream and writes it to a file on external storage.
	private String readAllStream(InputStream is) throws IOException, UnsupportedEncodingException {

		// Saved as foods50.dat in the external storage root, overwriting any previous copy.
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard, "foods50.dat");
		FileOutputStream fileOutput = new FileOutputStream(file);
		
		
		byte[] buffer = new byte[1024];
		int bufferLength = 0;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while ((bufferLength = is.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
		} finally {
			// close the output stream when complete, or when a read or write fails //
			fileOutput.close();
		}

		
		return "DONE";
	}
	
	// Reads an InputStream and converts it to a String.
    private String readIt(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = null;
        try{
            // The stream is decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(in));
            // readLine drops line terminators, so "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null){
                 sb.append(line);
            }
        }catch (IOException e){
             e.printStackTrace();
             // A body cut short is a failure, not the whole page.
             throw e;
        }finally{
             if (reader != null){
                try{
                    reader.close();
                }catch (IOException e){
                  e.printStackTrace();
                }
             }
        }
        return sb.toString();
    }
}
