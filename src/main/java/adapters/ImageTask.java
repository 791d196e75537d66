package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a row's image off the UI thread, on its own small pool and with 5 s timeouts so that
 * slow or dead hosts hold up nothing. Each URL is fetched once: the views asking for it meanwhile
 * (rows that a list rebuilt) all get the image; failures and non-200 answers are kept as null, so
 * a failed image is not asked for again and the views keep their placeholder.
 */
class ImageTask extends AsyncTask<Void, Void, Bitmap> {
	static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	static final HashMap<String, ArrayList<ImageView>> waiting = new HashMap<String, ArrayList<ImageView>>();
	static final Executor pool = Executors.newFixedThreadPool(3);
	String url;

	static void load(ImageView view, String url) {
		if (cache.containsKey(url)) {
			if (cache.get(url) != null)
				view.setImageBitmap(cache.get(url));
			return;
		}
		if (!waiting.containsKey(url)) {
			waiting.put(url, new ArrayList<ImageView>());
			ImageTask task = new ImageTask();
			task.url = url;
			task.executeOnExecutor(pool);
		}
		waiting.get(url).add(view);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		cache.put(url, bitmap);
		for (ImageView view : waiting.remove(url))
			if (bitmap != null)
				view.setImageBitmap(bitmap);
	}
}
