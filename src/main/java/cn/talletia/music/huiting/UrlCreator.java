/*
 * Turns endpoint choices and numeric or text arguments into complete GET URLs for the music
 * server; nothing here opens a connection. Every public method returns IP, then an endpoint path,
 * then a query built from the private get_tag_of_* helpers. Each of these helpers returns one
 * "&name=value" fragment, except the provider tag, which has no leading '&' and so must come
 * first. Paged methods go through get_tag_of, which fixes the order as provider, page_size,
 * page_no, ahead of any endpoint fields. The static fields are set at class load, and no method
 * here writes them.
 */
package cn.talletia.music.huiting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds request URLs for the music server: IP, then an endpoint path, then a query that starts
 * with "?provider=". Arguments are joined in by plain string concatenation. String arguments go
 * in unchanged, including any '&', '=', spaces or non-ASCII text, but for the query, which is
 * URL-encoded as UTF-8.
 */
public class UrlCreator {
	private static String SOURCE_BAIDU="baidu";
	/**
	 * get_tag_of_provider reads this on every call, so this value is what goes out as provider= in
	 * every URL the class builds.
	 */
	private static String source_defualt = SOURCE_BAIDU;

	/**
	 * Read once, when the class loads, from the huiting.server system property, with the built-in
	 * default used when the property is unset. Endpoint paths begin with "/", so a value ending in
	 * "/" would produce a double slash.
	 */
	private static String IP = System.getProperty("huiting.server", "http://203.0.113.1:8097");
	private static String provider = "provider=";
	/**
	 * Charset name that callers hand to SpiderTask along with a URL. The URL building here never
	 * reads it, and query text is always encoded as UTF-8 whatever this holds.
	 */
	public static String ENCODER = "GBK";

	/**
	 * Each endpoint path is appended straight after IP and before the "?" of the query.
	 */
	private static String billboard_list = "/zte/music/billboard_list.php";
	private static String billboard_song_list = "/zte/music/billboard_song_list.php";
	private static String top100_artist = "/zte/music/top100_artist.php";
	private static String top100_song = "/zte/music/top100_song.php";
	private static String artist_list = "/zte/music/artist_list.php";
	private static String artist_basic_info = "/zte/music/artist_basic_info.php";
	private static String artist_album_list = "/zte/music/artist_album_list.php";
	private static String artist_song_list = "/zte/music/artist_song_list.php";
	private static String album_list = "/zte/music/album_list.php";
	private static String album_detail = "/zte/music/album_detail.php";
	private static String song_detail = "/zte/music/song_detail.php";
	private static String song_sel_bitrate = "/zte/music/song_sel_bitrate.php";
	
	private static String radio_list = "/zte/music/radio_list.php";
	private static String channel_song_list = "/zte/music/channel_song_list.php";
	private static String artist_radio_byname = "/zte/music/artist_radio_byname.php";
	private static String artist_radio_byid = "/zte/music/artist_radio_byid.php";
	
	private static String search_suggestion = "/zte/music/search_suggestion.php";
	private static String search_pic = "/zte/music/search_pic.php";

	private static String tag_list = "/zte/music/tag_list.php";
	private static String tag_song_list = "/zte/music/tag_song_list.php";
	private static String recommend_album = "/zte/music/recommend_album.php";
	private static String new_song_arrival = "/zte/music/new_song_arrival.php";
	private static String official_sel_album_list = "/zte/music/official_sel_album_list.php";
	private static String official_sel_album_song_list = "/zte/music/official_sel_album_song_list.php";
	private static String columns_intro = "/zte/music/columns_intro.php";
	private static String first_arrival = "/zte/music/first_arrival.php";
	
	private static String song_lyric = "/zte/music/song_lyric.php";

	/**
	 * Returns "provider=" plus the provider value with no separator in front, so every caller
	 * places it directly after "?" and appends the other fragments behind it.
	 */
	private static String get_tag_of_provider() {
		return provider + source_defualt;
	}

	private static String get_tag_of_pageno(int no) {
		return "&page_no=" + no;
	}

	private static String get_tag_of_pagesize(int items) {
		return "&page_size=" + items;
	}

	/**
	 * Page size comes before page number. Example: count 20, no 3 gives "&page_size=20&page_no=3".
	 */
	private static String get_tag_of_page(int count, int no) {
		return get_tag_of_pagesize(count) + get_tag_of_pageno(no);
	}

	/**
	 * Full paged query prefix. Example: count 20, no 3 gives "?provider=" + source_defualt +
	 * "&page_size=20&page_no=3", and callers append their endpoint-specific fragments after it.
	 */
	private static String get_tag_of(int count, int no) {
		return "?" + get_tag_of_provider() + get_tag_of_page(count, no);
	}

	private static String get_tag_of_type(int type) {
		return "&type=" + type;
	}

	private static String get_tag_of_artist(int artist) {
		return "&artistid=" + artist;
	}

	/**
	 * This String overload sends artist_name, while the int overload sends artistid, so the
	 * argument's static type decides which server parameter is used. The name goes in raw.
	 */
	private static String get_tag_of_artist(String artist) {
		return "&artist_name=" + artist;
	}

	private static String get_tag_of_album(int album) {
		return "&albumid=" + album;
	}

	private static String get_tag_of_song(int song) {
		return "&songid=" + song;
	}

	private static String get_tag_of_order(int order) {
		return "&order=" + order;
	}

	private static String get_tag_of_is_recommend(int is_recommend) {
		return "&is_recommend=" + is_recommend;
	}

	private static String get_tag_of_zone(int area) {
		return "&area=" + area;
	}

	private static String get_tag_of_bitrate(int bitrate) {
		return "&bitrate=" + bitrate;
	}

	private static String get_tag_of_channel(int channelid) {
		return "&channelid=" + channelid;
	}

	/**
	 * Only this fragment is URL-encoded, as UTF-8. Every Java runtime must support UTF-8, so the
	 * catch only turns a checked exception into an unchecked one. Spaces become '+': "a b" gives
	 * "&query=a+b".
	 */
	private static String get_tag_of_query(String query) {
		try {
			return "&query=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String get_tag_of_tagname(String tag) {
		return "&tagname=" + tag;
	}

	public static String get_billboard_list() {
		return IP + billboard_list + "?" + get_tag_of_provider();
	}

	/**
	 * The billboard id is sent as the type parameter, after the paging fragments.
	 */
	public static String get_billboard_song_list(int billboard, int count,
			int no) {
		return IP + billboard_song_list + get_tag_of(count, no)
				+ get_tag_of_type(billboard);
	}

	public static String get_top100_artist(int count, int no) {
		return IP + top100_artist + get_tag_of(count, no);
	}

	public static String get_top100_song(int count, int no) {
		return IP + top100_song + get_tag_of(count, no);
	}

	public static String get_artist_list(int count, int no) {
		return IP + artist_list + get_tag_of(count, no);
	}

	public static String get_artist_basic_info(int artist, int count, int no) {
		return IP + artist_basic_info + get_tag_of(count, no)
				+ get_tag_of_artist(artist);
	}

	public static String get_artist_album_list(int artist, int count, int no) {
		return IP + artist_album_list + get_tag_of(count, no)
				+ get_tag_of_artist(artist);
	}

	public static String get_artist_song_list(int artist, int count, int no) {
		return IP + artist_song_list + get_tag_of(count, no)
				+ get_tag_of_artist(artist);
	}

	public static String get_album_list(int album, int count, int no) {
		return IP + album_list + get_tag_of(count, no);
	}

	/**
	 * order and zone go out as order= and area=. Example: count 10, no 1, order 2, zone 3 ends in
	 * "&page_size=10&page_no=1&order=2&area=3".
	 */
	public static String get_album_list(int album, int count, int no, int order, int zone) {
		return IP + album_list + get_tag_of(count, no) + get_tag_of_order(order) + get_tag_of_zone(zone);
	}

	public static String get_album_list(int album, int count, int no,
			int order, int zone, int is_recommend) {
		return IP + album_list + get_tag_of(count, no) + get_tag_of_order(order) + get_tag_of_zone(zone) + get_tag_of_is_recommend(is_recommend);
	}

	/**
	 * Single-item lookups skip paging and put the id straight after the provider tag.
	 */
	public static String get_album_detail(int album) {
		return IP + album_detail + "?" + get_tag_of_provider() + get_tag_of_album(album);
	}

	public static String get_song_detail(int song) {
		return IP + song_detail + "?" + get_tag_of_provider() + get_tag_of_song(song);
	}

	public static String get_song_sel_bitrate(int song, int bitrate) {
		return IP + song_sel_bitrate + "?" + get_tag_of_provider() + get_tag_of_song(song) + get_tag_of_bitrate(bitrate);
	}
	
	public static String get_radio_list() {
		return IP + radio_list + "?" + get_tag_of_provider();
	}
	
	/**
	 * Without count and no, the channel request carries no paging fields; the overload below adds
	 * them before channelid.
	 */
	public static String get_channel_song_list(int channel) {
		return IP + channel_song_list + "?" + get_tag_of_provider() + get_tag_of_channel(channel);
	}
	
	public static String get_channel_song_list(int channel, int count, int no) {
		return IP + channel_song_list + get_tag_of(count, no) + get_tag_of_channel(channel);
	}

	/**
	 * Picks the String overload of get_tag_of_artist, so the name is sent unencoded as
	 * artist_name.
	 */
	public static String get_artist_radio_byname(String artist) {
		return IP + artist_radio_byname + "?" + get_tag_of_provider() + get_tag_of_artist(artist);
	}

	public static String get_artist_radio_byname(String artist, int count, int no) {
		return IP + artist_radio_byname + get_tag_of(count, no) + get_tag_of_artist(artist);
	}
	
	/**
	 * The int argument picks the overload that sends artistid.
	 */
	public static String get_artist_radio_byid(int artist) {
		return IP + artist_radio_byid + "?" + get_tag_of_provider() + get_tag_of_artist(artist);
	}

	public static String get_artist_radio_byid(int artist, int count, int no) {
		return IP + artist_radio_byid + get_tag_of(count, no) + get_tag_of_artist(artist);
	}

	public static String get_search_suggestion(String tag) {
		return IP + search_suggestion + "?" + get_tag_of_provider() + get_tag_of_query(tag);
	}

	/**
	 * The arguments are (artist, track), but the query puts the track first, joined by "$$$".
	 * Example: track "A", artist "B" gives query A$$$B, sent encoded as A%24%24%24B.
	 */
	public static String get_song_lyric(String artist, String track) {
		String tag = track + "$$$" + artist;
		return IP + song_lyric + "?" + get_tag_of_provider() + "&" + get_tag_of_query(tag);
	}
	
	/**
	 * type=0 marks a picture search by artist alone; the two-argument overload below sends type=1.
	 */
	public static String get_search_pic(String artist) {
		return IP + search_pic + "?" + get_tag_of_provider() + get_tag_of_type(0) + get_tag_of_query(artist);
	}
	
	/**
	 * Sends type=1 with the album and artist joined by "$$", two characters as against three in
	 * the lyric query. Example: album "X", artist "Y" gives query X$$Y (sent encoded).
	 */
	public static String get_search_pic(String album, String artist) {
		String tag = album + "$$" + artist;
		return IP + search_pic + "?" + get_tag_of_provider() + get_tag_of_type(1) + get_tag_of_query(tag);
	}
	
	public static String get_tag_list() {
		return IP + tag_list + "?" + get_tag_of_provider();
	}

	public static String get_tag_song_list(String tag, int count, int no) {
		return IP + tag_song_list + get_tag_of(count, no)
				+ get_tag_of_tagname(tag);
	}

	/**
	 * Sends page_size only, with no page_no.
	 */
	public static String get_recommend_album(int pagesize) {
		return IP + recommend_album + "?" + get_tag_of_provider()
				+ get_tag_of_pagesize(pagesize);
	}

	public static String get_new_song_arrival(int pagesize) {
		return IP + new_song_arrival + "?" + get_tag_of_provider()
				+ get_tag_of_pagesize(pagesize);
	}

	public static String get_official_sel_album_list(int pagesize) {
		return IP + official_sel_album_list + "?" + get_tag_of_provider()
				+ get_tag_of_pagesize(pagesize);
	}

	/**
	 * The code is appended raw after "&code=".
	 */
	public static String get_official_sel_album_song_list(String code) {
		return IP + official_sel_album_song_list + "?" + get_tag_of_provider()
				+ "&code=" + code;
	}
	
	public static String get_first_arrival(int pagesize) {
		return IP + first_arrival + "?" + get_tag_of_provider()
				+ get_tag_of_pagesize(pagesize);
	}

	public static String get_columns_intro() {
		return IP + columns_intro + "?" + get_tag_of_provider();
	}

}
