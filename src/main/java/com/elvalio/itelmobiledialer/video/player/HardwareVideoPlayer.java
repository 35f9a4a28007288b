/*
 * The decoder is created on the first frame that arrives once a surface is set, using the width
 * and height held by VideoPlayer. Each decodeFrame call queues one frame and renders all output
 * that is ready. The methods are synchronized, so release cannot run in the middle of a decode.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.nio.ByteBuffer;

/**
 * Player over the device's MediaCodec decoder (codec 264 or 263), rendering to the surface. If the
 * decoder cannot be had or fails, the screen is asked to switch to the software decoder.
 */
public class HardwareVideoPlayer extends VideoPlayer {
    private MediaCodec decoder;

    public HardwareVideoPlayer(int codec, VideoCallFrameActivity activity) {
        super(codec, activity);
    }

    @Override
    public synchronized void decodeFrame(byte[] frame, long timeUs) {
        // Frames that arrive before a surface exists are dropped.
        if (surface == null)
            return;
        try {
            if (decoder == null) {
                // Any codec other than 264 is decoded as H.263.
                String mime = codec == 264 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_H263;
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(MediaFormat.createVideoFormat(mime, width, height), surface.holder.getSurface(), null, 0);
                decoder.start();
            }
            // This waits up to 10 ms for an input buffer. If none is free, the frame is dropped,
            // but the ready output is still drained.
            int in = decoder.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(in);
                buffer.clear();
                buffer.put(frame);
                decoder.queueInputBuffer(in, 0, frame.length, timeUs, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Negative codes, such as a format or buffer change, are skipped, and the loop ends
            // when the decoder reports that it has nothing ready.
            for (int out; (out = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER;)
                if (out >= 0)
                    decoder.releaseOutputBuffer(out, true);
        } catch (Exception e) {
            e.printStackTrace();
            // The failed decoder is released before the screen is asked to switch to the software
            // player.
            release();
            VideoCallFrameActivity.sendOpenDecoderBroadcast(activity);
        }
    }

    @Override
    public synchronized void stopPlaying() {
        // This only stops the decoder; release() frees it.
        if (decoder != null)
            decoder.stop();
    }

    @Override
    public synchronized void release() {
        super.release();
        if (decoder != null)
            decoder.release();
        decoder = null;
    }
}
