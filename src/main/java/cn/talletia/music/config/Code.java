/*
 * Holds string constants: a comma-separated list of scope names and three credential values.
 */
package cn.talletia.music.config;

public class Code {
	
	public final static String SCOPE = "music_media_basic,music_musicdata_basic,music_search_basic";
	
	public final static String DORESO_KEY = "YOUR_DORESO_KEY";
	
	public final static String CLIENT_ID = "YOUR_CLIENT_ID";
	
	public final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

}
