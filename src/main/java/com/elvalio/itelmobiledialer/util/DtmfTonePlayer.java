package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the local feedback tone of a DTMF key: 0-9 for the digits, 10 for * and 11 for #, which are
 * ToneGenerator's TONE_DTMF_0..9, TONE_DTMF_S and TONE_DTMF_P.
 */
public final class DtmfTonePlayer {
    private static final int TONE_LENGTH_MS = 150;
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    public void playTone(int tone) {
        toneGenerator.startTone(tone, TONE_LENGTH_MS);
    }
}
