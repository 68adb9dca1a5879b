package cn.jiguang.verifysdk.i;

import android.util.Log;

/** The log, to android.util.Log: b debug, c info, i error. */
public class m {
    /**
     * Tag and message go to Log unchanged.
     */
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.e(tag, msg);
    }
}
