package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Finds the phone number of a contact picked from the contacts app.
 */
public final class ContactNumberResolver {
    private static final ContactNumberResolver instance = new ContactNumberResolver();

    public static ContactNumberResolver getInstance() {
        return instance;
    }

    /** The contact's first phone number, or null when it has none. */
    public String getPhoneNumber(Context context, Uri contactUri) {
        String number = null;
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactUri.getLastPathSegment()}, null);
        if (c != null) {
            if (c.moveToFirst())
                number = c.getString(0);
            c.close();
        }
        return number;
    }
}
