package io.dcloud.feature.internal.splash;

/** Stand-in for the uni-app runtime: no splash screen is shown here. */
public class SplashManager {
    public static void setScene(String name) {
    }
}
