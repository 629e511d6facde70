/*
 * Answers two questions about packages: whether a package is installed, by looking up its package
 * info, and whether another app's task sits in front of this one.
 */
package cn.talletia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageHelper {

    public static boolean isInstallPackage(Context context, String packageName) {
        try {
            // A lookup that succeeds means the package is installed; NameNotFoundException means
            // it is not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when another app's task is in front of this one.
     */
    public static boolean isAppBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single front task is asked for.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list, or a front task with no top activity, counts as still in front.
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
}
