/*
 * Binds an Activity to the playback service through ServiceUtil and keeps the returned token for
 * unbinding. With the built-in connection, a successful bind stores the service interface, runs
 * the optional callback, publishes the service as ServiceUtil.sService and refreshes the
 * now-playing controls; losing the service finishes the activity.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceObject {
	ServiceCalback callback = null;
	Activity mActivty = null;
	public IMediaPlaybackService mService = null;
	ServiceUtil.ServiceToken mToken = null;

	ServiceObject(Activity activty) {
		mActivty = activty;
	}

	ServiceObject(Activity activty, ServiceCalback callback) {
		mActivty = activty;
		this.callback = callback;
	}

	public void bindService() {
		mToken = ServiceUtil.bindToService(mActivty, serviceConnection);
	}

	/**
	 * A caller-supplied connection bypasses serviceConnection, so mService and
	 * ServiceUtil.sService are not set by this class.
	 */
	public void bindService(ServiceConnection Sc) {
		mToken = ServiceUtil.bindToService(mActivty, Sc);
	}

	public void unbindService() {
		ServiceUtil.unbindFromService(mToken);
	}

	public void updateNowPlay() {
		ButtonController.getInstance().updateNowPlaying(mActivty, mService);
	}

	public void toggleState() {
		ButtonController.getInstance().toggleState();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName component, IBinder ibinder) {
			mService = IMediaPlaybackService.Stub.asInterface(ibinder);
			// initService sees mService already set but runs before ServiceUtil.sService is
			// updated.
			if (callback != null) {
				callback.initService();
			}
			ServiceUtil.sService = mService;
			ButtonController.getInstance().updateNowPlaying(mActivty, mService);

		}

		@Override
		public void onServiceDisconnected(ComponentName component) {
			mActivty.finish();
			mService = null;
		}
	};

	interface ServiceCalback {
		void initService();
	}
}
