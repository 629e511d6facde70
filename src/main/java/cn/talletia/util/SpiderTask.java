/*
 * Downloads a web page body off the main thread and hands it to a StringCallback. execute takes
 * the URL and an optional charset. doInBackground does a blocking HTTP GET, and onPostExecute
 * passes the text on the UI thread. The text is null when no URL is given, the status is not 200,
 * or any exception occurs.
 */
package cn.talletia.util;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 网页抓取
 *
 */
public class SpiderTask extends AsyncTask<String, Integer, String> {
	/**
	 * Called even when the result is null.
	 */
	private StringCallback callback;

	public SpiderTask(StringCallback strcb) {
		callback = strcb;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		String info = null;
		if (params.length == 0)
			return info;

		String link = params[0];
		String charset = null;
		// The optional second parameter names the charset.
		if (params.length >= 2) {
			charset = params[1];
		}
		Logger.getInstance().verbose("link:" + link + ",code:" + charset);

		HttpClient client = new DefaultHttpClient();
		HttpGet get;
		try {
			get = new HttpGet(link);

			HttpResponse response = client.execute(get);
			// Pauses the worker 100 ms after the response arrives, before the body is read.
			Thread.sleep(100);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A null or empty charset falls back to GBK; in both branches the charset only
				// applies when the response declares none of its own.
				if (charset != null && !charset.isEmpty()) {
					info = EntityUtils.toString(response.getEntity(), charset);
				} else {
					charset = "GBK";
					info = EntityUtils.toString(response.getEntity(), charset);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, failures included.
			client.getConnectionManager().shutdown();
		}
		return info;
	}

	@Override
	protected void onPostExecute(String result) {
		// AsyncTask skips this method when the task was cancelled, so the callback then gets
		// nothing.
		callback.parseString(result);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}
}
