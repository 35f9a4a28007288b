/*
 * Registered on the hide animations that ControlsHideTask.hideControls starts. Only the end
 * callback acts, so the controls stay visible while they slide out.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

/** Ends the hide animations (buttons slide down, duration slides up): the controls become invisible. */
final class ButtonsAnimationListener implements Animation.AnimationListener {
    final VideoCallFrameActivity activity;

    ButtonsAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Both hide animations end here, and INVISIBLE keeps the views' layout space so that
        // showing them again does not shift the layout.
        activity.controlsLayout.setVisibility(View.INVISIBLE);
        activity.durationLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
