package com.velrotor.screen;

import android.app.Application;

import com.velrotor.screen.anti.ActivityLifecycleManager;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/** The module's app hook, which the uni-app runtime calls at the app's start. */
public class VelrotorScreenAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        // Registered at start, so listed activities are checked from their first creation on.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
    }
}
