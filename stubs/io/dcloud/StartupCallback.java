package io.dcloud;

/** Stand-in for the uni-app runtime: called back when the start goes on; nothing more to do here. */
class StartupCallback {
    StartupCallback(StartupRunnable runnable) {
    }

    void onStarted() {
    }
}
