/*
 * Runs one of three ImageWorker cache operations off the UI thread, chosen by the Integer in
 * params[0]; any other number does nothing.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.AsyncTask;

/** Runs an ImageWorker cache operation in the background: 1 open disk cache, 2 flush, 3 clear. */
final class CacheControlTask extends AsyncTask<Object, Void, Void> {
    final ImageWorker worker;

    CacheControlTask(ImageWorker worker) {
        this.worker = worker;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // The cast unboxes params[0], so a null or non-Integer argument throws here instead of
        // reaching the default case.
        switch ((Integer) params[0]) {
            case 1:
                worker.imageCache.initDiskCache();
                break;
            case 2:
                worker.flushCache();
                break;
            case 3:
                worker.clearCache();
                break;
            default:
                break;
        }
        return null;
    }
}
