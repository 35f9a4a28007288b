/*
 * Makes an empty, uniquely named .jpg file in the public Pictures directory, ready for a camera
 * app to fill.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates the file a camera app writes a new picture into.
 */
public final class ImageFileHelper {
    private ImageFileHelper() {
    }

    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // createTempFile adds random digits after the timestamp prefix, so two calls within the
        // same second still get different files.
        return File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", ".jpg", dir);
    }
}
