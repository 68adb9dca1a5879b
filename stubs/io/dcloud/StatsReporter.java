package io.dcloud;

import android.content.Context;

/** Stand-in for the uni-app runtime's statistics: nothing is reported here. */
class StatsReporter {
    static void logEvent(Context context, String appId, String event, String value) {
    }
}
