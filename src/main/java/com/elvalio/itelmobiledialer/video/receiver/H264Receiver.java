package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receiver of the peer's H.264 (RFC 6184) video packets. */
public class H264Receiver extends VideoReceiver {
    public H264Receiver(VideoPlayer player) {
        super(player);
    }
}
