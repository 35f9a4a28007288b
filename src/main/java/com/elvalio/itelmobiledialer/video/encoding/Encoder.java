package com.elvalio.itelmobiledialer.video.encoding;

/**
 * Encoder of the local camera video for the peer. Encoding and sending the frames is a later issue
 * (the codec pipeline); for now it keeps its frame size, start time and running state.
 */
public abstract class Encoder {
    final int width, height;
    long startTime;
    boolean running;

    Encoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Presentation time origin in microseconds. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
    }
}
