package io.dcloud.common.util;

import android.content.Context;

/** Stand-in for the uni-app runtime's image loaders: a page loads no images here. */
public class ImageLoaderUtil {
    public static void initImageLoader(Context context) {
    }

    public static void initImageLoaderL(Context context) {
    }
}
