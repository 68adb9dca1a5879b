/*
 * Continues an activity's startup on a Runnable: it prepares device paths and image loaders from
 * the activity's context, logs an event, handles the launch intent, derives the activity's log tag
 * from its app id, sets the splash scene, then hands off to a callback.
 */
package io.dcloud;

import android.os.Bundle;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.splash.SplashManager;

/**
 * Initializes device paths and image loaders, then continues the activity's startup.
 */
class StartupRunnable implements Runnable {

    final Bundle savedState;

    final AppActivity activity;

    StartupRunnable(final AppActivity activity, final Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        DeviceInfo.initPath(activity.that);
        ImageLoaderUtil.initImageLoader(activity.that);
        ImageLoaderUtil.initImageLoaderL(activity.that);

        StatsReporter.logEvent(activity, null, "ba_pull", null);
        AppActivity.access$12300(activity, activity.getIntent());
        // Must be set before logging, since it is the log tag; an appId of "abc" gives
        // "Main_Path_abc".
        activity.mainPath = "Main_Path_" + activity.appId;
        SplashManager.setScene("Main_App");
        Logger.d(activity.mainPath, "onCreate appid=" + activity.appId);
        // The callback holds this runnable, so savedState and activity stay reachable to it.
        AppActivity.access$12800(activity, new StartupCallback(this));
    }
}
