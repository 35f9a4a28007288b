/*
 * Wraps ContentResolver queries against ContactsContract. Single-value lookups go through first,
 * which reads column 0 of the first row and closes the cursor. Lookups by phone number go through
 * byNumber and the PhoneLookup filter URI. A photo lookup by number takes two queries, number to
 * contact id and then id to a photo stream, and decode turns that stream into a Bitmap.
 * getPhoneNumbers and setFavourite query and update the provider directly.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Look-ups in the device contacts (ContactsContract): name, photo and photo Uri by phone number
 * or contact id, a contact's phone numbers and its starred (favourite) flag. Unknown contacts
 * give null.
 */
public final class ContactUtils {

    /** One phone number of a contact with its type label (Mobile, Home, ...). */
    public static final class PhoneNumber {
        public final String number;
        /**
         * Comes from Phone.getTypeLabel: a localized name for a standard type, or the stored LABEL
         * for a custom type.
         */
        public final CharSequence label;

        PhoneNumber(String number, CharSequence label) {
            this.number = number;
            this.label = label;
        }
    }

    private ContactUtils() {
    }

    // First row's value of column, or null when the query gives no row.
    private static String first(Context context, Uri uri, String column, String selection, String[] args) {
        Cursor c = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        // query can return null, for example when the provider is unavailable, and that becomes a
        // null result.
        if (c == null)
            return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Runs on the row path, the no-row path and when getString throws, so the cursor is
            // closed on every exit.
            c.close();
        }
    }

    private static String byNumber(Context context, String number, String column) {
        // A null or empty number returns null without running a query.
        if (number == null || number.length() == 0)
            return null;
        // Uri.encode escapes characters such as '+', '#' and spaces, so the whole number stays one
        // path segment of the filter URI.
        return first(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column, null, null);
    }

    private static Bitmap decode(InputStream in) {
        // The photo stream is null when the contact has no photo, and the result is then null.
        if (in == null)
            return null;
        try {
            // decodeStream returns null for data it cannot decode; the stream is closed either
            // way, and an error on close is ignored.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getContactName(Context context, String number) {
        return byNumber(context, number, PhoneLookup.DISPLAY_NAME);
    }

    /** Id of the contact that has this number, or null. */
    public static Long getContactId(Context context, String number) {
        String id = byNumber(context, number, PhoneLookup._ID);
        // The _ID comes back as text and is parsed, for example "42" to 42L.
        return id == null ? null : Long.valueOf(id);
    }

    public static Bitmap getContactPhoto(Context context, String number) {
        Long id = getContactId(context, number);
        // An unknown number stops after the first query with null.
        return id == null ? null : getContactPhoto(context, id);
    }

    /** The large display photo when there is one, else the thumbnail. */
    public static Bitmap getContactPhoto(Context context, Long contactId) {
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), true));
    }

    /** The thumbnail only, for systems before API 15. */
    public static Bitmap getContactPhotoLegacy(Context context, Long contactId) {
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
    }

    public static Uri getContactPhotoUri(Context context, Long contactId) {
        // PHOTO_URI is null for a contact without a photo, and no row comes back for an unknown
        // id; both give null.
        String uri = first(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.PHOTO_URI, null, null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static Uri getContactPhotoUri(Context context, String number) {
        // Same as above, but reaches the contact row through the PhoneLookup filter instead of the
        // id.
        String uri = byNumber(context, number, PhoneLookup.PHOTO_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    /** Photo of the device owner's profile contact. */
    public static Uri getOwnerPhotoUri(Context context) {
        String uri = first(context, ContactsContract.Profile.CONTENT_URI, Contacts.PHOTO_URI, null, null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static ArrayList<PhoneNumber> getPhoneNumbers(Context context, String contactId) {
        // The result is never null; a null cursor or a contact without numbers gives an empty
        // list.
        ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        // No sort order is given, so the numbers come back in whatever order the provider returns.
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER, Phone.TYPE, Phone.LABEL}, Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (c == null)
            return numbers;
        while (c.moveToNext()) {
            numbers.add(new PhoneNumber(c.getString(0),
                    Phone.getTypeLabel(context.getResources(), c.getInt(1), c.getString(2))));
        }
        c.close();
        return numbers;
    }

    public static boolean isFavourite(Context context, String contactId) {
        // STARRED is stored as 0 or 1 and read here as text. An unknown id gives null, so the
        // result is false.
        return "1".equals(first(context, Contacts.CONTENT_URI, Contacts.STARRED, Contacts._ID + " = ?", new String[]{contactId}));
    }

    public static void setFavourite(Context context, String contactId, boolean favourite) {
        ContentValues values = new ContentValues();
        // Written as 1 or 0 so that the "1" check in isFavourite matches.
        values.put(Contacts.STARRED, favourite ? 1 : 0);
        // An id that matches no contact updates no rows, and nothing reports it.
        context.getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?", new String[]{contactId});
    }
}
