/*
 * Base for the IMS cursor loaders: subclasses supply query, and this class runs it off the main
 * thread, keeps the last delivered cursor and closes cursors it replaces or that arrive after a
 * cancel. A content observer on ImsManager.CHANGES marks the content changed, so a start after a
 * change reloads.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Loads a cursor from ImsManager in the background and loads again when the store changes, also
 * when it changes while a load runs.
 */
abstract class ImsCursorLoader extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    ImsCursorLoader(Context context) {
        super(context);
        getContext().getContentResolver().registerContentObserver(ImsManager.CHANGES, false, observer);
    }

    abstract Cursor query();

    @Override
    public final Cursor loadInBackground() {
        Cursor result = query();
        // getCount fills the cursor window here on the background thread rather than later on the
        // main thread.
        result.getCount();
        return result;
    }

    @Override
    public final void deliverResult(Cursor result) {
        Cursor old = cursor;
        cursor = result;
        if (isStarted())
            super.deliverResult(result);
        // The previous cursor is closed only after the new one is delivered, so the adapter never
        // holds a closed cursor; the same cursor delivered again stays open.
        if (old != null && old != result && !old.isClosed())
            old.close();
    }

    @Override
    public final void onCanceled(Cursor result) {
        if (result != null && !result.isClosed())
            result.close();
    }

    @Override
    protected final void onStartLoading() {
        if (cursor != null)
            deliverResult(cursor);
        // A cached cursor is shown at once, and a fresh load runs only if none exists or a change
        // arrived meanwhile.
        if (takeContentChanged() || cursor == null)
            forceLoad();
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }
}
