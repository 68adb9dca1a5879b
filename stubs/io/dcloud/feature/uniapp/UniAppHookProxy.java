package io.dcloud.feature.uniapp;

import android.app.Application;

/** Stand-in for the uni-app runtime: a module's hook that the runtime calls at the app's start. */
public interface UniAppHookProxy {
    void onCreate(Application application);
}
