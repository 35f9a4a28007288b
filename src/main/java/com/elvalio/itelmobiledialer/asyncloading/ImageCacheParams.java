package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/** Where an ImageCache keeps its bitmaps on disk and how much memory (KB) it may use. */
public final class ImageCacheParams {
    final File diskCacheDir;
    public int memoryCacheSize = 5 * 1024;

    public ImageCacheParams(Context context, String dirName) {
        diskCacheDir = new File(context.getCacheDir(), dirName);
    }
}
