package com.elvalio.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native (ffmpeg) video decoder behind video.player.NativeDecoder, which cannot
 * be had here: a Robolectric shadow (the test lists it in @Config shadows, with the package in
 * instrumentedPackages). It decodes nothing: open keeps the codec and size per handle; decode takes
 * a frame that begins with its codec's start code (H.264 00 00 01, H.263 00 00 1000 00xx) as one
 * picture, fills it opaque black and counts it; close forgets the handle.
 */
@Implements(className = "com.elvalio.itelmobiledialer.video.player.NativeDecoder", isInAndroidSdk = false)
public class NativeDecoderStandIn {
    private static final Map<Long, int[]> decoders = new HashMap<Long, int[]>();
    private static long next;
    /** Pictures decoded since the JVM started. */
    public static volatile int pictures;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long open(int codec, int width, int height) {
        decoders.put(++next, new int[] {codec, width, height});
        return next;
    }

    @Implementation
    protected static synchronized boolean decode(long handle, byte[] data, int length, int[] argb) {
        int[] decoder = decoders.get(handle);
        int at = length > 3 && data[2] == 0 ? 3 : 2;
        boolean start = length > at && data[0] == 0 && data[1] == 0
                && (decoder[0] == 264 ? data[at] == 1 : (data[2] & 0xFC) == 0x80);
        if (!start)
            return false;
        Arrays.fill(argb, 0, decoder[1] * decoder[2], 0xFF000000);
        pictures++;
        return true;
    }

    @Implementation
    protected static synchronized void close(long handle) {
        decoders.remove(handle);
    }
}
