/*
 * Adds FLAG_SECURE to the window of every activity whose fully qualified class name is in a list
 * the page sets; VelrotorScreenAppProxy registers the single instance for the whole app at
 * startup. The check runs on both create and resume.
 */
package com.velrotor.screen.anti;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.List;

/** Gives FLAG_SECURE to an activity whose class name is listed, when it is created or resumed. */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifecycleManager instance          = null;
    /**
     * A null list, which is the starting value, protects no activity. The caller's list is kept as
     * given, not copied.
     */
    private        List<String>             mAntiActivityList = null;

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleManager.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleManager();
                }
            }
        }
        return instance;
    }

    public void setAntiActivityList(List<String> list) {
        mAntiActivityList = list;
    }

    private void protect(Activity activity) {
        // Only an exact class-name match counts, such as "io.dcloud.AppActivity". The flag is only
        // ever added here; removing a name from the list does not clear it from a window that
        // already has it.
        if (mAntiActivityList != null && mAntiActivityList.contains(activity.getClass().getName())) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        protect(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Checking on resume as well covers activities that were already running when the list was
        // set.
        protect(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
