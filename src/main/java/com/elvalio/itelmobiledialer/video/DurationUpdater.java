package com.elvalio.itelmobiledialer.video;

import android.os.SystemClock;

/**
 * Shows the call's running time (mm:ss) in the timer view, counted from start() and refreshed
 * every second on the screen's handler until cancel().
 */
final class DurationUpdater implements Runnable {
    final VideoCallFrameActivity activity;
    long startTime;

    DurationUpdater(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    final void start() {
        startTime = SystemClock.elapsedRealtime();
        run();
    }

    final void cancel() {
        if (activity.handler != null) {
            activity.handler.removeCallbacks(this);
        }
    }

    @Override
    public final void run() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        activity.timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        activity.handler.postDelayed(this, 1000);
    }
}
