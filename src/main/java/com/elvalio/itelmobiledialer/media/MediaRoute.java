package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio route of the call: once connected the audio is in communication mode, so the speaker and
 * Bluetooth headset routing of the call screen apply to it; MediaManager.stop sets it back.
 */
public final class MediaRoute {
    public static void onCallConnected() {
        ((AudioManager) MediaManager.getInstance().service.getSystemService(Context.AUDIO_SERVICE))
                .setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
}
