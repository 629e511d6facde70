/*
 * Builds one shared set of feature switches for the music player, chosen per device. The
 * constructor first checks which audio-effect packages are installed. It then compares Build.MODEL
 * against one long if/else chain; the first matching branch overrides some field defaults and
 * usually picks a project id. Callers reach the object through getInstance(Context), which creates
 * it once under a class lock; the no-argument getInstance returns null until then. Screen size and
 * density are read only when the creating context is an Activity, and the constructor ends by
 * calling DataCenter.createDiskFolder.
 */
package cn.talletia.music.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.talletia.util.Logger;

/**
 * Mixes two kinds of state. Static fields such as prjID, supportLyric, supportAlbum and the
 * first-entry flags belong to the class, so any code can read them without the singleton. Instance
 * fields are reached through getInstance.
 */
public class Config {
    public final static String APPNAME = "MusicPlayer";
    public static boolean debug = false;
	private static final String TAG = "Config";

	/**
	 * Marked volatile so that a thread which sees a non-null value in the unlocked first check of
	 * getInstance also sees the fully built object, as the Java memory model requires for
	 * double-checked locking.
	 */
	private static volatile Config instance = null;

	public static int THEME_DEFAULT = 0;
	public static int THEME_ZTE_LIGHT = 1;
	public static int THEME_OTHER = 2;

	/**
	 * PRJ_WHICH (-1) means no project matched. The other ids are distinct values from 0 to 33.
	 * Several models in the constructor share one id, so prjID checks treat those models alike.
	 */
	public static int PRJ_WHICH = -1;
	public static int PRJ_P852A20 = 0;
	public static int PRJ_P340II = 1;
	public static int PRJ_P864A10 = 2;
	public static int PRJ_P864A20 = 3;
	public static int PRJ_P896A25 = 4;
	public static int PRJ_P896A11 = 5;
	public static int PRJ_V72A = 6;
	public static int PRJ_U819 = 7;
	public static int PRJ_P945T30 = 8;
	public static int PRJ_P893A20 = 9;
	public static int PRJ_N9810 = 10;
	public static int PRJ_P864H01 = 11;
	public static int PRJ_P896F10 = 12;
	public static int PRJ_P752A15 = 13;
	public static int PRJ_N861JB = 14;
	public static int PRJ_N9510 = 15;
	public static int PRJ_P752D20ORG = 16;
	public static int PRJ_N9100 = 17;
	public static int PRJ_P893A30 = 18;
	public static int PRJ_P893A21 = 19;
	public static int PRJ_P864G02 = 20;
	public static int PRJ_P896S21 = 21;
	public static int PRJ_BLADE_G = 22;
	public static int PRJ_P893V10 = 23;
	public static int PRJ_P893E10 = 24;
	public static int PRJ_U9810 = 25;
	public static int PRJ_P865V30 = 26;
	public static int PRJ_P825T20 = 27;
	public static int PRJ_P823A01 = 28;
	public static int PRJ_P863S02 = 29;
	public static int PRJ_P893C01 = 30;
	public static int PRJ_P825A31 = 31;
	public static int PRJ_P893D10 = 32;
	public static int PRJ_P682S10 = 33;

	/**
	 * Starts at PRJ_WHICH (-1) and is overwritten by the constructor branch that matches the
	 * model. For example, "ZTE V988", "ZTE Grand S", "ZTE U985E" and "ZTE U988S" all end with
	 * prjID 3 (PRJ_P864A20).
	 */
	public static int prjID = PRJ_WHICH;

	/**
	 * Each of these starts false and is set true by the constructor only when the matching package
	 * lookup succeeds. The "Grand S Flex" branch later clears all four again.
	 */
	public boolean supportSRS = false;
	public boolean supportDolby = false;
	public boolean supportDSDolby = false;
	public boolean supportMusicFx = false;

	public static final int LYRIC_NONE = 0;
	public static final int SOGOU_LYRIC = 1;// 搜狗歌词
	public static final int BAIDU_LYRIC = 2;// 百度歌词
	/**
	 * Static and process-wide. SetSupportLyric switches it between LYRIC_NONE (0) and BAIDU_LYRIC
	 * (2); no code here ever chooses SOGOU_LYRIC (1).
	 */
	public static int supportLyric = LYRIC_NONE;

	public static final int IMAGE_NONE = 0;
	public static final int IMAGE_SOSO = 1;// 搜搜指数
	public static final int IMAGE_BAIDU = 2;// 百度指数
	/**
	 * Static. The constructor resets it to IMAGE_NONE each time it runs, whatever a caller set
	 * before.
	 */
	public static int supportAlbum = IMAGE_NONE;

	public boolean supportSensor = false;
	public boolean supportTabAlbum = true;
	public boolean supportTabArtist = true;
	public boolean supportTabTrack = true;
	public boolean supportTabPlaylist = true;
	public boolean supportTabGenre = true;
	public boolean supportTabFolder = true;
	/**
	 * Starts true, but every constructor branch except the "P340II" one, the fallback else
	 * included, sets it false. The favorite tab therefore stays on only for that model.
	 */
	public boolean supportTabFovarite = true;
	public boolean supportTabIcon = true;

	public boolean supportNewPlayList = true;

	public boolean supportPauseInVisibleNotify = false;

	public boolean supportLyricDownloadNotify = true;
	public boolean supportClearCurrentPlaylist = false;
	public boolean supportNextPlayer = true;

	/**
	 * Holds one of the THEME_* ids. The branches that change it all pick THEME_ZTE_LIGHT (1); on
	 * other models it stays at THEME_DEFAULT (0).
	 */
	public int supportTheme = THEME_DEFAULT;

	/**
	 * These four fallbacks describe a 480x800 screen at 160 dpi (DENSITY_DEFAULT) with scale 1.
	 * They are replaced only when the constructor receives an Activity.
	 */
	public int xscreensize = 480;
	public int yscreensize = 800;
	public float density = 1;
	public int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	public boolean supportShowRecording = false;

	public boolean supportLandMode = false;
	public boolean supportLongPressForNext = false;
	/**
	 * The placeholder 1 is always replaced in the constructor by Build.VERSION.SDK_INT, so after
	 * construction this holds the real API level, for example 16.
	 */
	public int androidOS = 1;

	public boolean supportExitMenu = true;
	public boolean supportDetailsInfo = true;
	public boolean supportRecentPlayed = true;
	public boolean supportMultAddPlaylist = false;
	public boolean supportAutoScollText = false;
	public boolean supportMultDefAlbumPic = true;
	public boolean supportSetRingtone = true;
	public boolean supportLyricHover = false;
	public boolean supportVibrator = false;
	public boolean keepPauseForNextAndPrev = false;
	public boolean supportGenreAlbumPic = false;
	public boolean supportSearchLyricByIntent = false;
	public boolean supportSendInternRingtone = false;
	public boolean supportAutoDownloadLyricControl = false;
	public boolean supportTabTopTen = false;
	public boolean supportOrangeTheme = false;
	public boolean supportWireConTrol = false;
	public boolean supportSprint = false;
	public boolean supportNumEngCnIndex = false;
	public boolean supportTabSwitchAnim = true;
	public boolean supportShowSongsNumber = false;
	public boolean supportOffline = false;
	public boolean supportFeedback = true;
	public boolean supportSoundEffect = true;
	public boolean supportAliveShare = true;

	/**
	 * Stored user settings, loaded from the "Music" preferences by MusicBrowserActivity.
	 */
	public SharedPreferences mPreferences;
	public int skin;
	public boolean sortbyname = true;
	public static int lyricRenderMode = 0;
	/**
	 * Static flags that start true for each new process. Nothing in this class resets them, so
	 * once code sets one false it stays false until the process restarts.
	 */
	public static boolean sFirstEntryLib = true;
	public static boolean sFilstEntryPlayer = true;
	public static boolean sFirstBackground = true;
	public static boolean sFirstTurnOnAlbumArt = true;
	public static boolean sFilstTurnOnLyric = true;
	public static boolean sFirstTurnOnNet = true;

	/**
	 * Seconds to wait before searching the same lyric or album art again.
	 */
	public int lyricNextDownloadingTimeInterval = 24 * 60 * 60;
	/**
	 * The default matches the lyric interval: 24 * 60 * 60 = 86400 seconds, one day, between
	 * searches for the same album art.
	 */
	public int albumNextDownloadingTimeInterval = 24 * 60 * 60;

	/**
	 * Sort orders taken from MediaStore. The first three are the stock default orders; the last
	 * three use the *_KEY columns of the title, album and artist tables.
	 */
	public String TITLE_DEFAULT_SORT_ORDER = MediaStore.Audio.Media.DEFAULT_SORT_ORDER;
	public String ALBUMS_DEFAULT_SORT_ORDER = MediaStore.Audio.Albums.DEFAULT_SORT_ORDER;
	public String ARTIST_DEFAULT_SORT_ORDER = MediaStore.Audio.Artists.DEFAULT_SORT_ORDER;
	public String ZTE_TITLE_PINYIN_KEY_ORDER = MediaStore.Audio.Media.TITLE_KEY;
	public String ZTE_ALBUMS_PINYIN_KEY_ORDER = MediaStore.Audio.Albums.ALBUM_KEY;
	public String ZTE_ARTIST_PINYIN_KEY_ORDER = MediaStore.Audio.Artists.ARTIST_KEY;

	/**
	 * Uses double-checked locking. The unsynchronized test skips the lock once the object exists,
	 * and the second test inside the lock stops two racing threads from each building one. The
	 * context matters only on the first call: later contexts are ignored, so an Application
	 * context passed first leaves the screen fields at their defaults for good.
	 */
	public static Config getInstance(Context context) {
		if (instance == null) {
			synchronized (Config.class) {
				if (instance == null) {
					instance = new Config(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Never creates the object. It returns null until getInstance(Context) has run at least once,
	 * so callers must be sure that happened earlier.
	 */
	public static Config getInstance() {
		return instance;
	}

	/**
	 * Turns the static lyric source on or off. true selects BAIDU_LYRIC (2), false selects
	 * LYRIC_NONE (0). Because supportLyric is static, the change is seen by all readers, not just
	 * this instance.
	 */
	public void SetSupportLyric(boolean OpenDownloadLyric) {
		if (OpenDownloadLyric) {
			supportLyric = BAIDU_LYRIC;
		} else {
			supportLyric = LYRIC_NONE;
		}
	}

	/**
	 * Package-private, so outside the package the object comes only from getInstance. The steps
	 * run in a fixed order: package probes, static resets, model matching, screen metrics, then
	 * the disk folder. The model branches can therefore override the probe results.
	 */
	Config(Context context) {
		// Opens the private "Music" preferences file once and keeps the handle for the object's
		// lifetime.
		mPreferences = context.getSharedPreferences("Music", Context.MODE_PRIVATE);

		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		// PackageManager.getPackageInfo throws NameNotFoundException when the package is not
		// installed. The flag assignment after the call is then skipped, so a flag turns true only
		// when the package exists. Each missing package just prints a stack trace and construction
		// carries on.
		try {
			info = manager.getPackageInfo("com.android.DolbyMobile", 0);
			supportDolby = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			info = manager.getPackageInfo("com.dolby.ds1appUI", 0);
			supportDSDolby = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			info = manager.getPackageInfo("com.android.srssetting", 0);
			supportSRS = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			info = manager.getPackageInfo("com.android.musicfx", 0);
			supportMusicFx = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Forces the album-art source off and the sensor flag off before model matching. No branch
		// below sets either one, so both end false on every device.
		supportAlbum = IMAGE_NONE;
		supportSensor = false;
		// Read once here for logging only; the branches below compare Build.MODEL directly, which
		// gives the same value.
		String model = android.os.Build.MODEL;
		Log.v(TAG, "model:" + model);
		Log.v(TAG, "device:" + android.os.Build.DEVICE);
		Log.v(TAG, "brand:" + android.os.Build.BRAND);
		Log.v(TAG, "creator:" + android.os.Build.MANUFACTURER);
		Log.v(TAG, "product:" + android.os.Build.PRODUCT);
		androidOS = android.os.Build.VERSION.SDK_INT;
		Log.v(TAG, "current os version:" + androidOS);

		// Looks up this app's own package only to log its versionCode. If the lookup fails, the
		// stack trace is printed and nothing else changes.
		try {
			info = context.getPackageManager().getPackageInfo(
					"cn.talletia.music", 0);
			int curver = info.versionCode;
			Logger.getInstance().verbose("musicplayer app version:" + curver);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// The chain compares with a literal string as receiver, so the match is exact and
		// case-sensitive, and a null MODEL gives false instead of throwing. The first matching
		// branch wins. Fields a branch does not assign keep their declared defaults, not values
		// from another branch.
		if ("ZTE V9815".equals(Build.MODEL)
				|| "ZTE P864A10".equals(Build.MODEL)
				|| "ZTE Grand Memo LTE".equals(Build.MODEL)) {
			Log.v(TAG, "it is p864a10");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864A10;
			supportLandMode = true;
			supportLongPressForNext = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = true;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
		} else if ("ZTE P864A20".equals(Build.MODEL)
				|| "ZTE V9830".equals(Build.MODEL)) {
			Log.v(TAG, "it is p864a20");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864A20;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportVibrator = true;
			supportWireConTrol = true;
			supportPauseInVisibleNotify = true;
		} else if ("ZTE P864H01".equals(Build.MODEL)
				|| "ZTE N5".equals(Build.MODEL)) {
			Log.v(TAG, "it is p864aH01");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864H01;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportWireConTrol = true;
			supportPauseInVisibleNotify = true;
			supportShowSongsNumber = true;
		} else if ("ZTE P864H01".equals(Build.MODEL)
				|| "ZTE Grand Memo".equals(Build.MODEL)) {
			Log.v(TAG, "it is ZTE Grand Memo");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864H01;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportWireConTrol = true;
			supportPauseInVisibleNotify = true;
		} else if ("ZTE P945T30".equals(Build.MODEL)
				|| "ZTE U5".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P945T30;
			supportLongPressForNext = true;
			supportLandMode = false;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportAutoDownloadLyricControl = false;
			supportNextPlayer = false;
			supportSendInternRingtone = false;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
		} else if ("ZTE U9810".equals(Build.MODEL) || "MSM8960".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_U9810;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportSendInternRingtone = false;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			supportLyricDownloadNotify = false;
			supportTabSwitchAnim = true;
		} else if ("Z796C".equals(Build.MODEL) || "Z750C".equals(Build.MODEL) || "ZTE N880G".equals(Build.MODEL)) {
			prjID = PRJ_P865V30;
			supportLandMode = true;
			supportTabFovarite = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = false;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
		} else if ("ZTE P040T30".equals(Build.MODEL) || "ZTE U988S".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864A20;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportSendInternRingtone = false;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
			supportSearchLyricByIntent = true;
			supportNumEngCnIndex = true;

		} else if ("ZTE U985E".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864A20;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportSendInternRingtone = false;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
			supportSearchLyricByIntent = true;
		} else if ("ZTE P945T20".equals(Build.MODEL) || "ZTE P945A10".equals(Build.MODEL) || "redhookbay".equals(Build.MODEL)
				|| "ZTE U960E".equals(Build.MODEL) || "V975".equals(Build.MODEL) || "ZTE V975".equals(Build.MODEL)
				|| "ZTE U985".equals(Build.MODEL) || "ZTE U9815".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P945T30;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportSendInternRingtone = false;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
		} else if ("ZTE U5S".equals(Build.MODEL) || "U5S".equals(Build.MODEL) || "ZTE U976".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P945T30;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportSendInternRingtone = false;
			supportPauseInVisibleNotify = true;
			supportWireConTrol = true;
			supportNumEngCnIndex = true;
		} else if ("ZTE V988".equals(Build.MODEL)) {
			Log.v(TAG, "it is V988");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864A20;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportVibrator = true;
			supportWireConTrol = true;
			supportPauseInVisibleNotify = true;

		} else if ("ZTE N988".equals(Build.MODEL)) {
			Log.v(TAG, "it is N988");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864G02;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportSendInternRingtone = false;
			supportWireConTrol = true;
			supportPauseInVisibleNotify = true;
			supportShowSongsNumber = true;
		} else if ("ZTE Grand S".equals(Build.MODEL)) {
			Log.v(TAG, "ZTE Grand S");
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P864A20;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportSendInternRingtone = false;
			supportWireConTrol = true;
			supportPauseInVisibleNotify = true;
		} else if ("P340II".equals(Build.MODEL)) {
			Log.v(TAG, "it is P340II");
			prjID = PRJ_P340II;
			supportTabFovarite = true;
			supportNewPlayList = true;
			supportShowRecording = true;
			supportTabGenre = false;
			supportTabFolder = false;
			supportLandMode = false;
			supportLongPressForNext = true;
			supportExitMenu = false;
			supportDetailsInfo = false;
			supportRecentPlayed = false;
			supportMultAddPlaylist = false;
		} else if ("P340III".equals(Build.MODEL)) {
			Log.v(TAG, "it is P340III");
			prjID = PRJ_P852A20;
			supportTheme = THEME_ZTE_LIGHT;
			supportTabFovarite = false;
			supportNewPlayList = true;
			supportShowRecording = false;
			supportLandMode = true;
			supportLongPressForNext = true;
			supportMultAddPlaylist = true;
		} else if ("P340IV".equals(Build.MODEL)) {
			Log.v(TAG, "it is P340IV");
			prjID = PRJ_P852A20;
			supportTheme = THEME_ZTE_LIGHT;
			supportTabFovarite = false;
			supportNewPlayList = true;
			supportShowRecording = false;
			supportLandMode = true;
			supportLongPressForNext = true;
			supportMultAddPlaylist = true;
		} else if ("ZTE V9500".equals(Build.MODEL) || "ZTE P896A25".equals(Build.MODEL)) {
			prjID = PRJ_P896A25;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
		} else if ("ZTE U816".equals(Build.MODEL)) {
			supportTabGenre = true;
			supportTabFolder = true;
			supportNewPlayList = true;
			supportTabFovarite = false;
			supportTheme = THEME_ZTE_LIGHT;
			prjID = PRJ_P945T30;
			supportLongPressForNext = true;
			supportLandMode = true;
			supportMultDefAlbumPic = true;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportTabSwitchAnim = true;
		} else if ("ZTE U819".equals(Build.MODEL) || "ZTE P188T20".equals(Build.MODEL) || "P188T20".equals(Build.MODEL)) {
			prjID = PRJ_U819;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportPauseInVisibleNotify = true;
			supportSendInternRingtone = false;
			supportNumEngCnIndex = true;
		} else if ("ZTE P903SW03".equals(Build.MODEL)) {
			prjID = PRJ_U819;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportPauseInVisibleNotify = true;
			supportSendInternRingtone = false;
		} else if ("ZTE U818".equals(Build.MODEL)
				|| "ZTE U817".equals(Build.MODEL)) {
			prjID = PRJ_U819;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportPauseInVisibleNotify = true;
			supportSendInternRingtone = false;
			supportNumEngCnIndex = true;
		} else if ("ZTE Grand X2 In".equals(Build.MODEL)) {
			prjID = PRJ_U819;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = false;
			supportClearCurrentPlaylist = true;
			supportNextPlayer = false;
			supportPauseInVisibleNotify = true;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
		} else if ("N9810".equals(Build.MODEL)
				|| "ZTE V9810".equals(Build.MODEL)) {
			prjID = PRJ_N9810;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = false;
			supportNextPlayer = false;
			supportSprint = true;
		} else if ("ZTE N9510".equals(Build.MODEL) || "N9510".equals(Build.MODEL) || "N9520".equals(Build.MODEL) ) {
			prjID = PRJ_N9510;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = true;
			supportNextPlayer = false;
			supportSprint = true;
		} else if ("V72C".equals(Build.MODEL)) {
			prjID = PRJ_N9510;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = true;
			supportNextPlayer = false;
			supportSprint = true;
			supportSetRingtone = false;
		} else if ("N9100".equals(Build.MODEL)) {
			prjID = PRJ_N9100;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = true;
			supportSprint = true;
		} else if ("N9500".equals(Build.MODEL)) {
			prjID = PRJ_P896S21;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = true;
			supportNextPlayer = false;
			supportSprint = true;
		} else if ("N800".equals(Build.MODEL)) {
			prjID = PRJ_P863S02;
			supportTabFovarite = false;
			supportLandMode = true;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = true;
			supportNextPlayer = false;
			supportSprint = true;
			supportShowSongsNumber = true;

		} else if ("ZTE_N9511".equals(Build.MODEL)) {
			prjID = PRJ_P893C01;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			keepPauseForNextAndPrev = true;
			supportNextPlayer = false;
		} else if ("ZTE V9800".equals(Build.MODEL)
				|| "ZTE P896A11".equals(Build.MODEL)) {
			prjID = PRJ_P896A11;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
		} else if ("V72A".equals(Build.MODEL)) {
			prjID = PRJ_V72A;
			supportSetRingtone = false;
			supportLandMode = true;
			supportShowRecording = false;
			supportTabFovarite = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
			supportTabSwitchAnim = true;
		} else if ("Z995".equals(Build.MODEL)) {
			prjID = PRJ_P893A20;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
		} else if ("Z998".equals(Build.MODEL)) {
			prjID = PRJ_P893A21;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
		} else if ("Z740".equals(Build.MODEL)) {
			prjID = PRJ_P823A01;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = true;
			supportRecentPlayed = false;
			supportLyricDownloadNotify = false;
			supportAutoScollText = true;
			supportNextPlayer = false;
			supportSearchLyricByIntent = true;
		} else if ("STARXTREM".equals(Build.MODEL)) {
			prjID = PRJ_P896F10;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportTabSwitchAnim = true;
		} else if ("Z992".equals(Build.MODEL)) {
			prjID = PRJ_P752A15;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = true;
		} else if ("N861".equals(Build.MODEL)
				|| "warp2".equals(Build.MODEL)
				|| "N810".equals(Build.MODEL)) {
			prjID = PRJ_N861JB;
			supportLandMode = true;
			supportTabFovarite = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportSearchLyricByIntent = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSprint = true;
			keepPauseForNextAndPrev = true;
		} else if ("ZTE T83".equals(Build.MODEL)) {
			prjID = PRJ_P893A30;
			supportTabFovarite = false;
			supportTabTopTen = true;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = true;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
		} else if ("Zali-orange".equals(Build.MODEL) || "Orange Zali".equals(Build.MODEL)) {
			prjID = PRJ_P752D20ORG;
			supportOrangeTheme = true;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = false;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = true;
			supportTheme = THEME_ZTE_LIGHT;
			supportClearCurrentPlaylist = true;
			supportSearchLyricByIntent = true;
		} else if ("ZTE Blade G".equals(Build.MODEL)) {
			prjID = PRJ_BLADE_G;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = true;
			supportTabSwitchAnim = true;
		} else if ("ZTE Blade III Pro".equals(Build.MODEL)) {
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
			supportTabSwitchAnim = true;
		} else if ("ZTE Z932L".equals(Build.MODEL)) {
			prjID = PRJ_P893V10;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
		} else if ("ZTE Grand X2 Apex".equals(Build.MODEL)) {
			prjID = PRJ_P893E10;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
		} else if ("TURKCELL T40".equals(Build.MODEL) || "ZTE Blade V".equals(Build.MODEL)) {
			prjID = PRJ_P825T20;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportTabSwitchAnim = true;
			supportSearchLyricByIntent = true;
		} else if ("Z795G".equals(Build.MODEL)) {
			prjID = PRJ_P825A31;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
			supportTabSwitchAnim = true;
		} else if ("Grand S Flex".equals(Build.MODEL)){
			
			prjID = PRJ_P893D10;
			supportSRS = false;
			supportDolby = false;
			supportDSDolby = false;
			supportMusicFx = false;
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportRecentPlayed = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
			supportTabSwitchAnim = true;
		}else {
			supportTabFovarite = false;
			supportLandMode = false;
			supportMultAddPlaylist = false;
			supportMultDefAlbumPic = true;
			supportSetRingtone = true;
			supportAutoScollText = true;
			supportLyricDownloadNotify = false;
			supportSendInternRingtone = false;
			supportSearchLyricByIntent = true;
			supportNextPlayer = false;
			supportTabSwitchAnim = true;
		}

		// Only an Activity exposes a window manager here, so with any other context the screen
		// fields keep their defaults of 480x800 and 160 dpi.
		if (context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			xscreensize = dm.widthPixels;
			yscreensize = dm.heightPixels;
			Log.v(TAG, "screen size:" + xscreensize + " " + yscreensize);

			// density is the scale factor densityDpi / 160. For example, a 320 dpi screen gives
			// 2.0 and a 240 dpi screen gives 1.5.
			density = dm.density;
			densityDpi = dm.densityDpi;
			Log.v(TAG, "screen density:" + density);
			Log.v(TAG, "screen density dpi:" + densityDpi);

		}

		// The last step. It runs on every construction, whichever model branch matched, and
		// receives only the context, not this object.
		DataCenter.createDiskFolder(context);
	}
}
