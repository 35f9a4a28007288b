package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Decodes the peer's video and draws it on a RenderingSurface. Decoding is part of the codec
 * pipeline (a later issue); for now the player keeps its codec, size and surface.
 */
public abstract class VideoPlayer {
    final int codec;
    final VideoCallFrameActivity activity;
    int width, height;
    RenderingSurface surface;
    boolean playing;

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

    public void stopPlaying() {
        playing = false;
    }

    public void release() {
        surface = null;
    }
}
