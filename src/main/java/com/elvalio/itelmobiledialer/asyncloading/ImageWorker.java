/*
 * Loads bitmaps into ImageViews, reusing a memory cache and doing the slow work off the main
 * thread. loadImage looks the data up in the cache under String.valueOf(data); on a miss it starts
 * an ImageLoadTask on the thread pool and puts an AsyncDrawable holding the placeholder and that
 * task into the view. A later call for the same view finds the task through that drawable and
 * either keeps it or cancels it. Subclasses produce the bitmap in processBitmap, and
 * setImageDrawable shows a result, optionally fading it in. Cache upkeep runs in the background
 * through CacheControlTask, selected by an integer code.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView. It handles things like using a cache, running the work in a background
 * thread and setting a placeholder image.
 */
public abstract class ImageWorker {
  /**
   * Fade length in milliseconds, passed to startTransition: 200 by default and 400 after
   * useLongFadeIn.
   */
  protected int fadeInDuration = 200;
  protected boolean pauseWork = false;
  
  ImageCache imageCache;
  private ImageCacheParams cacheParams;
  Bitmap placeholderBitmap;
  Drawable alternateDrawable;
  boolean useAlternateDrawable = false;
  boolean fadeIn = true;
  boolean exitTasksEarly = false;
  protected Resources resources;
  /**
   * Monitor for pauseWork; setPauseWork(false) calls notifyAll on it so any thread waiting on this
   * lock wakes up.
   */
  final Object pauseWorkLock = new Object();

  protected ImageWorker(Context context) {
    resources = context.getResources();
  }

  public final void loadImage(Object data, ImageView imageView, boolean refresh) {
    // A refresh removes the entry under the same key the lookup below uses, so that lookup misses
    // and a new load starts.
    if (refresh && imageCache != null) {
      imageCache.removeBitmap(String.valueOf(data));
    }
    // Null data does nothing, and the view keeps whatever drawable it already had.
    if (data != null) {
      BitmapDrawable value = null;

      if (imageCache != null) {
        value = imageCache.getBitmapFromMemCache(String.valueOf(data));
      }

      if (value != null) {
        imageView.setImageDrawable(value);
      } else {
        // Reuse check: if the view's running task is for equal data, no new task is started; a
        // task for other or null data is cancelled. For example, a view still loading "a" that is
        // asked for "b" cancels the "a" task and starts a "b" task.
        boolean cancelPotentialWork = true;
        final ImageLoadTask previousTask = getImageLoadTask(imageView);
        if (previousTask != null) {
          final Object bitmapData = previousTask.data;
          if (bitmapData == null || !bitmapData.equals(data)) {
            previousTask.cancelTask();
          } else {
            cancelPotentialWork = false;
          }
        }
        if (cancelPotentialWork) {
          final ImageLoadTask task = new ImageLoadTask(this, imageView);
          // The AsyncDrawable links the view to its task so getImageLoadTask can find it later,
          // and shows the placeholder meanwhile; it is set before execute so the link exists
          // before the task runs.
          final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholderBitmap, task);
          imageView.setImageDrawable(asyncDrawable);
          // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of one after another
          // on AsyncTask's default serial executor.
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
      }
    }
  }

  public final void enableAlternateDrawable() {
    this.useAlternateDrawable = true;
  }

  public final void loadAlternateDrawable() {
    this.alternateDrawable = resources.getDrawable(R.drawable.phonebook_contact_image_back);
  }

  public final void setPlaceholderBitmap(Bitmap bitmap) {
    placeholderBitmap = bitmap;
  }
  
  /**
   * The cache comes from ImageCache.getInstance with the fragment manager, and background code 1
   * is then queued; flushing uses code 2 and clearing uses code 3.
   */
  public final void initImageCache(FragmentManager fragmentManager,
      ImageCacheParams cacheParams) {
    this.cacheParams = cacheParams;
    imageCache = ImageCache.getInstance(fragmentManager, this.cacheParams);
    new CacheControlTask(this).execute(1);
  }

  public final void enableFadeIn() {
    this.fadeIn = true;
  }

  public final void useLongFadeIn() {
    fadeInDuration = 400;
  }

  /**
   * Also clears the pause, so no work is left waiting on pauseWorkLock after the exit flag
   * changes.
   */
  public final void setExitTasksEarly(boolean exitTasksEarly) {
    this.exitTasksEarly = exitTasksEarly;
    setPauseWork(false);
  }

  protected final ImageCache getImageCache() {
    return imageCache;
  }

  protected abstract Bitmap processBitmap(Object data);

  /**
   * Returns a task only when the view's current drawable is an AsyncDrawable; a null view or any
   * other drawable gives null.
   */
  private static ImageLoadTask getImageLoadTask(ImageView imageView) {
    if (imageView != null) {
      final Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        return asyncDrawable.getImageLoadTask();
      }
    }
    return null;
  }

  /**
   * Shows the drawable in the view; with fade-in enabled it fades in over the alternate
   * drawable or the placeholder bitmap.
   */
  void setImageDrawable(ImageView imageView, Drawable drawable) {
    // With fade-in, the image fades over a transparent first layer while the view's background
    // shows the alternate drawable or the placeholder bitmap beneath it.
    if (fadeIn) {
      final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
          new ColorDrawable(Color.TRANSPARENT), drawable});
      Log.d("ImageWorker", " use alternate ? " + useAlternateDrawable + " alternate null ? "
          + alternateDrawable);
      // The alternate is used only after both enableAlternateDrawable and loadAlternateDrawable
      // have run; otherwise the placeholder bitmap is wrapped as the background.
      if (useAlternateDrawable && alternateDrawable != null) {
        Log.d("ImageWorker", "alternate used as background");
        imageView.setBackgroundDrawable(alternateDrawable);
      } else {
        Log.d("ImageWorker", "placeholder used as background");
        imageView.setBackgroundDrawable(new BitmapDrawable(resources, placeholderBitmap));
      }
      imageView.setImageDrawable(transitionDrawable);
      transitionDrawable.startTransition(fadeInDuration);
    } else {
      imageView.setImageDrawable(drawable);
    }
  }

  public final void setPauseWork(boolean pauseWork) {
    synchronized (pauseWorkLock) {
      this.pauseWork = pauseWork;
      if (!this.pauseWork) {
        pauseWorkLock.notifyAll();
      }
    }
  }

  protected final void flushCache() {
    if (imageCache != null) {
      imageCache.flush();
    }
  }

  protected final void closeCache() {
    if (imageCache != null) {
      imageCache.close();
    }
  }

  protected final void clearCache() {
    if (imageCache != null) {
      imageCache.clearCache();
    }
  }

  /**
   * The field is nulled after destroy, so loadImage and the other cache helpers then skip the
   * cache entirely.
   */
  protected final void destroyCache() {
    if (imageCache != null) {
      imageCache.destroy();
      imageCache = null;
    }
  }

  public final void flushCacheInBackground() {
    new CacheControlTask(this).execute(2);
  }

  public final void clearCacheInBackground() {
    new CacheControlTask(this).execute(3);
  }
}
