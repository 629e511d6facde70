/*
 * Integer state codes shared as plain constants: idle, JSON, info, download, and a negative dummy
 * value.
 */
package cn.talletia.music.huiting;

public class defs {
	
	public static final int STATE_IDLE     = 0;
	public static final int STATE_JSON     = 1;
	public static final int STATE_INFO     = 2;  
	public static final int STATE_DOWNLOAD = 4;
	public static final int STATE_DUMMY    = -1; 
}
