/*
 * Serializable message describing a request of type NONE, LYRIC or ALBUM between a from endpoint
 * and a to endpoint, carrying track, artist and album text. Each longer constructor fills one more
 * of those fields and leaves the rest null.
 */
package cn.talletia.music;

import java.io.Serializable;

public class Messenger implements Serializable {

	private static final long serialVersionUID = 5467317094282443445L;

	public static final String TAG = Messenger.class.getSimpleName();

	public static final int NONE = -1;

	public static final int LYRIC = 0;

	public static final int ALBUM = 1;

	public int type = NONE;

	public String track = null;

	public String album = null;

	public String artist = null;

	/**
	 * No constructor sets tag, so it stays null until it is assigned directly.
	 */
	public String tag = null;

	public String from = null;

	public String to = null;

	public Messenger(int type, String from, String to) {
		this.type = type;
		this.from = from;
		this.to = to;

	}

	public Messenger(int type, String from, String to, String track) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.track = track;
	}

	public Messenger(int type, String from, String to, String track, String artist) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.track = track;
		this.artist = artist;
	}

	public Messenger(int type, String from, String to, String track, String artist, String album) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.track = track;
		this.artist = artist;
		this.album = album;
	}

	public boolean compare(String name) {
		// True only for a non-null name equal to track: compare(null) is false even when track is
		// null, and compare("a") is false when track is null.
		boolean ret = false;
		if (name != null) {
			ret = name.equals(track);
		}
		return ret;
	}
}
