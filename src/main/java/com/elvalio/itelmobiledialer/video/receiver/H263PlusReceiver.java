package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receiver of the peer's H.263+ (RFC 4629) video packets. */
public class H263PlusReceiver extends VideoReceiver {
    public H263PlusReceiver(VideoPlayer player) {
        super(player);
    }
}
