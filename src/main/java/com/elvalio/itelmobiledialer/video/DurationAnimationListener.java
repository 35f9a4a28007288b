package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

/** Ends the show animations (buttons slide up, duration slides down): the hide countdown starts again. */
final class DurationAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    DurationAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Both show animations end together; one countdown is enough
        if (animation == activity.buttonsSlideUp) {
            activity.restartHideTimer(activity.timer, activity.timerTask);
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
