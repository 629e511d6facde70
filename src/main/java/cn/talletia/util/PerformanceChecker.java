package cn.talletia.util;

import android.os.StrictMode;

/**
 * Debug builds only: logs disk and network work done on the main thread, and leaked objects.
 */
public class PerformanceChecker {

    public static void check() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
