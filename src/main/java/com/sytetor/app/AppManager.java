/*
 * Keeps one shared list of open activities so that every one of them can be finished together, for
 * example when leaving the app.
 */
package com.sytetor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 界面管理: the open screens, finished together on leaving the app */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Drops activities that are already finishing before adding, so closed screens do not pile up;
     * an activity already in the list is not added twice.
     */
    public void addActivity(Activity activity) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
