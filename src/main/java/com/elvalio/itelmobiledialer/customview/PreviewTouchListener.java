/*
 * Tracks a touch in raw screen coordinates, moves the preview with the finger once it has passed
 * the touch slop while keeping it inside root, and on a release without a drag asks the activity
 * to toggle the preview size.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Lets the user drag the local camera preview anywhere inside the video screen; a tap without a
 * drag switches the preview between its medium and small size.
 */
public class PreviewTouchListener implements View.OnTouchListener {
    final VideoCallFrameActivity activity;
    final SurfaceView preview;
    final RelativeLayout root;
    private final int touchSlop;
    private float offsetX, offsetY, downX, downY;
    private boolean dragged;

    public PreviewTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview,
            RelativeLayout root) {
        this.activity = activity;
        this.preview = preview;
        this.root = root;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = e.getRawX();
            downY = e.getRawY();
            // The offset from the finger to the preview's corner keeps the grabbed point under the
            // finger; raw coordinates are used because they do not shift as the preview moves.
            offsetX = preview.getX() - downX;
            offsetY = preview.getY() - downY;
            dragged = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            dragged |= Math.hypot(e.getRawX() - downX, e.getRawY() - downY) > touchSlop;
            if (dragged) {
                // Clamped to 0 through root size minus preview size, e.g. x stays within 0 to 780
                // for a 300 px preview in a 1080 px root.
                preview.setX(Math.max(0, Math.min(root.getWidth() - preview.getWidth(), e.getRawX() + offsetX)));
                preview.setY(Math.max(0, Math.min(root.getHeight() - preview.getHeight(), e.getRawY() + offsetY)));
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragged) {
                // Any other value, null included, leads to the medium size.
                if ("MEDIUM".equals(activity.previewSize)) {
                    activity.setSmallPreview();
                } else {
                    activity.setMediumPreview();
                }
            }
            return true;
        }
        return false;
    }
}
