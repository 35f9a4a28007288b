package com.elvalio.itelmobiledialer.video.utility;

/**
 * Converts camera frames to the encoder's colour format and rotation; the conversion is part of the
 * codec pipeline (a later issue), so for now it keeps the frame size.
 */
public final class ColorFormatAndRotationHandler {
    static int frameHeight, frameWidth;

    public static void setFrameSize(int height, int width) {
        frameHeight = height;
        frameWidth = width;
    }
}
