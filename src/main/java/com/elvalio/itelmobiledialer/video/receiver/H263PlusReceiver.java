package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * Receiver of the peer's H.263+ (RFC 4629) video: the 2-byte payload header, VRC byte and extra
 * picture header are skipped, and P puts back the start code's two zero bytes.
 */
public class H263PlusReceiver extends VideoReceiver {
    public H263PlusReceiver(VideoPlayer player) {
        super(player);
    }

    @Override
    void depacketize(byte[] b, int off, int end) {
        int skip = 2 + (b[off] >> 1 & 1) + ((b[off] & 1) << 5 | (b[off + 1] & 0xFF) >> 3);
        if ((b[off] & 0x04) != 0) {
            frame.write(0);
            frame.write(0);
        }
        frame.write(b, off + skip, end - off - skip);
    }
}
