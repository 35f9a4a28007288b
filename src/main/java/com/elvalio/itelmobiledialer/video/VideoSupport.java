package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;

/**
 * Whether this device can make video calls: it needs a camera and MediaCodec (API 16). DialerService
 * sets enabled from it at start.
 */
public final class VideoSupport {
    public static boolean enabled = false;

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Camera.getNumberOfCameras() > 0;
    }

    /** The video settings (bitrate index, codec library) are read by the call screen itself, so nothing is kept here. */
    public static void loadSettings(SharedPreferences preferences) {
    }
}
