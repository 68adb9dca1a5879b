/*
 * Stores the looked-up operator name and the time of that lookup in the private preferences file
 * "cn.jiguang.verifysdk", through one shared instance from a(). The two setters are overloads of a
 * and are picked by the second argument's type: a String writes "operator", a long writes
 * "operator_time". Reads fall back to an empty string for the operator and to 0 for the time when
 * nothing has been stored yet.
 */
package cn.jiguang.verifysdk.b;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the cached operator and the time of its lookup in the app's SharedPreferences. */
public class i {
    private static final String PREFS = "cn.jiguang.verifysdk";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_OPERATOR_TIME = "operator_time";

    private static final i a = new i();

    public static i a() {
        return a;
    }

    public void a(Context context, String operator) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next read on any thread sees the new value.
        prefs(context).edit().putString(KEY_OPERATOR, operator).apply();
    }

    public String a(Context context) {
        return prefs(context).getString(KEY_OPERATOR, "");
    }

    public void a(Context context, long time) {
        prefs(context).edit().putLong(KEY_OPERATOR_TIME, time).apply();
    }

    public long b(Context context) {
        return prefs(context).getLong(KEY_OPERATOR_TIME, 0);
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used so that the lookup does not hold on to an activity
        // passed in by a caller.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
