package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a row's image off the UI thread, on its own small pool so that slow hosts do not hold
 * up the app's other AsyncTasks. Results (failures as null) are kept per URL, so a failed image is
 * not asked for again and the view keeps its placeholder.
 */
class ImageTask extends AsyncTask<Void, Void, Bitmap> {
	static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	static final Executor pool = Executors.newFixedThreadPool(3);
	ImageView view;
	String url;

	static void load(ImageView view, String url) {
		if (cache.containsKey(url)) {
			if (cache.get(url) != null)
				view.setImageBitmap(cache.get(url));
		} else {
			ImageTask task = new ImageTask();
			task.view = view;
			task.url = url;
			task.executeOnExecutor(pool);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			byte[] data = EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		cache.put(url, bitmap);
		if (bitmap != null)
			view.setImageBitmap(bitmap);
	}
}
