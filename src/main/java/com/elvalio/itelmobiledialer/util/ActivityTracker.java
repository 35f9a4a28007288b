package com.elvalio.itelmobiledialer.util;

/** Records whether one of the app's screens is in the foreground, as the screens report it. */
public final class ActivityTracker {
    static boolean visible = false;

    private ActivityTracker() {
    }

    public static void activityResumed() {
        visible = true;
    }

    public static void activityPaused() {
        visible = false;
    }

    /** The user left the screen (home key or another app). */
    public static void activityLeaving() {
        visible = false;
    }
}
