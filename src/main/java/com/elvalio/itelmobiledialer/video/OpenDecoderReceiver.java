package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/** On "open_ffmpeg_decoder" the remote video is restarted with the software (ffmpeg) decoder and a new receiver. */
final class OpenDecoderReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    OpenDecoderReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.frameSource != null) {
            activity.frameSource.stopReceiving();
        }
        activity.startPlaying(new RenderingSurface(activity.videoPlayerView.getHolder()), false);
    }
}
