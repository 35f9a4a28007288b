package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/** On "open_ffmpeg_decoder" the remote video is restarted with the software (ffmpeg) decoder. */
final class OpenDecoderReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    OpenDecoderReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.startPlaying(new RenderingSurface(activity.videoPlayerView.getHolder()), false);
    }
}
