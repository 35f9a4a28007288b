package com.elvalio.itelmobiledialer.video.player;

import android.view.SurfaceHolder;

/** The surface the remote video is drawn on. */
public class RenderingSurface {
    public final SurfaceHolder holder;

    public RenderingSurface(SurfaceHolder holder) {
        this.holder = holder;
    }
}
