package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Loads square thumbnails of image and video files into ImageViews through an ImageWorker, which
 * runs them in the background and keeps them in its ImageCache.
 */
public final class ThumbnailLoader {
    private final ImageWorker worker;

    public ThumbnailLoader(Context context, final int size) {
        worker = new ImageWorker(context) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return thumbnail((String) data, size);
            }
        };
    }

    public void setPlaceholder(Bitmap bitmap) {
        worker.setPlaceholderBitmap(bitmap);
    }

    public void addCache(FragmentManager fragmentManager, ImageCacheParams params) {
        worker.initImageCache(fragmentManager, params);
    }

    /** The cache is already opened by addCache. */
    public void initCache() {
    }

    public void setExitEarly(boolean exitEarly) {
        worker.setExitTasksEarly(exitEarly);
    }

    /** While paused, loads wait until the list is at rest again. */
    public void setPaused(boolean paused) {
        worker.setPauseWork(paused);
    }

    public void flushCache() {
        worker.flushCache();
    }

    public void closeCache() {
        worker.closeCache();
    }

    public void loadImage(String path, ImageView view) {
        worker.loadImage(path, view, false);
    }

    private static Bitmap thumbnail(String path, int size) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }
}
