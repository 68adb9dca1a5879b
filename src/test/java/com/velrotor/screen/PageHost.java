package com.velrotor.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.*;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The runtime's and the user's part in a run. */
public class PageHost {
    /** A page's callback: keeps what comes back. */
    public static class Calls extends ArrayList<JSONObject> implements UniJSCallback {
        /**
         * Both kinds of invoke are recorded alike, so every report in order ends up in the list.
         */
        @Override
        public void invoke(Object data) {
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            add((JSONObject) data);
        }
    }

    public static VelrotorScreenModule module(Activity page) {
        VelrotorScreenModule module = new VelrotorScreenModule();
        // The module reaches the page through this instance.
        module.mUniSDKInstance = new UniSDKInstance(page);
        return module;
    }

    /** Forwards the result of the page that the module opened last. */
    public static void answer(Activity page, VelrotorScreenModule module, int resultCode, Intent data) {
        // Reuses the request code of the last activity started for a result, so the module routes
        // the answer by its own code.
        module.onActivityResult(shadowOf(page).getNextStartedActivityForResult().requestCode, resultCode, data);
    }

    /** Stands in for the system's screen capture consent: a result that carries a projection. */
    public static Intent consent() throws ClassNotFoundException {
        String name = "android.media.projection.IMediaProjection";
        Binder binder = new Binder();
        // Methods returning boolean answer true, those returning int answer 0, and all others
        // return the binder.
        Object projection = Proxy.newProxyInstance(PageHost.class.getClassLoader(), new Class<?>[]{Class.forName(name)},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                        : method.getReturnType() == int.class ? 0 : binder);
        // queryLocalInterface then returns the proxy itself, so no cross-process call is made.
        binder.attachInterface((IInterface) projection, name);
        Bundle extras = new Bundle();
        // The projection's binder goes under this key in the result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }
}
