/*
 * Limits how often a search may run, using one shared counter: a Timer adds one to cTime each
 * second, starting one second after construction. pass() returns true only once more than
 * ACTIVETIME seconds have built up, and then sets the count back to zero.
 */
package cn.talletia.music.album;

import java.util.Timer;
import java.util.TimerTask;

/**
 * this class avoid to search too frequents.
 */
public class AntiSpider {
    final String TAG = "AntiSpider";
    /*in seconds*/
    public final int ACTIVETIME = 60;
	private long cTime = 0;
	
	public static AntiSpider singleton = new AntiSpider();
	
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
		public void run() {
			synchronized (AntiSpider.this) {
				cTime++;
			}
		}
	};
	private AntiSpider() {
		timer.schedule(task, 1000, 1000);
	}
	
	static public AntiSpider getInstance() {
		return singleton;
	}
	public synchronized boolean pass(){
		boolean ret = false;
		
		// The count must pass 60, so the first true comes after about 61 ticks, and each true
		// starts the wait again from zero.
		if (cTime > ACTIVETIME) {
			cTime = 0;
			ret = true;
		}
		return ret;
	}
}
