package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Ends the call and closes the video screen on "kill_video_activity", as the End button does, showing
 * the reason from "video_crashed" when there is one.
 */
final class KillVideoReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    KillVideoReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("video_crashed");
        if (reason != null && reason.length() > 0) {
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
        }
        activity.endCall();
    }
}
