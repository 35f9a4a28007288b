package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * Receiver of the peer's H.263 (RFC 2190) video: the mode A, B or C payload header (4, 8 or 12
 * bytes) is skipped, and a payload starting inside a byte (SBIT) is merged into the last byte.
 */
public class H263Receiver extends VideoReceiver {
    private byte last;

    public H263Receiver(VideoPlayer player) {
        super(player);
    }

    @Override
    void depacketize(byte[] b, int off, int end) {
        int skip = b[off] >= 0 ? 4 : (b[off] & 0x40) == 0 ? 8 : 12;
        int sbit = b[off] >> 3 & 7, ebit = b[off] & 7;
        int from = off + skip;
        if (sbit != 0 && frame.size() > 0) {
            byte[] done = frame.toByteArray();
            frame.reset();
            frame.write(done, 0, done.length - 1);
            frame.write(last | b[from++] & 0xFF >> sbit);
        }
        frame.write(b, from, end - from);
        last = (byte) (b[end - 1] & 0xFF << ebit);
    }
}
