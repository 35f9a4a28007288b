package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Decodes the peer's video frames, which its receiver hands over, and draws them on a
 * RenderingSurface. A released player drops what still arrives.
 */
public abstract class VideoPlayer {
    final int codec;
    final VideoCallFrameActivity activity;
    int width, height;
    RenderingSurface surface;

    VideoPlayer(int codec, VideoCallFrameActivity activity) {
        this.codec = codec;
        this.activity = activity;
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSurface(RenderingSurface surface) {
        this.surface = surface;
    }

    /** One coded frame (H.264 access unit in Annex B, or H.263 picture), its time in microseconds. */
    public abstract void decodeFrame(byte[] frame, long timeUs);

    public abstract void stopPlaying();

    public synchronized void release() {
        surface = null;
    }
}
