package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * H.263+ (H263-1998) encoder of the local video (codec type 2631998). Each picture goes out per
 * RFC 4629 in packets with a 2-byte payload header; P in the first one stands for the start code's
 * two zero bytes, which are left out.
 */
public class H263PlusEncoder extends Encoder {
    public H263PlusEncoder(int width, int height, Context context) throws IOException {
        super(width, height, context, MediaFormat.MIMETYPE_VIDEO_H263, 97);
    }

    @Override
    void packetize(byte[] data, long timestamp, boolean config) {
        int off = data.length > 1 && data[0] == 0 && data[1] == 0 ? 2 : 0;
        for (boolean first = off == 2; off < data.length; first = false) {
            int len = Math.min(MAX_PAYLOAD - 2, data.length - off);
            send(new byte[] {(byte) (first ? 0x04 : 0), 0}, data, off, len, off + len == data.length, timestamp);
            off += len;
        }
    }
}
