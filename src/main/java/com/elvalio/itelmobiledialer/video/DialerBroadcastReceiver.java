package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the video screen when the dialer reports the call finished (call_finish or stop_dialogue). */
final class DialerBroadcastReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    DialerBroadcastReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("call_finish") != null || intent.getStringExtra("stop_dialogue") != null) {
            activity.postUiUpdate();
        }
    }
}
