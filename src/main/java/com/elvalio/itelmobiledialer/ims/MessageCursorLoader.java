package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Loads the newest currentCount pages of the open chat (group or number), marking them read.
 */
final class MessageCursorLoader extends ImsCursorLoader {
    final SendMessageActivity activity;

    MessageCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    final Cursor query() {
        Cursor cursor = ImsManager.getInstance(getContext()).getMessages(SendMessageActivity.contactNumber,
                SendMessageActivity.groupId, activity.currentCount * activity.pageSize);
        activity.cursorPosition = cursor.getCount();
        return cursor;
    }
}
