/*
 * Maps touches on the record button to SoundRecorderFragment's start and stop.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records while the record button is held: press starts, release or cancel stops.
 */
final class RecordTouchListener implements View.OnTouchListener {
    final SoundRecorderFragment fragment;

    RecordTouchListener(SoundRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
            SoundRecorderFragment.startRecording(fragment);
        else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && fragment.recorder != null)
            SoundRecorderFragment.stopRecording(fragment);
        // Returning true consumes every event, so the button keeps receiving the gesture through
        // to its release.
        return true;
    }
}
