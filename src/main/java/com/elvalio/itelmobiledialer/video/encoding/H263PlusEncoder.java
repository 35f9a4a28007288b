package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

/** H.263+ (H263-1998) encoder of the local video (codec type 2631998); the encoding itself is a later issue. */
public class H263PlusEncoder extends Encoder {
    public H263PlusEncoder(int width, int height, Context context) {
        super(width, height);
    }
}
