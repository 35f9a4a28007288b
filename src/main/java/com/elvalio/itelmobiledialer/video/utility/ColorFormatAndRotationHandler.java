package com.elvalio.itelmobiledialer.video.utility;

/**
 * Turns camera frames (NV21, frameWidth x frameHeight) upright by rotation and into the encoder's
 * YUV420 semi-planar (NV12) layout.
 */
public final class ColorFormatAndRotationHandler {
    static int frameHeight, frameWidth;
    /** Clockwise degrees that make the camera image upright; CameraHandler sets it. */
    public static int rotation;

    public static void setFrameSize(int height, int width) {
        frameHeight = height;
        frameWidth = width;
    }

    public static byte[] convert(byte[] nv21) {
        int w = frameWidth, h = frameHeight, size = w * h;
        int ow = rotation % 180 == 0 ? w : h;
        byte[] out = new byte[size * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[index(x, y, w, h, ow)] = nv21[y * w + x];
        for (int y = 0; y < h / 2; y++)
            for (int x = 0; x < w / 2; x++) {
                int o = size + 2 * index(x, y, w / 2, h / 2, ow / 2), i = size + y * w + 2 * x;
                out[o] = nv21[i + 1];
                out[o + 1] = nv21[i];
            }
        return out;
    }

    // where pixel (x,y) of a w x h picture lands after the turn, in rows of ow
    private static int index(int x, int y, int w, int h, int ow) {
        switch (rotation) {
        case 90:
            return x * ow + h - 1 - y;
        case 180:
            return (h - 1 - y) * ow + w - 1 - x;
        case 270:
            return (w - 1 - x) * ow + y;
        default:
            return y * ow + x;
        }
    }
}
