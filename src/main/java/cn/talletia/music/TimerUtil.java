/*
 * Keeps sleep-timer state in static fields shared across the app: the chosen duration in ms, a
 * counter and a Timer reference. SetTimer maps a choice index to a duration. makeSleeplistMenu
 * fills a submenu with the same five choices, in the order the settings dialog lists them.
 */
package cn.talletia.music;

import android.content.Context;
import android.view.SubMenu;

import java.util.Timer;

public class TimerUtil {

    static Timer mSleepTimer = null;
    /**
     * -1 means no duration has been chosen yet.
     */
    private static long mSleepTime = -1L;
    private static int  mSleepCounter = 0;

    public static long getSleepTimer() {
        return mSleepTime;
    }
    
    public static void setSleepTimer(long val) {
        mSleepTime = val;
    }  
    
    public static int getSleepCounter() {
        return mSleepCounter;
    }
    
    public static void setSleepCounter(int val) {
        mSleepCounter = val;
    }  

    /**
     * Indexes 0 to 4 give 10, 20, 30, 60 and 90 minutes. For example, 3 gives 60 * 60 * 1000 =
     * 3600000 ms. Any other index leaves the previous value.
     */
    public static void SetTimer(int item){
        switch(item){
            //sleep time
            case 0:
                mSleepTime = 600000L;//10min-to-ms
                break;
            case 1:
                mSleepTime = 1200000L;// 20min-to-ms
                break;
            case 2:
                mSleepTime = 1800000L;// 30min-to-ms
                break;
            case 3:
                mSleepTime = 3600000L;// 1h-to-ms
                break;
            case 4:
                mSleepTime = 5400000L; // 90m-to-ms
                break;
        }
    }
    public static void makeSleeplistMenu(Context mContext, SubMenu sub) {
        // Cleared first so repeated calls do not add duplicate entries. All five items go in group
        // 1 with order 0, so they appear in insertion order.
        sub.clear();
        sub.add(1, Defs.SLEEP_ITEM1, 0, R.string.sleeptime1);
        sub.add(1, Defs.SLEEP_ITEM2, 0, R.string.sleeptime2);
        sub.add(1, Defs.SLEEP_ITEM3, 0, R.string.sleeptime3);
        sub.add(1, Defs.SLEEP_ITEM4, 0, R.string.sleeptime4);
        sub.add(1, Defs.SLEEP_ITEM5, 0, R.string.sleeptime5);
       
    }
}
