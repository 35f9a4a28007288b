package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * Plays the remote video on the player surface while it exists, with the hardware decoder first
 * (OpenDecoderReceiver switches to the software one), and stops it when the surface goes.
 */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    VideoSurfaceCallback(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        activity.startPlaying(new RenderingSurface(holder), true);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (activity.frameSource != null) {
            activity.frameSource.stopReceiving();
        }
        if (activity.player != null) {
            activity.player.stopPlaying();
        }
    }
}
