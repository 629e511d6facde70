/*
 * Reports app starts and carries other reports to a form-posting server. sendCloundStatistic reads
 * the app's version name and passes an event, the package and the version to send, which posts
 * them on its own thread. ZteCloundFeed uses the same send for feedback.
 */
package cn.talletia.music.zteclound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a record of each start to the statistics server, whose address is the setting
 * "cloud.server".
 */
public class ZteCloundStatistic {
    private static final String TAG = "ZteCloundStatistic";
    private static ZteCloundStatistic sInstance;
    private Context mContext;

    private ZteCloundStatistic(Context context) {
        // Only the application context is kept, so the shared instance does not hold on to the
        // activity that created it.
        mContext = context.getApplicationContext();
    }

    public static synchronized ZteCloundStatistic getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZteCloundStatistic(context);
        }
        return sInstance;
    }

    public void sendCloundStatistic() {
        String version = "";
        try {
            // When the package lookup fails, the version is sent as an empty value.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        send("/statistic", "event", "start", "app", mContext.getPackageName(), "version", version);
    }

    /**
     * Posts the name and value pairs as a form to the path on the cloud server, off the calling
     * thread; a failure is only logged.
     */
    static void send(final String path, final String... pairs) {
        new Thread() {
            public void run() {
                try {
                    // The device model always leads the body. Values are URL-encoded, but names go
                    // in as given.
                    StringBuilder body = new StringBuilder("model=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
                    // Arguments are read as name, value pairs: ("event","start","app","p") adds
                    // "&event=start&app=p". A trailing name without a value is dropped.
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                    }
                    // A "cloud.server" system property, when set, replaces the built-in server
                    // address, and the path is appended to it.
                    URL url = new URL(System.getProperty("cloud.server", "http://cloud.talletia.example") + path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 10,000 ms, so a silent server ends the attempt after about
                    // ten seconds of connecting or reading.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Asking for the response code sends the request and waits for the answer,
                    // which is only logged.
                    Log.v(TAG, path + " answered " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "cannot send to " + path, e);
                }
            }
        }.start();
    }
}
