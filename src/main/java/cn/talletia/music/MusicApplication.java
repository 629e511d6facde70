/*
 * Application subclass that shuts down the music SDK engine singleton when the process terminates
 * and hands out one shared window layout parameters object.
 */
package cn.talletia.music;

import android.app.Application;
import android.view.WindowManager;

import com.baidu.music.SDKEngine;

public class MusicApplication extends Application {
	private WindowManager.LayoutParams params = new  WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// Any failure in the SDK shutdown is printed and swallowed, so super.onTerminate still
		// runs.
		try {
			SDKEngine.getInstance().destory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onTerminate();
	}
	
	public WindowManager.LayoutParams getMyLayoutParams() {
		return params;
	}
}
