/*
 * Fetches the picture at the first URL argument on the AsyncTask background thread and hands the
 * decoded bitmap, or null, to the BitmapCallback on the main thread.
 */
package cn.talletia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture; the callback gets the bitmap, or null when it could not be had.
 */
public class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
	private BitmapCallback callback;

	public ImageDownloadTask(BitmapCallback bmcb) {
		callback = bmcb;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// With no URL argument or a null one, the task reports null at once.
		if (params.length == 0 || params[0] == null)
			return null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// Any answer other than HTTP 200 gives null without reading the body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = conn.getInputStream();
				try {
					// decodeStream yields null for data that is not a picture, and that null goes
					// to the callback as well.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				// The stream is closed and the connection released on every exit from the inner
				// blocks, including the early return.
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		callback.doBitmap(result);
	}
}
