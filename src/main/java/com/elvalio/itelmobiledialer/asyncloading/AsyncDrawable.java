package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/** Placeholder shown in an ImageView while its ImageLoadTask runs; it ties the task to the view. */
final class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<ImageLoadTask> taskReference;

    AsyncDrawable(Resources res, Bitmap placeholder, ImageLoadTask task) {
        super(res, placeholder);
        taskReference = new WeakReference<ImageLoadTask>(task);
    }

    ImageLoadTask getImageLoadTask() {
        return taskReference.get();
    }
}
