package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * Receives the peer's video packets over UDP, rebuilds the frames and hands them to the player.
 * The transport is part of the codec pipeline (a later issue); for now it keeps its state.
 */
public abstract class VideoReceiver {
    final VideoPlayer player;
    volatile boolean receiving;

    VideoReceiver(VideoPlayer player) {
        this.player = player;
    }

    public void start() throws SocketException {
        receiving = true;
    }

    public void stopReceiving() {
        receiving = false;
    }
}
