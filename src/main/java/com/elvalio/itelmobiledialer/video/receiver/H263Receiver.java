package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receiver of the peer's H.263 (RFC 2190) video packets. */
public class H263Receiver extends VideoReceiver {
    public H263Receiver(VideoPlayer player) {
        super(player);
    }
}
