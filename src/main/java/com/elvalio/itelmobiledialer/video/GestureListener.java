package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A single tap on the video screen shows the hidden controls or restarts their hide countdown. */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final VideoCallFrameActivity activity;

    GestureListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        activity.toggleControls();
        return true;
    }
}
