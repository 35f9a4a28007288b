package com.elvalio.itelmobiledialer.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.elvalio.itelmobiledialer.data.OutgoingCallRecord;
import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Watches the phone's call log while a call-through call is pending. When the carrier call shows
 * up there (it is written once the call ends), its duration is logged in the app's call log under
 * the number the user dialed, with the pending call's type (3, call-through).
 */
public final class CallLogObserver extends ContentObserver {
    private final Context context;
    private final OutgoingCallRecord pendingCall;

    public CallLogObserver(Handler handler, Context context, OutgoingCallRecord pendingCall) {
        super(handler);
        this.context = context;
        this.pendingCall = pendingCall;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (pendingCall.number == null)
            return;
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.DATE, CallLog.Calls.DURATION},
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.DATE + " >= ?",
                new String[] {String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(pendingCall.startTime)},
                CallLog.Calls.DATE + " DESC");
        if (cursor == null)
            return;
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("number", pendingCall.number);
            values.put("duration", String.valueOf(cursor.getLong(1)));
            values.put("type", pendingCall.type);
            values.put("date", cursor.getLong(0));
            ImsManager.getInstance(context).getWritableDatabase().insert("calllogs", null, values);
            ImsManager.getInstance(context).updateCallLog();
            pendingCall.number = null;
        }
        cursor.close();
    }
}
