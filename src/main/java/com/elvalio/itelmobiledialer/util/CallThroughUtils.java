package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

/**
 * Builds the carrier dial string for a call-through call: the operator's access number (pref
 * "access"), a pause, then the number the user wants.
 */
public final class CallThroughUtils {
    private CallThroughUtils() {
    }

    public static String getDialNumber(String number, SharedPreferences preferences) {
        String access = preferences.getString("access", "");
        return access.length() == 0 ? number : access + "," + number;
    }
}
