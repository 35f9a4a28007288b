/*
 * Opens one camera chosen by facing, turns its preview to suit the display, shows it on a
 * SurfaceHolder and passes every preview frame to the current Encoder. The camera and the index it
 * was opened at are static, so every instance works on the same camera, and setDisplayRotation
 * reads that index back. A call runs openCamera, then setPreviewSize, setPreviewDisplay and
 * startPreview, the order switchCamera repeats after closing the old camera. The frame rotation is
 * also written to ColorFormatAndRotationHandler.rotation for the encoding side.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;

/**
 * The video call's camera (android.hardware.Camera), chosen by facing, with its preview on the
 * call screen's surface. The camera is static, so a recreated surface finds it still open. Its
 * preview frames go to the encoder.
 */
public class CameraHandler {
    /**
     * Null means no camera is open; setPreviewDisplay, startPreview, updateRotation and
     * setDisplayRotation use it without a null check, so they need an open camera.
     */
    private static Camera camera;
    /**
     * Index of the camera last opened, read by setDisplayRotation to get that camera's facing and
     * sensor orientation.
     */
    private static int openIndex;
    final Context context;
    Encoder encoder;
    SurfaceHolder holder;

    public CameraHandler(Context context) {
        this.context = context;
    }

    public static boolean isCameraOpen() {
        return camera != null;
    }

    public static boolean hasCamera(int facing) {
        return cameraIndex(facing) >= 0;
    }

    /**
     * Returns the first index whose facing matches, or -1 when none does, e.g. a front camera
     * asked for on a device that has only a back one.
     */
    private static int cameraIndex(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the first camera with the given facing; orientation is a Configuration orientation. */
    public boolean openCamera(int facing, int orientation) {
        int index = cameraIndex(facing);
        if (index < 0) {
            return false;
        }
        try {
            camera = Camera.open(index);
            openIndex = index;
        } catch (RuntimeException e) {
            // Camera.open throws when the camera is in use or cannot be reached; that case reports
            // false and leaves openIndex unchanged.
            return false;
        }
        // Landscape maps to 90 degrees; any other orientation, portrait or undefined, maps to 0.
        setDisplayRotation(orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
        return true;
    }

    // Turns the preview so it stands upright on a display rotated by the given degrees
    private void setDisplayRotation(int degrees) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(openIndex, info);
        // The front camera's angle is reversed because its preview is mirrored. E.g. a front
        // sensor at 270 with the display at 90 gives (360 - 0) % 360 = 0; a back sensor at 90 with
        // the display at 0 gives 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        // The encoder gets the unmirrored angle: a front sensor at 270 with the display at 0 gives
        // 270 here, while the preview above was turned by 90.
        ColorFormatAndRotationHandler.rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
    }

    public boolean setPreviewSize(int width, int height) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void setEncoder(Encoder encoder) {
        this.encoder = encoder;
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        // Kept so switchCamera can attach the newly opened camera to the same surface.
        this.holder = holder;
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The encoder field is read on each frame, so setEncoder may come after the
                // preview starts; frames arriving while it is null are dropped.
                if (encoder != null)
                    encoder.encode(data);
            }
        });
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Closes the camera at the end of the call. */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** rotation is the display's Surface.ROTATION_* value. */
    public void updateRotation(int rotation, int width, int height) {
        // The preview is stopped while orientation and size change; rotation * 90 turns
        // Surface.ROTATION_270 (3) into 270 degrees.
        camera.stopPreview();
        setDisplayRotation(rotation * 90);
        setPreviewSize(width, height);
        camera.startPreview();
    }

    /** Moves the preview to the camera facing the other way. */
    public void switchCamera(int width, int height, int orientation) {
        int other = VideoCallFrameActivity.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // With no camera facing the other way, the current camera keeps running.
        if (!hasCamera(other)) {
            return;
        }
        // The old camera is released first because the static field holds only one. cameraFacing
        // changes before the open, so if opening or sizing fails it already names the new facing
        // and no preview runs.
        release();
        VideoCallFrameActivity.cameraFacing = other;
        if (openCamera(other, orientation) && setPreviewSize(width, height)) {
            try {
                setPreviewDisplay(holder);
                startPreview();
            } catch (IOException e) {
                VideoCallFrameActivity.sendKillBroadcast(context, e.getMessage());
            }
        }
    }
}
