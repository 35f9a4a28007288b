package com.elvalio.stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stands in for the device's MediaCodec video codecs (H.264 "video/avc", H.263 "video/3gpp"), which
 * Robolectric does not have: they are added to its ShadowMediaCodec. An encoder compresses nothing:
 * each picture it is given (320x240, YUV 4:2:0) comes out as one coded frame, the codec's picture
 * start (an H.264 IDR NAL unit 00 00 00 01 65, an H.263 picture start code 00 00 80 02) followed by
 * the picture's first 3000 bytes. A decoder shows nothing: it keeps each coded frame it is given.
 */
public final class DeviceCodecs {
    /** The coded frames the decoders were given, in order. */
    public static final List<byte[]> decoded = new CopyOnWriteArrayList<byte[]>();

    private DeviceCodecs() {
    }

    public static void addEncoders() {
        addEncoder("video/avc", new byte[] {0, 0, 0, 1, 0x65});
        addEncoder("video/3gpp", new byte[] {0, 0, (byte) 0x80, 2});
    }

    private static void addEncoder(String mime, final byte[] start) {
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 4000,
                (in, out) -> {
                    byte[] picture = new byte[3000];
                    in.get(picture);
                    out.put(start).put(picture);
                }));
    }

    public static void addDecoders() {
        decoded.clear();
        for (String mime : new String[] {"video/avc", "video/3gpp"})
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(8000, 8000, (in, out) -> {
                byte[] frame = new byte[in.remaining()];
                in.get(frame);
                decoded.add(frame);
            }));
    }
}
