package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

/** H.264 encoder of the local video (codec type 264); the encoding itself is a later issue. */
public class H264Encoder extends Encoder {
    public H264Encoder(int width, int height, Context context) {
        super(width, height);
    }
}
