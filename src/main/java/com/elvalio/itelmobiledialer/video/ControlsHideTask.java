package com.elvalio.itelmobiledialer.video;

import android.view.View;

import java.util.TimerTask;

/** Hides the call controls TOUCH_HIDE_TIME after the screen opens; the timer thread posts to the UI. */
final class ControlsHideTask extends TimerTask {
    final VideoCallFrameActivity activity;

    ControlsHideTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                hideControls(activity);
            }
        });
    }

    // Visible controls slide out; ButtonsAnimationListener makes them invisible at the end
    static void hideControls(VideoCallFrameActivity activity) {
        if (activity.controlsLayout.getVisibility() == View.VISIBLE) {
            activity.controlsLayout.startAnimation(activity.buttonsSlideDown);
            activity.durationLayout.startAnimation(activity.durationSlideUp);
        }
    }
}
