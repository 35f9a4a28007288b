/*
 * Serves an in-memory SQLite contacts store through the content-provider interface, so the app's
 * contact queries run against rows the tests add. install registers the provider under the
 * contacts authority, which runs onCreate to build the tables and the phone_lookup view; add then
 * fills contacts and data rows. query and update both pass the URI through target, which picks the
 * table and a leading condition and ANDs in any caller selection. insert and getType return null
 * and delete returns 0.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's contacts provider for tests: contacts (name, star, photo) with phone numbers and
 * e-mails in SQLite, answering the URIs the app uses (contacts[/id[/photo]|/filter/x],
 * data/phones, data/emails, phone_lookup/number).
 */
public final class DeviceContacts extends ContentProvider {
    /**
     * Set in onCreate, so add, query and update need install to have run first.
     */
    private SQLiteDatabase db;

    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one number, an optional e-mail and photo; returns its id. */
    public long add(String name, String number, String email, byte[] photo) {
        ContentValues c = new ContentValues();
        c.put("display_name", name);
        // A contact added without a number gets 0 here and no phones row below.
        c.put("has_phone_number", number == null ? 0 : 1);
        // The photo bytes sit in the contact row itself and are null when no photo is given.
        c.put("data15", photo);
        long id = db.insert("contacts", null, c);
        // Each non-null value of number and email becomes one data row tagged with its kind, so a
        // contact has zero to two data rows; both kinds get data2 = 2.
        for (String[] d : new String[][]{{"phones", number}, {"emails", email}}) {
            if (d[1] != null) {
                ContentValues v = new ContentValues();
                v.put("contact_id", id);
                v.put("kind", d[0]);
                v.put("data1", d[1]);
                v.put("data2", 2);
                db.insert("data", null, v);
            }
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this provider object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER,"
                + " starred INTEGER DEFAULT 0, photo_id INTEGER, photo_uri TEXT, data15 BLOB)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, kind TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
        // One row per phones data row: a contact without a number is absent, and the number is
        // matched as stored, so "+1 555-0101" is found only by that exact text.
        db.execSQL("CREATE VIEW phone_lookup AS SELECT c.*, d.data1 AS number FROM contacts c JOIN data d"
                + " ON d.contact_id = c._id AND d.kind = 'phones'");
        return true;
    }

    // The table and the condition a URI names, joined with the caller's selection: {table, where, args...}.
    private Object[] target(Uri uri, String selection, String[] selectionArgs) {
        List<String> p = uri.getPathSegments();
        // Examples: data/phones gives kind = 'phones'; contacts/filter/An gives display_name LIKE
        // 'An%'; contacts/5 and contacts/5/photo both give _id = '5', because the photo segment is
        // not "filter"; bare contacts gives the always-true "1" with no argument.
        String[] t = p.get(0).equals("data") ? new String[]{"data", "kind = ?", p.get(1)}
                : p.get(0).equals("phone_lookup") ? new String[]{"phone_lookup", "number = ?", p.get(1)}
                : p.size() > 2 && p.get(1).equals("filter") ? new String[]{"contacts", "display_name LIKE ?", p.get(2) + "%"}
                : p.size() > 1 ? new String[]{"contacts", "_id = ?", p.get(1)} : new String[]{"contacts", "1", null};
        List<String> args = new ArrayList<String>();
        if (t[2] != null)
            args.add(t[2]);
        if (selectionArgs != null)
            args.addAll(Arrays.asList(selectionArgs));
        // Arguments follow the placeholders, the URI's value first and then the caller's:
        // contacts/5 with selection "starred = ?" and {"1"} gives "_id = ? AND (starred = ?)" with
        // {"5", "1"}.
        return new Object[]{t[0], t[1] + (selection == null ? "" : " AND (" + selection + ")"), args.toArray(new String[0])};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] t = target(uri, selection, selectionArgs);
        // Any COLLATE LOCALIZED in the order is removed before it reaches SQLite, and the rest of
        // the sort clause is kept as given.
        return db.query((String) t[0], projection, (String) t[1], (String[]) t[2], null, null,
                sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", ""));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] t = target(uri, selection, selectionArgs);
        // Returns the number of rows SQLite changed, for example when a contact row is starred
        // through contacts/id.
        return db.update((String) t[0], values, (String) t[1], (String[]) t[2]);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
