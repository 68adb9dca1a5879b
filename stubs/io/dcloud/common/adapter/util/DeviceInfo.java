package io.dcloud.common.adapter.util;

import android.content.Context;

/** Stand-in for the uni-app runtime: its file paths are not used here. */
public class DeviceInfo {
    public static void initPath(Context context) {
    }
}
