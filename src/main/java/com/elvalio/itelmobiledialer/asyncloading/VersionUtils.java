package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** Environment.getExternalStoragePublicDirectory exists from Froyo (API 8) on. */
    public static boolean hasPublicStorageDirectories() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
