/*
 * Supplies the history cursor for ImsHistoryFragment: query runs on the loader's background
 * thread, reads the owner's current searchKey and page count, and writes the number of rows
 * returned into owner.totalCount.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Loads the last message of every conversation matching searchKey, loadCount pages of pageSize.
 */
final class HistoryLoaderFactory extends ImsCursorLoader {
    final ImsHistoryFragment owner;

    HistoryLoaderFactory(ImsHistoryFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    final Cursor query() {
        // The row limit grows with the page count, e.g. loadCount 2 and pageSize 20 ask for at
        // most 40 rows; false is passed where HistoryLoader passes true.
        Cursor cursor = ImsManager.getInstance(getContext()).getHistory(owner.searchKey, owner.loadCount * owner.pageSize, false);
        owner.totalCount = cursor.getCount();
        return cursor;
    }
}
