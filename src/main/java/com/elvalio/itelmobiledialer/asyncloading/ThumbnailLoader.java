package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads square thumbnails of image and video files in the background into ImageViews, with a
 * memory cache and a disk cache of JPEG thumbnails.
 */
public final class ThumbnailLoader {
    private final int size;
    private Bitmap placeholder;
    private ImageCacheParams params;
    private LruCache<String, Bitmap> memoryCache;
    private volatile boolean exitEarly;
    private boolean paused;

    public ThumbnailLoader(Context context, int size) {
        this.size = size;
    }

    public void setPlaceholder(Bitmap bitmap) {
        placeholder = bitmap;
    }

    public void addCache(FragmentManager fragmentManager, ImageCacheParams params) {
        this.params = params;
    }

    public void initCache() {
        memoryCache = new LruCache<String, Bitmap>(params.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        params.diskCacheDir.mkdirs();
    }

    public void setExitEarly(boolean exitEarly) {
        this.exitEarly = exitEarly;
    }

    /** While paused, thumbnails already cached are shown and others wait for the next bind. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Disk entries are written as each thumbnail is made, so nothing is left to flush. */
    public void flushCache() {
    }

    public void closeCache() {
        memoryCache.evictAll();
    }

    public void loadImage(final String path, final ImageView view) {
        Bitmap cached = memoryCache.get(path);
        view.setTag(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageBitmap(placeholder);
        if (paused || exitEarly)
            return;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... v) {
                return exitEarly ? null : thumbnail(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && path.equals(view.getTag()))
                    view.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap thumbnail(String path) {
        File disk = new File(params.diskCacheDir, Integer.toHexString(path.hashCode()) + ".jpg");
        Bitmap bitmap = disk.exists() ? BitmapFactory.decodeFile(disk.getPath()) : null;
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);
                o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / size);
                o.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, o);
            }
            if (bitmap == null)
                return null;
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
            try {
                FileOutputStream out = new FileOutputStream(disk);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.close();
            } catch (IOException e) {
                disk.delete();
            }
        }
        memoryCache.put(path, bitmap);
        return bitmap;
    }
}
