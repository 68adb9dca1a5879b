package io.dcloud.feature.uniapp;

import android.content.Context;

/** Stand-in for the uni-app runtime: the page instance that a module runs in. */
public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    /** The page's Activity. */
    public Context getContext() {
        return mContext;
    }
}
