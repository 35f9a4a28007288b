/*
 * The native decoder and its pixel buffers are created on the first frame that arrives with a
 * surface set, sized from VideoPlayer's width and height. Each decoded picture is copied into a
 * Bitmap and drawn onto the surface's canvas. The methods that touch the handle are synchronized,
 * so closing cannot overlap a decode.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Player over the native (ffmpeg) decoder, used when the hardware one fails: each decoded picture
 * is drawn scaled onto the surface. Without the native library the video screen closes.
 */
public class SoftwareVideoPlayer extends VideoPlayer {
    private long decoder;
    private int[] pixels;
    private Bitmap picture;

    public SoftwareVideoPlayer(int codec, VideoCallFrameActivity activity) {
        super(codec, activity);
    }

    @Override
    public synchronized void decodeFrame(byte[] frame, long timeUs) {
        if (surface == null)
            return;
        try {
            // A handle of 0 means the decoder is not open. For example, a 640x480 stream gets
            // 307200 ints of ARGB pixels.
            if (decoder == 0) {
                decoder = NativeDecoder.open(codec, width, height);
                pixels = new int[width * height];
                picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        } catch (LinkageError e) {
            release();
            VideoCallFrameActivity.sendKillBroadcast(activity, e.toString());
            return;
        }
        // When the decoder returns false, it has no picture yet, so nothing is drawn.
        if (!NativeDecoder.decode(decoder, frame, frame.length, pixels))
            return;
        picture.setPixels(pixels, 0, width, 0, 0, width, height);
        Canvas canvas = surface.holder.lockCanvas();
        if (canvas != null) {
            // A null source rectangle with the surface frame as the destination scales the whole
            // picture to fill the surface.
            canvas.drawBitmap(picture, null, surface.holder.getSurfaceFrame(), null);
            surface.holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * There is nothing to stop here; the native decoder is closed only in release().
     */
    @Override
    public void stopPlaying() {
    }

    @Override
    public synchronized void release() {
        super.release();
        if (decoder != 0)
            NativeDecoder.close(decoder);
        decoder = 0;
    }
}
