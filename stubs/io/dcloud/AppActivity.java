package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the uni-app runtime's main activity: only the start that StartupRunnable runs. */
public class AppActivity extends Activity {
    public Activity that;
    public String appId;
    public String mainPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
        new StartupRunnable(this, savedInstanceState).run();
    }

    static void access$12300(AppActivity activity, Intent intent) {
        activity.appId = intent.getStringExtra("appid");
    }

    static void access$12800(AppActivity activity, StartupCallback callback) {
        callback.onStarted();
    }
}
