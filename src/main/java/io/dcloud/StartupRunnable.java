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

    final AppActivity this$0;

    StartupRunnable(final AppActivity this$0, final Bundle savedState) {
        this.this$0 = this$0;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        // Device paths and both image loaders are set up before anything else in the startup
        // sequence runs.
        DeviceInfo.initPath(this$0.that);
        ImageLoaderUtil.initImageLoader(this$0.that);
        ImageLoaderUtil.initImageLoaderL(this$0.that);

        StatsReporter.logEvent(this$0, null, "ba_pull", null);
        AppActivity.access$12300(this$0, this$0.getIntent());
        // The tag is built from appId as it stands at this point, after the intent call above, and
        // the log call below uses it.
        this$0.mainPath = "Main_Path_" + this$0.appId;
        SplashManager.setScene("Main_App");
        Logger.d(this$0.mainPath, (new StringBuilder()).append("onCreate appid=").append(this$0.appId).toString());
        // The startup sequence continues through a StartupCallback that holds this runnable.
        AppActivity.access$12800(this$0, new StartupCallback(this));
    }
}
