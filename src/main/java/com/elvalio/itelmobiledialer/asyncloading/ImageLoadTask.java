/*
 * Ties a background load to one ImageView through a weak reference and its AsyncDrawable
 * placeholder. It writes to the view only while that placeholder still names this task, so a
 * recycled view never gets another row's bitmap. Pausing and cancelling meet on the worker's
 * pauseWorkLock.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one bitmap for an ImageView: waits while the worker is paused, tries the disk cache,
 * else the worker's processBitmap, caches the result and shows it if the view still wants it.
 */
final class ImageLoadTask extends AsyncTask<Object, Void, BitmapDrawable> {
    final ImageWorker worker;
    /**
     * Weak, so a view dropped while the load runs can still be collected.
     */
    private final WeakReference<ImageView> viewReference;
    /**
     * Volatile because doInBackground sets it on the worker thread while other threads may read
     * it.
     */
    volatile Object data;

    ImageLoadTask(ImageWorker worker, ImageView imageView) {
        this.worker = worker;
        viewReference = new WeakReference<ImageView>(imageView);
    }

    void cancelTask() {
        cancel(true);
    }

    // The view, as long as this task is still the one attached to it.
    private ImageView attachedView() {
        ImageView view = viewReference.get();
        Drawable d = view == null ? null : view.getDrawable();
        // If the view has since been bound to another load, its AsyncDrawable names that newer
        // task, and this returns null.
        return d instanceof AsyncDrawable && ((AsyncDrawable) d).getImageLoadTask() == this ? view : null;
    }

    private boolean wanted() {
        return !isCancelled() && !worker.exitTasksEarly && attachedView() != null;
    }

    @Override
    protected BitmapDrawable doInBackground(Object... params) {
        data = params[0];
        String key = String.valueOf(data);
        synchronized (worker.pauseWorkLock) {
            // The loop rechecks after each wake-up, since notifyAll wakes every waiting task
            // whether or not work has resumed.
            while (worker.pauseWork && !isCancelled()) {
                try {
                    // cancel(true) interrupts this wait, which ends the load with no result.
                    worker.pauseWorkLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        Bitmap bitmap = null;
        // wanted() is checked before each costly step, so a cancelled or replaced load skips disk
        // reads and processBitmap.
        if (worker.imageCache != null && wanted()) {
            bitmap = worker.imageCache.getBitmapFromDiskCache(key);
        }
        if (bitmap == null && wanted()) {
            bitmap = worker.processBitmap(data);
        }
        if (bitmap == null) {
            return null;
        }
        // The result is cached even if the view no longer wants it, so a later request for the
        // same key can reuse it.
        BitmapDrawable drawable = new BitmapDrawable(worker.resources, bitmap);
        if (worker.imageCache != null) {
            worker.imageCache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable value) {
        ImageView view = attachedView();
        // Rechecked on the UI thread, because the view may have been rebound while the bitmap was
        // loading.
        if (value != null && view != null && !worker.exitTasksEarly) {
            worker.setImageDrawable(view, value);
        }
    }

    @Override
    protected void onCancelled(BitmapDrawable value) {
        // Wakes every task blocked on the lock; each re-tests pauseWork and waits again if work is
        // still paused.
        synchronized (worker.pauseWorkLock) {
            worker.pauseWorkLock.notifyAll();
        }
    }
}
