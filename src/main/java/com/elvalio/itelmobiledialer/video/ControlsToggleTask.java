package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/**
 * Hides the call controls again once TOUCH_HIDE_TIME has passed since the last touch; a countdown
 * overtaken by a later touch does nothing.
 */
final class ControlsToggleTask extends TimerTask {
    final VideoCallFrameActivity activity;

    ControlsToggleTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - activity.lastTouchTime >= VideoCallFrameActivity.TOUCH_HIDE_TIME) {
                    ControlsHideTask.hideControls(activity);
                }
            }
        });
    }
}
