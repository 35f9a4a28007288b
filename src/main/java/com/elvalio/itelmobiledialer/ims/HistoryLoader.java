package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Loads the last message of every group chat matching query, loadCount pages of pageSize.
 */
final class HistoryLoader extends ImsCursorLoader {
    final ImsHistoryFragment2 owner;

    HistoryLoader(ImsHistoryFragment2 owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    final Cursor query() {
        Cursor cursor = ImsManager.getInstance(getContext()).getHistory(owner.query, owner.loadCount * owner.pageSize, true);
        owner.totalCount = cursor.getCount();
        return cursor;
    }
}
