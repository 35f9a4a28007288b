package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Memory cache (LRU, sized in KB) and disk cache (one PNG file per key) of the bitmaps an
 * ImageWorker loads. The instance lives in a retained fragment, so it survives a configuration
 * change of the screen.
 */
public final class ImageCache {
    private static final String TAG = "ImageCache";
    private final ImageCacheParams params;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private volatile boolean diskOpen = false;

    /** Retained, view-less fragment that keeps the cache across activity re-creation. */
    public static final class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, BitmapDrawable>(params.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap b = value.getBitmap();
                return Math.max(1, b.getRowBytes() * b.getHeight() / 1024);
            }
        };
    }

    static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment holder = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new RetainFragment();
            fragmentManager.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
        }
        if (holder.cache == null) {
            holder.cache = new ImageCache(params);
        }
        return holder.cache;
    }

    private File file(String key) {
        return new File(params.diskCacheDir, Integer.toHexString(key.hashCode()) + ".png");
    }

    /** Opens the disk cache; runs in the background. */
    void initDiskCache() {
        params.diskCacheDir.mkdirs();
        diskOpen = true;
    }

    void addBitmapToCache(String key, BitmapDrawable value) {
        memoryCache.put(key, value);
        File f = file(key);
        if (diskOpen && !f.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(f);
                value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                f.delete();
            }
        }
    }

    BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    Bitmap getBitmapFromDiskCache(String key) {
        File f = file(key);
        return diskOpen && f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    void removeBitmap(String key) {
        memoryCache.remove(key);
        file(key).delete();
    }

    /** Disk entries are written as they are added, so nothing is left to flush. */
    void flush() {
    }

    void close() {
        diskOpen = false;
    }

    void clearCache() {
        memoryCache.evictAll();
        File[] files = params.diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    void destroy() {
        clearCache();
        close();
    }
}
