/*
 * Shows the now-playing album screen: cover art or a default picture as the background, the track,
 * artist and album text, elapsed and total time with a seek bar, the queue position, and repeat
 * and shuffle buttons that drive the playback service through ServiceUtil. A main-thread Handler
 * keeps the time display current with a REFRESH message that reschedules itself, starting in
 * onResume and stopping once the paused flag is set. The same Handler also receives decoded album
 * art and the delayed hiding of the volume panel. A sleep countdown runs as a Timer task that
 * posts to a second Handler once a second, and that Handler shows the remaining time in place of
 * the artist name until the time runs out. A broadcast receiver, registered from onResume to
 * onPause, swaps in downloaded album images; the countdown restart in onResume relies on the Timer
 * that onCreateView creates.
 */
package cn.talletia.music;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletia.music.album.AlbumUtil;
import cn.talletia.music.config.Config;
import cn.talletia.music.db.AlbumImageUtil;
import cn.talletia.music.db.DBHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FragementAlbum extends Fragment {
	private static final String TAG = "FragementAlbum";
	private FrameLayout mPlayLayout;
	private ImageView mImageView;
	private SharedPreferences mPreferences;
	private TextView mOrder;
	private TextView mTrackOrder;
	private TextView mAlbumName;
	private TextView mArtistName1;
	private ImageView mIcoTimer1;
	private TextView mCurrentTime1;
	private TextView mTotalTime1;

	private TextView mTrackName1;
	private ProgressBar mProgress1;

	private ImageButton mShuffleButton;
	private ImageButton mRepeatButton;

	private Drawable mBackGroudDrawable;
	private Drawable mBackGroudDrawable_land;

	private Toast mToast;

	private View mView;
	private AudioManager audioManager;
	private int mCurrentVolume;
	private int mMaxVolume;
	private Context mContext;
	private RelativeLayout mVolumeLyaout = null;
	private RelativeLayout mReaptLayout;

	private long mDuration;
	/**
	 * Seek target in milliseconds chosen by dragging the bar; -1 means no drag is pending.
	 */
	private long mPosOverride = -1;
	private boolean mFromTouch = false;
	/**
	 * Artist text that the artist line falls back to when the sleep countdown stops using it.
	 */
	private String mArtistString;
	private String mAlbumString;
	private boolean paused = false;

	/**
	 * Applies a downloaded album image when the broadcast concerns what is playing now. The image
	 * is looked up for the service's current album and artist, not the ones named in the
	 * broadcast.
	 */
	private BroadcastReceiver albumListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Messenger msg = (Messenger) intent
					.getSerializableExtra(Messenger.TAG);
			if (msg.type == Messenger.ALBUM) {
				
				String album = ServiceUtil.getCurrentString("album");
				String artist = ServiceUtil.getCurrentString("artist");
				String track = ServiceUtil.getCurrentString("track");
				// An image for the current track is always taken; for another track it is taken
				// only if it shares the current album and artist.
				if (!msg.track.equals(track)) {
					if (!(msg.album.equals(album) && msg.artist.equals(artist)))
						return;
				}

				String file = DBHelper.getInstance(context).getAlbumImageFile(
						album, artist);
				if (file != null) {
					Bitmap background = AlbumImageUtil.getArtworkFromFile(
							context, file);
					BitmapDrawable db = new BitmapDrawable(background);
					// In landscape the cover goes on the separate image view; in portrait it
					// becomes the background of the whole play layout, matching the layout choice
					// made in onCreateView.
					int orientation = getResources().getConfiguration().orientation;
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (mImageView != null) {
							mImageView.setBackgroundDrawable(db);
						}
					} else {
						if (mPlayLayout != null) {
							mPlayLayout.setBackgroundDrawable(db);
						}
					}
				}
			}
		}
	};

	private static final int MSG_MISSDISPLAYVOLUME = 101;
	private static final int REFRESH = 5;
	static final int ALBUM_ART_DECODED = 4;
	private static final int TIMEOUT = 3000;
	private static final int REFRESH_SLEEP_TIME = 2320;
	/**
	 * Static, as is mTimerTask, so the countdown state is shared by every instance of this
	 * fragment in the process.
	 */
	private static boolean mbSleepSetting = false;
	private Timer mTimer = null;
	private long sleepTime = -1;
	private static Mytask mTimerTask = null;
	private int SleepCounter = 0;

	/**
	 * Runs on the Timer's background thread and only posts a message, so the views are touched
	 * solely on the main thread by mSleepHander.
	 */
	class Mytask extends TimerTask {

		@Override
		public void run() {
			// Dropping any undelivered tick first keeps at most one refresh queued if the main
			// thread falls behind.
			mSleepHander.removeMessages(REFRESH_SLEEP_TIME);
			mSleepHander.sendEmptyMessage(REFRESH_SLEEP_TIME);
		}
	}

	private final Handler mSleepHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SLEEP_TIME:
				if (mbSleepSetting) {
					sleepTime = TimerUtil.getSleepTimer();
					SleepCounter = TimerUtil.getSleepCounter();
					// TimerUtil supplies the total sleep time in milliseconds and a count of
					// elapsed seconds; for example, 600000 ms with a count of 30 leaves 570000 ms,
					// shown as 570 seconds.
					long remaining = sleepTime - (SleepCounter * 1000);

					// Once the count passes the total, the artist name and icon are restored and
					// the task is cancelled so ticks stop.
					if (remaining >= 0) {
						if (mArtistName1 != null)
							mArtistName1.setText(MusicUtils.makeTimeString(
									mContext, remaining / 1000));
						Log.e(TAG, "wamt tp stop");
						if (mIcoTimer1 != null)
							mIcoTimer1.setVisibility(View.VISIBLE);
					} else {
						if (mArtistName1 != null && mAlbumString != null)
							mArtistName1.setText(mArtistString);
						Log.e(TAG, "wamt tp on");
						if (mIcoTimer1 != null)
							mIcoTimer1.setVisibility(View.GONE);
						mbSleepSetting = false;
						mTimerTask.cancel();
						SleepCounter = 0;
					}

				}
				break;

			default:
				break;

			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mFromTouch = true;
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser || (ServiceUtil.sService == null))
				return;
			// The bar runs from 0 to 1000, so progress is a per-mille share of the duration: with
			// 200000 ms, progress 250 gives 50000 ms.
			mPosOverride = mDuration * progress / 1000;
			
		}

		// The service is only asked to seek once, on release, rather than on every intermediate
		// progress change.
		public void onStopTrackingTouch(SeekBar bar) {
			mFromTouch = false;
			// Seek to the new position, unless the thumb was released without being moved
			if (mPosOverride >= 0) {
				try {
					ServiceUtil.sService.seek(mPosOverride);
				} catch (RemoteException | NullPointerException ex) {
				}
			}
			if (!mFromTouch) {
				// Redraws the time at once and clears the override so that later non-drag
				// refreshes are not taken for a seek.
				refreshNow();
				mPosOverride = -1;
			}
		}
	};

	View.OnClickListener FavorateListener = new View.OnClickListener() {

		public void onClick(View view) {
		}
	};

	View.OnClickListener PlaylayoutClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives the activity, so it remains usable in callbacks that
		// arrive after the activity is gone.
		mContext = getActivity().getApplicationContext();
		audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// The maximum is read once here and used by processVolumechang to clamp changes.
		mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Handles this fragment's messages on the main thread; all of them, volume-panel hiding
	 * included, are dropped while the service is not bound.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (ServiceUtil.sService == null)
				return;

			switch (msg.what) {
			case REFRESH:
				// refreshNow returns the delay until the next whole second, so each REFRESH
				// schedules the next and the loop keeps itself going until paused.
				long next = refreshNow();
				queueNextRefresh(next);
				break;

			case ALBUM_ART_DECODED:
				int postion = 0;
				try {
					postion = ServiceUtil.sService.getQueuePosition() + 1;

				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Sent through getHandler; a null holder means nothing is drawn.
				MediaPlaybackActivity.MessageHolder holder = (MediaPlaybackActivity.MessageHolder) msg.obj;

				if (holder != null) {
					BitmapDrawable bd = new BitmapDrawable(holder.bm);
					// Real art is mutated so this drawable's state is not shared with other users
					// of the same bitmap.
					if (!holder.bDefault) {
						mBackGroudDrawable = bd.mutate();
						if (mImageView != null && mImageView.isShown()) {
							mImageView.setBackgroundDrawable(mBackGroudDrawable);
						} else {
							if (mPlayLayout != null)
								mPlayLayout
										.setBackgroundDrawable(mBackGroudDrawable);
						}
					} else {
						if (isAdded()) {
							Resources r = getResources();
							try {
								// Whether the image view is shown stands for the landscape layout,
								// so the default picture follows the view that holds the cover.
								if (mImageView.isShown()) {
									if (!Config.getInstance().supportMultDefAlbumPic){
										
										mBackGroudDrawable = r
												.getDrawable(R.drawable.bg_land);
									}
									else{
										

										long aid = ServiceUtil.getCurrentLong("album");
										if (aid < 0) {
											aid = 0;		
										}
										// pick one of the default album pictures by album id
										int flag = (int) aid % 4;
										switch (flag) {
										case 0:
											mBackGroudDrawable = r
													.getDrawable(R.drawable.album_pic);
											break;

										case 1:
											mBackGroudDrawable = r
													.getDrawable(R.drawable.album_pic2);
											break;

										case 2:
											mBackGroudDrawable = r
													.getDrawable(R.drawable.album_pic3);
											break;

										case 3:
											mBackGroudDrawable = r
													.getDrawable(R.drawable.album_pic4);
											break;

										default:
											mBackGroudDrawable = r
													.getDrawable(R.drawable.album_pic);
											break;
										}
									}
									mImageView
											.setBackgroundDrawable(mBackGroudDrawable);
								} else {
									if (mPlayLayout != null) {
										if (!Config.getInstance().supportMultDefAlbumPic)
											mBackGroudDrawable = r
													.getDrawable(R.drawable.bg);
										else{
											long aid = ServiceUtil.getCurrentLong("album");

											// A negative id gives a negative remainder here, which
											// matches no case and lands on the default picture.
											int flag = (int) aid % 4;

											switch (flag) {
											case 0:
												mBackGroudDrawable = r
														.getDrawable(R.drawable.album_pic);
												break;

											case 1:
												mBackGroudDrawable = r
														.getDrawable(R.drawable.album_pic2);
												break;

											case 2:
												mBackGroudDrawable = r
														.getDrawable(R.drawable.album_pic3);
												break;

											case 3:
												mBackGroudDrawable = r
														.getDrawable(R.drawable.album_pic4);
												break;

											default:
												mBackGroudDrawable = r
														.getDrawable(R.drawable.album_pic);
												break;
											}	
										}
										mPlayLayout
												.setBackgroundDrawable(mBackGroudDrawable);
									}
								}
							} catch (OutOfMemoryError ex) {
								ex.printStackTrace();
								System.gc();
							}

						}
					}
				}
				break;

			case MSG_MISSDISPLAYVOLUME:
				showRepeateIcon();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (mContext == null)
			mContext = getActivity().getApplicationContext();

		if (mTimer == null)
			mTimer = new Timer();

		mView = inflater.inflate(R.layout.audiopalyer_album, container, false);
		mPlayLayout = (FrameLayout) mView.findViewById(R.id.albumart);
		mImageView = (ImageView) mView.findViewById(R.id.album);
		mTrackOrder = (TextView) mView.findViewById(R.id.trackorder);
		mAlbumName = (TextView) mView.findViewById(R.id.albumname1);
		Resources r = getResources();
		try {
			// Landscape uses the image view for the cover and a separate landscape background on
			// the play layout; portrait hides the image view and draws the cover on the play
			// layout.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mBackGroudDrawable = r.getDrawable(R.drawable.bg_land);
				mImageView.setVisibility(View.VISIBLE);
				mImageView.setBackgroundDrawable(mBackGroudDrawable);
				mBackGroudDrawable_land = r.getDrawable(R.drawable.play_bg_land);
				mPlayLayout.setBackgroundDrawable(mBackGroudDrawable_land);
			} else {
				if (!Config.getInstance().supportMultDefAlbumPic)
					mBackGroudDrawable = r.getDrawable(R.drawable.bg);
				else {
					long aid = ServiceUtil.getCurrentLong("album");
					// The cast applies before the remainder, so the id is cut to int first; the
					// remainder then selects one of four half-size default pictures, and negatives
					// fall to default.
					int flag = (int) aid % 4;
					switch (flag) {
					case 0:
						mBackGroudDrawable = new BitmapDrawable(
								AlbumUtil.getHalfImageBitmap(mContext,
										R.drawable.album_pic));
						break;

					case 1:
						mBackGroudDrawable = new BitmapDrawable(
								AlbumUtil.getHalfImageBitmap(mContext,
										R.drawable.album_pic2));
						break;

					case 2:
						mBackGroudDrawable = new BitmapDrawable(
								AlbumUtil.getHalfImageBitmap(mContext,
										R.drawable.album_pic3));
						break;

					case 3:
						mBackGroudDrawable = new BitmapDrawable(
								AlbumUtil.getHalfImageBitmap(mContext,
										R.drawable.album_pic4));
						break;

					default:
						mBackGroudDrawable = new BitmapDrawable(
								AlbumUtil.getHalfImageBitmap(mContext,
										R.drawable.album_pic));
						break;
					}
				}

				mPlayLayout.setBackgroundDrawable(mBackGroudDrawable);
				mImageView.setVisibility(View.GONE);
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		if (mPlayLayout != null)
			mPlayLayout.setOnClickListener(PlaylayoutClicListener);
		mReaptLayout = (RelativeLayout) mView
				.findViewById(R.id.albumtop_repeat);
		mVolumeLyaout = (RelativeLayout) mView
				.findViewById(R.id.albumtop_volume);
		// The volume panel starts hidden, so the repeat and shuffle row is what shows first.
		mVolumeLyaout.setVisibility(View.GONE);
		mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		mOrder = (TextView) mReaptLayout.findViewById(R.id.songsorder);
		mShuffleButton = ((ImageButton) mReaptLayout
				.findViewById(R.id.shuffle));
		mShuffleButton.setOnClickListener(mShuffleListener);
		mRepeatButton = ((ImageButton) mReaptLayout.findViewById(R.id.repeat));
		mRepeatButton.setOnClickListener(mRepeatListener);
		mIcoTimer1 = (ImageView) mView.findViewById(R.id.timer1);
		Log.e(TAG, "jdoe ------ on create view mIcoTimer1=" + mIcoTimer1);

		mCurrentTime1 = (TextView) mView.findViewById(R.id.currenttime1);
		Log.e(TAG, "jdoe ------ on create view mCurrentTime1="
				+ mCurrentTime1);
		mTotalTime1 = (TextView) mView.findViewById(R.id.totaltime1);
		mProgress1 = (ProgressBar) mView.findViewById(R.id.progress1);
		mArtistName1 = (TextView) mView.findViewById(R.id.artistname1);
		Log.e(TAG, "jdoe ------ on create view mArtistName1="
				+ mArtistName1);
		mTrackName1 = (TextView) mView.findViewById(R.id.trackname1);

		if (mProgress1 != null) {
			// Only a SeekBar accepts drags; a plain ProgressBar just displays progress on the same
			// 0 to 1000 scale.
			if (mProgress1 instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress1;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			mProgress1.setMax(1000);
		}
		long song = ServiceUtil.getCurrentLong("track");
		long album = ServiceUtil.getCurrentLong("album");
		String albumName = ServiceUtil.getCurrentString("album");
		String singerName = ServiceUtil.getCurrentString("artist");
		// Art for the current track, when found, replaces the default picture drawn above, in the
		// same view the orientation chose.
		Bitmap bitmap = AlbumUtil.getMusicAlbumBitmap(mContext, song, album,
				albumName, singerName);
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mImageView.setBackgroundDrawable(bd);
			} else {
				mPlayLayout.setBackgroundDrawable(bd);
			}
		}

		mPreferences = getActivity().getSharedPreferences(
				"Music",
				Context.MODE_PRIVATE);

		// Restores a sleep countdown saved in preferences; the counter is reset, and the remaining
		// time itself comes from TimerUtil on each tick.
		mbSleepSetting = mPreferences.getBoolean("SetSleep", false);
		sleepTime = mPreferences.getLong("SleepTime", -1);

		if (mTimer == null)
			mTimer = new Timer();

		if (mbSleepSetting && sleepTime != -1) {
			mTimerTask = new Mytask();
			// First tick runs at once, then every 1000 ms.
			mTimer.schedule(mTimerTask, 0, 1000);
			SleepCounter = 0;
		}

		return mView;
	}

	/**
	 * Starts or restarts the countdown; the first tick runs immediately, so the artist line
	 * switches to the remaining time without waiting a second.
	 */
	public void beginSleepTimer() {
		mbSleepSetting = true;
		sleepTime = TimerUtil.getSleepTimer();
		mTimerTask = new Mytask();

		if (mTimer == null)
			mTimer = new Timer();

		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Expects a countdown task to exist, as one created by beginSleepTimer or by the restores in
	 * onCreateView and onResume.
	 */
	public void cancelSleepTimer() {
		mTimerTask.cancel();
		if (mArtistName1 != null)
			mArtistName1.setText(mArtistString);
		if (mIcoTimer1 != null)
			mIcoTimer1.setVisibility(View.GONE);
		mbSleepSetting = false;
		sleepTime = -1;
		SleepCounter = 0;
	}

	/**
	 * Fills the track, artist, album, total time and queue position from the service; it also sets
	 * mDuration, which refreshNow and the seek listener scale against.
	 */
	public void updateTrackInfo() {
		if (ServiceUtil.sService == null) {
			Log.e(TAG, "updateTrackInfo service is null!!!");
			return;
		}

		String artistName = ServiceUtil.getCurrentString("artist");
		// The media store's unknown marker is replaced by the localized unknown label when a
		// context is available.
		if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
			if (mContext != null)
				artistName = this.mContext
						.getString(R.string.unknown_artist_name);
		}

		mArtistString = artistName;
		String albumName = ServiceUtil.getCurrentString("album");
		if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
			if (mContext != null)
				albumName = this.mContext
						.getString(R.string.unknown_album_name);
		}
		mAlbumString = albumName;
		if (mAlbumName != null)
			mAlbumName.setText(mAlbumString);
		// While a countdown runs the artist line belongs to it, so only the timer icon is shown
		// and the text is left alone.
		if (!mbSleepSetting) {
			if (mArtistName1 != null)
				mArtistName1.setText(mArtistString);

			if (mIcoTimer1 != null)
				mIcoTimer1.setVisibility(View.GONE);
		} else {
			if (mIcoTimer1 != null)
				mIcoTimer1.setVisibility(View.VISIBLE);
		}

		String trackName = ServiceUtil.getCurrentString("track");
		if (mTrackName1 != null)
			mTrackName1.setText(trackName);
		mDuration = ServiceUtil.getCurrentLong("duration");

		if (mTotalTime1 != null)
			mTotalTime1.setText(MusicUtils.makeTimeString(getActivity(),
					mDuration / 1000));

		long[] queue = null;
		if (ServiceUtil.sService != null)
			try {
				// If the call fails, the queue stays null and its length shows as 0.
				queue = ServiceUtil.sService.getQueue();
			} catch (RemoteException e) {
				// we just won't do the queue.
			}

		int length = 0;
		if (queue != null) {
			length = queue.length;
		}

		// The service position is zero-based, so a position of 2 in a 12-track queue shows as
		// 3/12.
		long postion = ServiceUtil.getCurrentLong("queue") + 1;
		if (mTrackOrder != null) {
			mTrackOrder.setText(postion + "/" + length);
		}
		if (mOrder != null && mOrder.isShown())
			mOrder.setText(postion + "/" + length);
	}

	/**
	 * Updates the elapsed time and bar and returns how many ms to wait before the next update.
	 */
	private long refreshNow() {
		long remaining = 500;
		if (ServiceUtil.sService == null) {
			Log.e(TAG, "jdoe ----- service is null");
			return remaining;
		}
		if (mContext == null)
			mContext = getActivity().getApplicationContext();
		long pos = ServiceUtil.getCurrentLong("position");
		// Aims the next refresh at the next whole second: at 12345 ms it waits 655 ms.
		remaining = 1000 - (pos % 1000);

		if (mCurrentTime1 != null) {
			if ((pos >= 0) && (mDuration > 0)) {
				// Position is capped at the duration so the display never passes the total time.
				if (pos < mDuration) {
					mCurrentTime1.setText(MusicUtils.makeTimeString(
							mContext, pos / 1000));
				} else {
					mCurrentTime1.setText(MusicUtils.makeTimeString(
							mContext, mDuration / 1000));
				}

				if (ServiceUtil.isPlaying()) {
					mCurrentTime1.setVisibility(View.VISIBLE);
				} else {
					// blink the current time while paused
					int vis = mCurrentTime1.getVisibility();
					mCurrentTime1
							.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
									: View.INVISIBLE);
					// While paused the text toggles every 500 ms, which makes it blink.
					remaining = 500;
				}

				if (mProgress1 != null) {
					// Same per-mille scale as the seek bar: 50000 of 200000 ms gives 250.
					mProgress1.setProgress((int) (1000 * pos / mDuration));
				}
			} else {
				mCurrentTime1.setText(MusicUtils.makeTimeString(mContext,
						mDuration / 1000));
				if (mProgress1 != null) {
					mProgress1.setProgress(1000);
				}
			}
		} else {
			remaining = 500;
		}
		return remaining;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		// Set before anything else so queueNextRefresh stops rescheduling; one refresh already
		// queued may still arrive, but it will not queue another.
		paused = true;

		if (mTimerTask != null) {
			mTimerTask.cancel();
		}

		// Pairs with the registration in onResume; the receiver is only registered while the
		// fragment is resumed.
		getActivity().unregisterReceiver(albumListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurrentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		IntentFilter f = new IntentFilter();
		f.addAction(Defs.ALBUM_IMAGE_DOWNLOAD_COMPLETE);
		getActivity().registerReceiver(albumListener, f);
		// onPause cancelled the countdown task; a running sleep timer gets a new one
		if (mbSleepSetting) {
			if (mTimerTask != null)
				mTimerTask.cancel();
			mTimerTask = new Mytask();
			mTimer.schedule(mTimerTask, 0, 1000);
		}
		// Track info runs before refreshNow so that mDuration holds the current track's length.
		updateTrackInfo();

		setRepeatButtonImage();
		setShuffleButtonImage();

		// Cleared before queueNextRefresh, which does nothing while paused is true.
		paused = false;
        long next = refreshNow();
        queueNextRefresh(next);
	}
	
	@Override
	public void onStop() {	
		// Pending refreshes are removed only in landscape; in portrait they run until onPause sets
		// the paused flag.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mHandler!=null) {
				mHandler.removeMessages(REFRESH);
			}
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// the countdown's timer thread goes with the view that made it
		mTimer.cancel();
		// Cleared so that the next onCreateView builds a fresh Timer, since a cancelled Timer
		// accepts no new tasks.
		mTimer = null;
		super.onDestroyView();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Removing before sending keeps exactly one REFRESH pending, so repeated calls cannot start
	 * parallel refresh loops.
	 */
	private void queueNextRefresh(long delay) {
		if (!paused) {
			Message msg = mHandler.obtainMessage(REFRESH);
			mHandler.removeMessages(REFRESH);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Adds change to the current music volume and clamps it to 0..max: at 14 of 15, +3 sets 15.
	 */
	public void processVolumechang(int change) {
		mCurrentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolume += change;
		if (mCurrentVolume > mMaxVolume)
			mCurrentVolume = mMaxVolume;
		if (mCurrentVolume < 0)
			mCurrentVolume = 0;

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume,
				0);
		// The stream may settle on a different value than requested, so the level read back is the
		// one passed on.
		if (mCurrentVolume != audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			setVolumeSate(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		} else
			setVolumeSate(mCurrentVolume);
	}

	/**
	 * Called with the volume the stream ended up at; it only hides the volume panel.
	 */
	public void setVolumeSate(int volume) {
		if (mVolumeLyaout != null) {
			mVolumeLyaout.setVisibility(View.GONE);
		}
	}

	private void showRepeateIcon() {
		if (mVolumeLyaout != null) {

			mReaptLayout.setVisibility(View.VISIBLE);
			mVolumeLyaout.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the repeat row and the volume panel; showing the volume panel also schedules its
	 * hiding after TIMEOUT ms.
	 */
	void toggleViewShow() {
		if (mVolumeLyaout != null) {
			if (mVolumeLyaout.isShown()) {
				mReaptLayout.setVisibility(View.VISIBLE);
				mVolumeLyaout.setVisibility(View.GONE);
			} else {
				mReaptLayout.setVisibility(View.GONE);
				mVolumeLyaout.setVisibility(View.VISIBLE);

				// Removing the pending hide first restarts the 3000 ms wait on each opening.
				mHandler.removeMessages(MSG_MISSDISPLAYVOLUME);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_MISSDISPLAYVOLUME), TIMEOUT);
			}
		}
	}

	private void setRepeatButtonImage() {
		if (ServiceUtil.sService == null)
			return;

		try {
			// Any mode other than all or current shows the repeat-off image.
			switch (ServiceUtil.sService.getRepeatMode()) {
			case Defs.REPEAT_ALL:
				mRepeatButton.setImageResource(R.drawable.ic_repeat_all_btn);
				break;
			case Defs.REPEAT_CURRENT:
				mRepeatButton.setImageResource(R.drawable.ic_repeat_once_btn);
				break;
			default:
				mRepeatButton.setImageResource(R.drawable.ic_repeat_off_btn);
				break;
			}
		} catch (RemoteException ex) {
		}
	}

	private void setShuffleButtonImage() {
		if (ServiceUtil.sService == null)
			return;

		// If the call fails, the mode stays at none and the shuffle-off image is shown.
		int shuffleMode = Defs.SHUFFLE_NONE;
		try {
			shuffleMode = ServiceUtil.sService.getShuffleMode();
		} catch (RemoteException ex) {
		}
		switch (shuffleMode) {
		case Defs.SHUFFLE_NONE:
			mShuffleButton.setImageResource(R.drawable.ic_shuffle_off_btn);
			break;
		default:
			mShuffleButton.setImageResource(R.drawable.ic_shuffle_on_btn);
			break;
		}

	}

	/**
	 * Cycles none, then all, then current, then none again, each with a toast.
	 */
	private void cycleRepeat() {
		if (ServiceUtil.sService == null)
			return;

		try {
			int mode = ServiceUtil.sService.getRepeatMode();
			if (mode == Defs.REPEAT_NONE) {
				ServiceUtil.sService.setRepeatMode(Defs.REPEAT_ALL);
				showToast(R.string.repeat_all_notif);
			} else if (mode == Defs.REPEAT_ALL) {
				ServiceUtil.sService.setRepeatMode(Defs.REPEAT_CURRENT);
				// Repeating the current track turns shuffle off, the counterpart of toggleShuffle,
				// so repeat-current and shuffle are never both on.
				if (ServiceUtil.sService.getShuffleMode() != Defs.SHUFFLE_NONE) {
					ServiceUtil.sService.setShuffleMode(Defs.SHUFFLE_NONE);
					setShuffleButtonImage();
				}
				showToast(R.string.repeat_current_notif);
			} else {
				ServiceUtil.sService.setRepeatMode(Defs.REPEAT_NONE);
				showToast(R.string.repeat_off_notif);
			}
			setRepeatButtonImage();
		} catch (RemoteException ex) {
		}
	}

	private void toggleShuffle() {
		if (ServiceUtil.sService == null)
			return;

		try {
			int shuffle = ServiceUtil.sService.getShuffleMode();
			if (shuffle == Defs.SHUFFLE_NONE) {
				ServiceUtil.sService.setShuffleMode(Defs.SHUFFLE_NORMAL);
				// Turning shuffle on moves repeat-current to repeat-all, keeping the two modes
				// exclusive.
				if (ServiceUtil.sService.getRepeatMode() == Defs.REPEAT_CURRENT) {
					ServiceUtil.sService.setRepeatMode(Defs.REPEAT_ALL);
					setRepeatButtonImage();
				}
				showToast(R.string.shuffle_on_notif);
			} else if (shuffle == Defs.SHUFFLE_NORMAL
					|| shuffle == Defs.SHUFFLE_AUTO) {
				ServiceUtil.sService.setShuffleMode(Defs.SHUFFLE_NONE);
				showToast(R.string.shuffle_off_notif);
			} else {
				Log.e(TAG, "Invalid shuffle mode: " + shuffle);
			}
			setShuffleButtonImage();
		} catch (RemoteException ex) {
		}
	}

	/**
	 * One Toast is reused, so fast taps replace its text instead of queuing a row of toasts.
	 */
	private void showToast(int resid) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		}
		mToast.setText(resid);
		mToast.show();
	}

	private SeekBar.OnSeekBarChangeListener mVolumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			// Progress is used directly as the stream volume index, so the bar's maximum has to
			// match the stream maximum.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}

		public void onStopTrackingTouch(SeekBar bar) {
		}
	};

	private View.OnClickListener mRepeatListener = new View.OnClickListener() {
		public void onClick(View v) {
			cycleRepeat();
		}
	};

	private View.OnClickListener mShuffleListener = new View.OnClickListener() {
		public void onClick(View v) {
			toggleShuffle();
		}
	};
}
