/*
 * Tracks live activities so that exit can finish them all and then call ServiceUtil.finish(). The
 * shared instance is created on the first getInstance call. addActivity keeps at most one entry
 * per activity class and replaces an older one with the newest.
 */
package cn.talletia.util;

import android.app.Activity;
import android.app.Application;

import cn.talletia.music.ServiceUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application {
	/**
	 * Holds each activity until removeActivity or replacement by a newer one of the same class.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance = null;

	private ExitApplication() {

	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}
	
	public void addActivity(Activity activity) {
		if (!activityList.isEmpty()) {

			Iterator<Activity> iter = activityList.iterator();

			Activity aux = null;

			while (iter.hasNext()) {
				Activity a = iter.next();
				// Classes are compared exactly, so a subclass counts as a different class.
				if (a.getClass().equals(activity.getClass())) {
					aux = a;
				}
			}

			// The replacement moves to the end: [A1, B1] plus A2 gives [B1, A2].
			if (aux != null) {
				activityList.remove(aux);
				activityList.add(activity);
			} else {
				activityList.add(activity);
			}
		} else {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity act) {
		for (int i = 0; i < activityList.size(); i++) {
			// Matches by identity, not equals.
			if (act == activityList.get(i)) {
				activityList.remove(i);
			}
		}
	}

	/**
	 * Activities are finished in list order, oldest first, and the service helper runs after all
	 * of them.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}

		ServiceUtil.finish();
	}
}
