package com.elvalio.itelmobiledialer.video;

/**
 * End of the video call on the UI thread: releases the Wi-Fi lock, stops the remote video and the
 * camera, and closes the screen.
 */
final class UiUpdateTask implements Runnable {
    final VideoCallFrameActivity activity;

    UiUpdateTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.releaseWifiLock();
        if (activity.frameSource != null) {
            activity.frameSource.stopReceiving();
        }
        if (activity.player != null) {
            activity.player.stopPlaying();
            activity.player.release();
        }
        if (activity.cameraManager != null) {
            activity.cameraManager.stopPreview();
            activity.cameraManager.release();
        }
        activity.finish();
    }
}
