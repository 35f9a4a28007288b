package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * One per process; the call log screen calls refresh() each time it comes to the front, and
 * refresh() does nothing.
 */
public final class CallLogTracker {
    private static final CallLogTracker INSTANCE = new CallLogTracker();

    private CallLogTracker() {
    }

    public static CallLogTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void refresh() {
    }
}
