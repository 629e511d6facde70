/*
 * Exposes MediaPlaybackService through the IMediaPlaybackService binder interface by forwarding
 * each call to the service. The service is held only through a weak reference, so the stub does
 * not keep it reachable. Once the referent is gone, every method does nothing or returns a default
 * instead of throwing. The defaults are 0 for counts, positions, modes and times, false for flags,
 * null for names, paths and arrays, and -1 for the audio id. The stub keeps no state beyond that
 * reference.
 */
package cn.talletia.music;

import java.lang.ref.WeakReference;

class MediaPlayvbackServiceStub extends IMediaPlaybackService.Stub {
	/**
	 * Set once in the constructor and never reassigned here, so the null check in each method
	 * really guards only get(), which turns null after the service is collected.
	 */
	WeakReference<MediaPlaybackService> mService;

	MediaPlayvbackServiceStub(MediaPlaybackService service) {
		mService = new WeakReference<MediaPlaybackService>(service);
	}

	public void openFile(String path) {
		if (mService != null && mService.get() != null) {
			mService.get().open(path);
		}
	}

	public void open(long[] list, int position) {
		if (mService != null && mService.get() != null) {
			mService.get().open(list, position);
		}
	}

	public int getQueuePosition() {
		// Returns 0 when the service is gone, which is also a valid queue index, so a caller
		// cannot tell the two cases apart from the value alone.
		return mService != null && mService.get() != null ? mService.get().getQueuePosition() : 0;

	}

	public void setQueuePosition(int index) {
		if (mService != null && mService.get() != null) {
			mService.get().setQueuePosition(index);
		}
	}

	public boolean isPlaying() {
		return mService != null && mService.get() != null ? mService.get().isPlaying() : false;
	}

	public void stop() {
		if (mService != null && mService.get() != null) {
			mService.get().stop();
		}
	}

	public void pause() {
		if (mService != null && mService.get() != null) {
			mService.get().pause();
		}
	}

	public void play() {
		if (mService != null && mService.get() != null) {
			mService.get().play();
		}
	}

	public void prev() {
		if (mService != null && mService.get() != null) {
			mService.get().prev();
		}
	}

	public void next() {
		if (mService != null && mService.get() != null) {
			// Always passes true to the service's next, so remote callers cannot choose the other
			// value.
			mService.get().next(true);
		}
	}

	public String getTrackName() {
		return mService != null && mService.get() != null ? mService.get().getTrackName() : null;
	}

	public String getAlbumName() {
		return mService != null && mService.get() != null ? mService.get().getAlbumName() : null;
	}

	public String getArtistName() {
		return mService != null && mService.get() != null ? mService.get().getArtistName() : null;
	}

	public void enqueue(long[] list, int action) {
		if (mService != null && mService.get() != null) {
			mService.get().enqueue(list, action);
		}
	}

	public long[] getQueue() {
		return mService != null && mService.get() != null ? mService.get().getQueue() : null;
	}

	public void moveQueueItem(int from, int to) {
		if (mService != null && mService.get() != null) {
			mService.get().moveQueueItem(from, to);
		}
	}

	public long position() {
		return mService != null && mService.get() != null ? mService.get().position() : 0;
	}

	public long duration() {
		return mService != null && mService.get() != null ? mService.get().duration() : 0;
	}

	/**
	 * Returns 0 without seeking when the service is gone.
	 */
	public long seek(long pos) {
		return mService != null && mService.get() != null ? mService.get().seek(pos) : 0;
	}

	public void setShuffleMode(int shufflemode) {
		if (mService != null && mService.get() != null) {
			mService.get().setShuffleMode(shufflemode);
		}
	}

	public int getShuffleMode() {
		return mService != null && mService.get() != null ? mService.get().getShuffleMode() : 0;
	}

	/**
	 * Returns 0 without removing anything when the service is gone.
	 */
	public int removeTracks(int first, int last) {
		return mService != null && mService.get() != null ? mService.get().removeTracks(first, last) : 0;
	}

	public int removeTrack(long id) {
		return mService != null && mService.get() != null ? mService.get().removeTrack(id) : 0;
	}

	public void setRepeatMode(int repeatmode) {
		if (mService != null && mService.get() != null) {
			mService.get().setRepeatMode(repeatmode);
		}
	}

	public int getRepeatMode() {
		return mService != null && mService.get() != null ? mService.get().getRepeatMode() : 0;
	}

	public int getMediaMountedCount() {
		return mService != null && mService.get() != null ? mService.get().getMediaMountedCount() : 0;
	}

	public int getAudioSessionId() {
		return mService != null && mService.get() != null ? mService.get().getAudioSessionId() : 0;
	}

	public void forward(boolean goOn) {
		if (mService != null && mService.get() != null) {
			mService.get().forward(goOn);
		}
	}

	public void rewind(boolean goOn) {
		if (mService != null && mService.get() != null) {
			mService.get().rewind(goOn);
		}
	}

	/**
	 * Maps the plural remote name onto the service's isFavorite, and checks the given id rather
	 * than the current track.
	 */
	public boolean isFavorites(long id) {
		return mService != null && mService.get() != null ? mService.get().isFavorite(id) : false;
	}

	public boolean isInitialized() {
		return mService != null && mService.get() != null ? mService.get().isInitialized() : false;
	}

	public void addToFavorite(long id) {
		if (mService != null && mService.get() != null) {
			mService.get().addToFavorite(id);
		}
	}

	public void removeFromFavorite(long id) {
		if (mService != null && mService.get() != null) {
			mService.get().removeFromFavorite(id);
		}
	}

	public int getPlaylistLen() {
		return mService != null && mService.get() != null ? mService.get().getPlaylistLen() : 0;
	}

	public long[] getRecentPlayedList() {
		return mService != null && mService.get() != null ? mService.get().getRecentPlayedList() : null;
	}

	public void finish() {
		if (mService != null && mService.get() != null) {
			mService.get().finish();
		}
	}

	/**
	 * Generic lookup keyed by an int id whose meanings are defined by the service; it returns 0
	 * when the service is gone.
	 */
	public long getValueOfLong(int id) {
		return mService != null && mService.get() != null ? mService.get().getValueOfLong(id) : 0;
	}

	public String getValueOfString(int id) {
		return mService != null && mService.get() != null ? mService.get().getValueOfString(id) : null;
	}

	public String getPath() {
		return mService != null && mService.get() != null ? mService.get().getPath() : null;
	}

	/**
	 * Falls back to -1, unlike position, duration and getValueOfLong, which fall back to 0.
	 */
	public long getAudioId() {
		return mService != null && mService.get() != null ? mService.get().getAudioId() : -1;
	}

	public boolean isFavorite() {
		// Checks the track playing now by passing the service's current audio id back into its own
		// isFavorite; for example, a current id of 42 tests whether 42 is a favorite.
		return mService != null && mService.get() != null ? mService.get().isFavorite(mService.get().getAudioId()) : false;
	}
}
