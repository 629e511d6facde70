/*
 * Shared constants for the music app: menu and item ids, handler message codes, shuffle and repeat
 * modes, tab ids, and broadcast action and extra strings. Numbers are unique only within one
 * group, so a value means something only where its own group is compared, such as a menu id
 * against menu ids or a message code in its handler.
 */
package cn.talletia.music;

public interface Defs {
    /**
     * 0 through 4 serve menu actions; FADEDOWN and FADEUP are message codes.
     */
    public final static int OPEN_URL = 0;

    public final static int USE_AS_RINGTONE = 2;

    public final static int ADD_TO_PLAYLIST = 1;

    public final static int NEW_PLAYLIST = 4;

    public final static int PLAYLIST_SELECTED = 3;

    public static final int FADEDOWN = 5;

    public static final int FADEUP = 6;

    /**
     * GOTO_START shares 6 with FADEUP, and GOTO_PLAYBACK shares 7 with TRACK_WENT_TO_NEXT, so each
     * must be tested only in its own switch.
     */
    public static final int GOTO_START = 6;

    public static final int GOTO_PLAYBACK = 7;

    public static final int TRACK_WENT_TO_NEXT = 7;

    public static final int RELEASE_WAKELOCK = 2;
    
    public static final int MULTI_SELECT = 28;
    
    public static final int SHUFFLEITME = -1;
    
    /**
     * Submenu ids count up from here: ADD_FAVORITE is 15, SLEEP 17, the five SLEEP_ITEM values 18
     * to 22, SLEEP_OFF 23, SEARCH 24 and REMOVE 25.
     */
    public static final int CHILD_MENU_BASE = 14;

    public static final int PLAY_SELECTION = 5;

    public static final int SHUFFLE_ALL = 9;

    public static final int PARTY_SHUFFLE = 8;

    public static final int DELETE_ITEM = 10;

    public static final int SCAN_DONE = 11;

    public static final int QUEUE = 12;

    public static final int EFFECTS_PANEL = 13;

    public static final int ADD_FAVORITE = CHILD_MENU_BASE + 1;
    
    public static final int REMOVE_FAVORITE = CHILD_MENU_BASE + 2;
    
    public static final int SLEEP = CHILD_MENU_BASE + 3;
    
    public static final int SLEEP_ITEM1 = CHILD_MENU_BASE + 4;
    
    public static final int SLEEP_ITEM2 = CHILD_MENU_BASE + 5;
    
    public static final int SLEEP_ITEM3 = CHILD_MENU_BASE + 6;
    
    public static final int SLEEP_ITEM4 = CHILD_MENU_BASE + 7;
    
    public static final int SLEEP_ITEM5 = CHILD_MENU_BASE + 8;
    
    public static final int SLEEP_OFF = CHILD_MENU_BASE + 9;
    
    public static final int SEARCH = CHILD_MENU_BASE + 10;
    
    public static final int REMOVE = CHILD_MENU_BASE + 11;

    /**
     * Continues the chain: SELECT_ITEMS is 26 and SHARE is 27, just below MULTI_SELECT 28 and
     * SEARCH_LYIC 29.
     */
    public static final int SELECT_ITEMS = REMOVE + 1;

    public static final int SHARE = SELECT_ITEMS + 1;
    
    public static final int SEARCH_LYIC = 29;
    


    public final static int MAX_HISTORY_SIZE = 100;

    public final static int ADDNEWPLAYLIST = 60;

    public final static int MENU_SEARCH = 70;
    
    public final static int EXIT = 71;
    
    public final static int DETAIL_INFO = 72;
    
    /**
     * In decimal these are 190, 191 and 192.
     */
    public final static int SRSSETTING = 0xbe;
    
    public final static int DOLBYSETTING = 0xbf;
    
    public final static int DSDOLBYSETTING = 0xc0;

    public final static int PLAY_ALL = 50;

    /**
     * Message codes for the playback service status.
     */
    public final static int PLAYBACKSERVICE_STATUS = 1;

    public final static int SERVER_DIED = 3;

    public final static int FOCUSCHANGE = 4;

    /**
     * Shuffle and repeat modes each run from 0 to 2, with 0 meaning off.
     */
    public final static int SHUFFLE_NONE = 0;

    public final static int SHUFFLE_NORMAL = 1;

    public final static int SHUFFLE_AUTO = 2;

    public final static int REPEAT_NONE = 0;

    public final static int REPEAT_CURRENT = 1;

    public final static int REPEAT_ALL = 2;

    public static final int NOW = 1;

    public static final int NEXT = 2;
    public static final int LAST = 3;
    public static final int TRACK_ENDED = 1;

    /**
     * The action strings start with the app's package name; the short lowercase strings carry no
     * such prefix.
     */
    public final static String INTENT_VIEWER = "cn.talletia.music.PLAYBACK_VIEWER";

    public final static String INTENT_FAVORITE = "favorite";

    public final static String INTENT_RECENT = "recentplayed";

    public final static String INTENT_GENRE = "genres";

    public final static String INTENT_TITLE = "title";

    public final static String ADD_TO_FAVOR = "cn.talletia.music.add.to.favor";

    public final static String REMOVE_FROM_FAVOR = "cn.talletia.music.remove.from.favor";

    public final static String REINIT = "cn.talletia.music.re.init";

    public final static String UPDATE_RECENT_PLAYED = "cn.talletia.music.update.recent.played";
    
    public final static String LYRIC_DOWNLOAD_COMPLETE ="cn.talletia.music.lyric.download.complete";
    public final static String ALBUM_IMAGE_DOWNLOAD_COMPLETE= "cn.talletia.music.album.image.download.complete";
    public final static String LYRIC_PARSE_COMPLETE = "cn.talletia.music.lyric.parse.complete";
//fm intent action
    public final static String FM_PAUSE = "zte.com.cn.fm.ACTION_PAUSE";
    public final static String FM_RESUME = "zte.com.cn.fm.ACTION_RESUME";
    public final static String FM_STOP = "zte.com.cn.fm.ACTION_END";
    
    
    
    /**
     * Tab ids run from 100 to 108.
     */
    public final static int SONG_TAB = 100;

    public final static int RECENT_ADDED_TAB = 101;

    public final static int FAVORATE_TAB = 102;

    public final static int PLAYLIST_TAB = 103;

    public final static int ARTIST_TAB = 104;

    public final static int ALBUM_TAB = 105;

    public final static int FILE_TAB = 106;

    public final static int GENRE_TAB = 107;
    
    public final static int TOP_TEN = 108; 
    
    /**
     * Lyric download items: 73 opens and 74 closes.
     */
    public final static int CLOSE_LYRIC_DOWNLOAD= 74;
    
    
    public final static int OPEN_LYRIC_DOWNLOAD= 73;
    
}
