/*
 * Rebuilds the peer's H.264 Annex-B access unit in the shared frame buffer, one RTP payload at a
 * time, putting a four-byte start code before each NAL unit it begins.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * Receiver of the peer's H.264 (RFC 6184) video: single NAL units, STAP-A aggregates and FU-A
 * fragments become an Annex-B access unit.
 */
public class H264Receiver extends VideoReceiver {
    private static final byte[] START = {0, 0, 0, 1};

    public H264Receiver(VideoPlayer player) {
        super(player);
    }

    @Override
    void depacketize(byte[] b, int off, int end) {
        int type = b[off] & 0x1F;
        if (type == 24) {
            for (int i = off + 1; i + 2 < end;) {
                int size = (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
                frame.write(START, 0, 4);
                frame.write(b, i + 2, Math.min(size, end - i - 2));
                i += 2 + size;
            }
        } else if (type == 28) {
            // Only the first fragment, with its start bit set, gets a start code and a rebuilt NAL
            // header made of the indicator's top three bits and the fragment header's type: for
            // example, 0x7C and 0x85 give 0x65.
            if ((b[off + 1] & 0x80) != 0) {
                frame.write(START, 0, 4);
                frame.write(b[off] & 0xE0 | b[off + 1] & 0x1F);
            }
            frame.write(b, off + 2, end - off - 2);
        } else {
            frame.write(START, 0, 4);
            frame.write(b, off, end - off);
        }
    }
}
