package com.elvalio.itelmobiledialer.video.player;

/**
 * The native (ffmpeg) video decoder, library "ffmpegdecoder": open for a codec (264 or 263) and
 * picture size, decode one coded frame into ARGB pixels (false when no picture came out), close.
 */
final class NativeDecoder {
    static {
        System.loadLibrary("ffmpegdecoder");
    }

    static native long open(int codec, int width, int height);

    static native boolean decode(long handle, byte[] data, int length, int[] argb);

    static native void close(long handle);
}
