/*
 * Ties outgoing video to the lifecycle of the camera preview surface. On creation it opens a
 * camera if none is open, preferring the front one, sets the preview size, builds an encoder
 * through the activity and hands it and the surface to the camera handler. On destruction it stops
 * the preview, then stops and releases the encoder. A setup failure finishes the activity; a
 * teardown failure sends the kill broadcast instead.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraHandler;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback
{
    final VideoCallFrameActivity activity;

    EncodingSurfaceCallback(VideoCallFrameActivity videoCallFrameActivity)
    {
        activity = videoCallFrameActivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,int width, int height)
    {
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
        // Puts the preview surface above the window, so the full-screen remote video surface
        // cannot cover it.
        VideoCallFrameActivity.cameraPreview.setZOrderOnTop(true);

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        Log.i("encodingCallback",  "surfaceCreated");
        // An open camera is reused, so a recreated surface only rebuilds the encoder and restarts
        // the preview.
        if (activity.cameraManager == null || !CameraHandler.isCameraOpen()) {
            activity.cameraManager = new CameraHandler(activity.getApplicationContext());
            // With no front camera the back one is used and the switch button is hidden, since
            // there is nothing to switch to.
            if (!CameraHandler.hasCamera(CameraInfo.CAMERA_FACING_FRONT)) {
                VideoCallFrameActivity.cameraFacing = CameraInfo.CAMERA_FACING_BACK;
                ImageView switchButton = (ImageView) activity.findViewById(R.id.cameraSwitchButton);
                switchButton.setVisibility(View.GONE);
            } else {
                VideoCallFrameActivity.cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
            }
            if (!activity.cameraManager.openCamera(VideoCallFrameActivity.cameraFacing, VideoCallFrameActivity.orientation)) {
                Log.e("Camera", "Failed to open camera");
                activity.finish();
                return;
            }

            if (!activity.cameraManager.setPreviewSize(activity.videoWidth, activity.videoHeight)) {
                Log.e("Camera", "Failed to access camera");
                activity.finish();
                return;
            }
        }

        // createEncoder returns null when codecType is neither 264 nor 2631998, or when building
        // the encoder throws.
        activity.encoder = activity.createEncoder();
        if (activity.encoder == null) {
            Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
            Toast.makeText(activity.getApplicationContext(), "Video not available! Encoder is null.",
                    Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
        try {
            // Encoder, display and preview are set in this order; an exception from any of them
            // finishes the activity.
            activity.cameraManager.setEncoder(activity.encoder);
            activity.cameraManager.setPreviewDisplay(holder);
            activity.cameraManager.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.w("VideoCallFrameActivity",  "encodingCallback surfaceDestroyed");
        try {
            // Each step is null-checked because surfaceCreated can return before an encoder
            // exists.
            if (activity.cameraManager != null)
                activity.cameraManager.stopPreview();
            if (activity.encoder != null) {
                activity.encoder.stop();
                activity.encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoCallFrameActivity.sendKillBroadcast(activity, "");
        }
    }

}
