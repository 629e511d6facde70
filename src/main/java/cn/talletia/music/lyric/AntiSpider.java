/*
 * Rate-limits lyric searches through one shared instance. A Timer task adds one to a counter every
 * second, and pass() consumes that count. Both lock the same object, so a tick cannot fall between
 * a check and its reset.
 */
package cn.talletia.music.lyric;

import java.util.Timer;
import java.util.TimerTask;

class AntiSpider {
    public static AntiSpider singleton = new AntiSpider();
    final String TAG = "AntiSpider";
    public final int ACTIVETIME = 60;
    private long cTime = 0;
    private Timer timer = new Timer();
    private TimerTask task = new TimerTask() {
        @Override
        public void run() { 
            synchronized (AntiSpider.this) {
                cTime++;
            }
        } 
    };
    
    private AntiSpider()
    {
        timer.schedule(task, 1000, 1000);
    }
    
    public static AntiSpider getInstance()
    {
        return singleton;
    }
    
    // Lets a request through at most once per ACTIVETIME seconds.
    public synchronized boolean pass()
    {
        boolean ret = false;
        // This needs 61 ticks. The first tick lands 1 s after construction, so the first success
        // comes at about 61 s, and later ones come at least 61 s apart.
        if(cTime > ACTIVETIME) {
            cTime = 0;
            ret = true;
        }
        return ret;
    }
}
