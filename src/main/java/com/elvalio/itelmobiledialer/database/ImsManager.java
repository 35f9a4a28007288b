/*
 * Keeps one SQLiteOpenHelper per process on the application context, with six tables created at
 * version 1. Reads that lists show go through watched, which registers the cursor on CHANGES, and
 * message, group and call-log changes end in changed, which notifies that URI so the loaders
 * holding those cursors reload. Helpers turn comma-separated lists into IN clauses with one
 * placeholder per item, and two single-value queries give 0 or null when no row matches. Numbers
 * are added with insert-or-ignore before presence and picture updates, so those updates find a
 * row.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.elvalio.itelmobiledialer.data.ImsMessage;
import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own SQLite store: one-to-one and group messages, groups, known numbers with presence
 * and picture hashes, the call log and money-transfer records. Group rows carry their group id;
 * one-to-one rows are read back with a NULL groupid. messagetype: 0 out, 1 in, 2 group log.
 */
public final class ImsManager extends SQLiteOpenHelper {
    /**
     * Used only as a notification key: watched cursors listen on it and changed notifies it.
     */
    public static final Uri CHANGES = Uri.parse("content://com.elvalio.itelmobiledialer.ims/messages");
    private static ImsManager instance;
    private final Context context;

    private ImsManager(Context context) {
        super(context, "ims.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot build two helpers; the stored context is the
     * application's, whatever context the caller passes.
     */
    public static synchronized ImsManager getInstance(Context context) {
        if (instance == null)
            instance = new ImsManager(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column list shared by both message tables; the closing parenthesis is added per table so
        // groupmessages can append groupid.
        String msg = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, messagetype INTEGER, "
                + "date INTEGER, deliverystatus INTEGER, callerid TEXT, isread INTEGER DEFAULT 0";
        db.execSQL("CREATE TABLE messages " + msg + ")");
        db.execSQL("CREATE TABLE groupmessages " + msg + ", groupid TEXT)");
        db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, groupname TEXT, members TEXT, ackstatus INTEGER, "
                + "type INTEGER DEFAULT 1, admin INTEGER DEFAULT 1)");
        // The UNIQUE number lets addNumber use insert-or-ignore as insert-if-absent; presencestate
        // defaults to 4, offline.
        db.execSQL("CREATE TABLE numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, "
                + "presencestate INTEGER DEFAULT 4, presencenote TEXT DEFAULT '', picturehash TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration TEXT, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER, number TEXT, "
                + "amount TEXT, status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Tells the loaders watching message and group cursors to load again. */
    private void changed() {
        context.getContentResolver().notifyChange(CHANGES, null);
    }

    private Cursor watched(Cursor c) {
        c.setNotificationUri(context.getContentResolver(), CHANGES);
        return c;
    }

    private static String[] csv(String list) {
        // An empty string gives no items instead of one empty one; "a,b" gives ["a", "b"], and
        // items are not trimmed, so "a, b" keeps " b".
        return list.length() == 0 ? new String[0] : list.split(",");
    }

    private static String in(String column, String[] args) {
        // One '?' per argument with commas between, e.g. three arguments fill five characters as
        // "?,?,?" and give "number IN (?,?,?)".
        char[] marks = new char[Math.max(0, args.length * 2 - 1)];
        Arrays.fill(marks, ',');
        for (int i = 0; i < marks.length; i += 2)
            marks[i] = '?';
        return column + " IN (" + new String(marks) + ")";
    }

    private int intQuery(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // 0 when no row matches; getPresenceState and the group flag getters rely on this.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private String stringQuery(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // null when no row matches, as getGroupMembers and getProfilePicHash expect.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Keeps the digits of a number, e.g. "+1 (555) 010" gives "1555010"; null stays null. */
    public String normalizeNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    // ----- messages

    public void insertMessage(ImsMessage m) {
        ContentValues v = messageValues(m);
        getWritableDatabase().insert("messages", null, v);
        // Each peer of a one-to-one message also enters the numbers table.
        addNumber(m.user);
        changed();
    }

    public void insertGroupMessage(ImsMessage m) {
        ContentValues v = messageValues(m);
        v.put("groupid", m.groupId);
        getWritableDatabase().insert("groupmessages", null, v);
        changed();
    }

    private static ContentValues messageValues(ImsMessage m) {
        ContentValues v = new ContentValues();
        v.put("number", m.user);
        v.put("messagecontent", m.content);
        v.put("messagetype", m.direction);
        v.put("date", m.timestamp);
        v.put("deliverystatus", m.ackStatus);
        v.put("callerid", m.callId);
        v.put("isread", m.isRead);
        return v;
    }

    /** Stores the acknowledgement of the message with call id msgId sent to number. */
    public void updateMessageStatus(String number, int ack, String msgId) {
        ContentValues v = new ContentValues();
        v.put("deliverystatus", ack);
        getWritableDatabase().update("messages", v, "callerid = ? AND number = ?", new String[]{msgId, number});
        // Group rows are matched by call id alone, in whichever group they are.
        getWritableDatabase().update("groupmessages", v, "callerid = ?", new String[]{msgId});
        changed();
    }

    /** Outgoing messages to number that failed (status 404). */
    public Cursor getFailedMessages(String number) {
        // Not watched, and ordered oldest first.
        return getReadableDatabase().rawQuery("SELECT date, messagecontent, callerid FROM messages "
                + "WHERE number = ? AND messagetype = 0 AND deliverystatus = 404 ORDER BY date", new String[]{number});
    }

    /** Last message of each conversation, newest first; groupsOnly leaves out one-to-one chats. */
    public Cursor getHistory(String filter, int limit, boolean groupsOnly) {
        // A null filter becomes "%%", which matches any non-null value.
        String like = "%" + (filter == null ? "" : filter) + "%";
        // Newest row of each group by highest _id, kept when its text or its group's name matches.
        String group = "SELECT _id, number, messagecontent, messagetype, date, deliverystatus, groupid FROM groupmessages "
                + "WHERE _id IN (SELECT MAX(_id) FROM groupmessages GROUP BY groupid) AND (messagecontent LIKE ? "
                + "OR groupid IN (SELECT groupid FROM groups WHERE groupname LIKE ?))";
        if (groupsOnly)
            return watched(getReadableDatabase().rawQuery(group + " ORDER BY date DESC LIMIT " + limit, new String[]{like, like}));
        // One-to-one rows also match by the contact name they show.
        List<String> named = new ArrayList<String>();
        Cursor numbers = getReadableDatabase().rawQuery("SELECT DISTINCT number FROM messages", null);
        // Contact names are looked up only when a filter is given; with null the loop never runs.
        while (filter != null && numbers.moveToNext()) {
            String name = ContactUtils.getContactName(context, numbers.getString(0));
            if (name != null && name.toLowerCase().contains(filter.toLowerCase()))
                named.add(numbers.getString(0));
        }
        numbers.close();
        // Argument order follows the placeholders: number and content LIKE, the matched numbers of
        // the IN clause, then the group query's two LIKE.
        List<String> args = new ArrayList<String>(Arrays.asList(like, like));
        args.addAll(named);
        args.addAll(Arrays.asList(like, like));
        // NULL AS groupid gives the one-to-one rows the group query's columns and marks them as
        // one-to-one; ORDER BY and LIMIT apply to the whole union.
        return watched(getReadableDatabase().rawQuery("SELECT _id, number, messagecontent, messagetype, date, deliverystatus, "
                + "NULL AS groupid FROM messages WHERE _id IN (SELECT MAX(_id) FROM messages GROUP BY number) "
                + "AND (number LIKE ? OR messagecontent LIKE ? OR " + in("number", named.toArray(new String[0]))
                + ") UNION ALL " + group + " ORDER BY date DESC LIMIT " + limit, args.toArray(new String[0])));
    }

    /** The newest limit messages of a chat in time order, marking them read. */
    public Cursor getMessages(String number, String groupId, int limit) {
        ContentValues v = new ContentValues();
        v.put("isread", 1);
        // A null groupId selects the one-to-one table keyed by number.
        String table = groupId == null ? "messages" : "groupmessages";
        String where = groupId == null ? "number = ?" : "groupid = ?";
        String[] args = {String.valueOf(groupId == null ? number : groupId)};
        // Notifies only when rows were marked read, so a loader reloading on that notice calls
        // this again, finds nothing unread and stops.
        if (getWritableDatabase().update(table, v, where + " AND isread = 0", args) > 0)
            changed();
        // The inner query takes the newest rows by _id and the outer one restores ascending order,
        // e.g. limit 2 over ids 1 to 5 gives 4 then 5.
        return watched(getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM " + table + " WHERE " + where
                + " ORDER BY _id DESC LIMIT " + limit + ") ORDER BY _id", args));
    }

    public int getUnreadCount(String number) {
        return intQuery("SELECT COUNT(*) FROM messages WHERE number = ? AND isread = 0", number);
    }

    public int getGroupUnreadCount(String groupId) {
        return intQuery("SELECT COUNT(*) FROM groupmessages WHERE groupid = ? AND isread = 0", groupId);
    }

    public void deleteMessage(String number, long msgId) {
        // The row is deleted only when both the number and the id match.
        getWritableDatabase().delete("messages", "number = ? AND _id = ?", new String[]{number, String.valueOf(msgId)});
        changed();
    }

    public void deleteGroupMessage(String groupId, long msgId) {
        getWritableDatabase().delete("groupmessages", "groupid = ? AND _id = ?", new String[]{groupId, String.valueOf(msgId)});
        changed();
    }

    /** Deletes the conversations with the numbers in a comma-separated list. */
    public void deleteMessages(String numbers) {
        String[] args = csv(numbers);
        getWritableDatabase().delete("messages", in("number", args), args);
        changed();
    }

    /** Deletes the group conversations in a comma-separated list of group ids. */
    public void deleteGroupMessages(String groupIds) {
        String[] args = csv(groupIds);
        getWritableDatabase().delete("groupmessages", in("groupid", args), args);
        changed();
    }

    public void deleteAllMessages() {
        getWritableDatabase().delete("messages", null, null);
        changed();
    }

    public void deleteAllGroupMessages() {
        getWritableDatabase().delete("groupmessages", null, null);
        changed();
    }

    // ----- groups

    public boolean groupExists(String groupId) {
        return intQuery("SELECT COUNT(*) FROM groups WHERE groupid = ?", groupId) > 0;
    }

    /** The row is keyed by callId, the group's id; groupMembers is the ";"-separated member list. */
    public void createGroup(String callId, String groupMembers, String groupId, int ackStatus) {
        ContentValues v = new ContentValues();
        v.put("groupid", callId);
        v.put("members", groupMembers);
        v.put("ackstatus", ackStatus);
        // CONFLICT_REPLACE swaps out any row with the same groupid, so the name goes back to null
        // and type and admin to their default 1.
        getWritableDatabase().insertWithOnConflict("groups", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        changed();
    }

    public void updateGroup(String groupId, String groupName, String members, int type, int admin) {
        ContentValues v = new ContentValues();
        v.put("groupname", groupName);
        v.put("members", members);
        v.put("type", type);
        v.put("admin", admin);
        // Updates the row if present, else inserts it with the group id.
        if (getWritableDatabase().update("groups", v, "groupid = ?", new String[]{groupId}) == 0) {
            v.put("groupid", groupId);
            getWritableDatabase().insert("groups", null, v);
        }
        changed();
    }

    /** Adds an event line (messagetype 2) to the group's history, naming the group if unnamed. */
    public void addGroupLog(String groupName, String groupId, String text) {
        ContentValues v = new ContentValues();
        v.put("groupname", groupName);
        // Only fills a missing or empty name; an existing name is kept.
        getWritableDatabase().update("groups", v, "groupid = ? AND (groupname IS NULL OR groupname = '')", new String[]{groupId});
        ImsMessage m = new ImsMessage();
        // Log rows carry an empty peer, count as read so unread totals skip them, and are stored
        // as acknowledged (200).
        m.user = "";
        m.groupId = groupId;
        m.content = text;
        m.direction = 2;
        m.isRead = 1;
        m.ackStatus = 200;
        m.timestamp = System.currentTimeMillis();
        insertGroupMessage(m);
    }

    public String getGroupName(String groupId) {
        return stringQuery("SELECT groupname FROM groups WHERE groupid = ?", groupId);
    }

    public String[] getGroupMembers(String groupId) {
        String members = stringQuery("SELECT members FROM groups WHERE groupid = ?", groupId);
        // Members are separated by ";", unlike the comma lists used for deletion; an unknown group
        // gives an empty array.
        return members == null || members.length() == 0 ? new String[0] : members.split(";");
    }

    public int getManageMembersFlag(String groupId) {
        // An unknown group gives 0 from intQuery.
        return intQuery("SELECT admin FROM groups WHERE groupid = ?", groupId);
    }

    public int getSendMessagesFlag(String groupId) {
        return intQuery("SELECT type FROM groups WHERE groupid = ?", groupId);
    }

    // ----- numbers, presence, pictures

    public void addNumber(String number) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        // An existing row for the number is left unchanged, keeping its name, presence and picture
        // hash.
        getWritableDatabase().insertWithOnConflict("numbers", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Known numbers (number, name, presencestate, presencenote) matching the filter. */
    public Cursor getNumbers(String filter) {
        String like = "%" + (filter == null ? "" : filter) + "%";
        return getReadableDatabase().rawQuery("SELECT * FROM numbers WHERE number LIKE ? OR name LIKE ? ORDER BY name, number",
                new String[]{like, like});
    }

    /** 1 when the number is online, else 0. */
    public int getPresence(String number) {
        return getPresenceState(number) == 1 ? 1 : 0;
    }

    /** 1 online, 2 busy, 3 away, 4 offline. */
    public int getPresenceState(String number) {
        int state = intQuery("SELECT presencestate FROM numbers WHERE number = ?", number == null ? "" : number);
        // The 0 that intQuery gives for an unknown number maps to 4, offline; a null number is
        // looked up as "".
        return state == 0 ? 4 : state;
    }

    public void setPresence(String number, int state, String note) {
        // Ensures the row exists, since the update alone would change nothing for a new number.
        addNumber(number);
        ContentValues v = new ContentValues();
        v.put("presencestate", state);
        v.put("presencenote", note);
        getWritableDatabase().update("numbers", v, "number = ?", new String[]{number});
    }

    public void setProfilePicHash(String number, String hash) {
        addNumber(number);
        ContentValues v = new ContentValues();
        v.put("picturehash", hash);
        getWritableDatabase().update("numbers", v, "number = ?", new String[]{number});
    }

    public String getProfilePicHash(String number) {
        String hash = stringQuery("SELECT picturehash FROM numbers WHERE number = ?", number);
        // An unknown number gives "" instead of null.
        return hash == null ? "" : hash;
    }

    /** Forgets the presence and picture data learnt from the server. */
    public void clearCache() {
        ContentValues v = new ContentValues();
        v.put("presencestate", 4);
        v.put("presencenote", "");
        v.put("picturehash", "");
        getWritableDatabase().update("numbers", v, null, null);
    }

    // ----- call log

    /** Tells the call-log lists to load again. */
    public void updateCallLog() {
        changed();
    }

    /** All call-log rows, newest first. */
    public Cursor getCallLogs(int limit) {
        // limit is joined into the SQL as a number, so it takes no placeholder.
        return watched(getReadableDatabase().rawQuery("SELECT * FROM calllogs ORDER BY date DESC LIMIT " + limit, null));
    }

    /** VoIP call-log rows (types 0 to 2), newest first. */
    public Cursor getVoipCallLogs(int limit) {
        return watched(getReadableDatabase().rawQuery("SELECT * FROM calllogs WHERE type < 3 ORDER BY date DESC LIMIT " + limit, null));
    }

    /** Call-through rows (type 3), newest first. */
    public Cursor getCallThroughLogs(int limit) {
        return watched(getReadableDatabase().rawQuery("SELECT * FROM calllogs WHERE type = 3 ORDER BY date DESC LIMIT " + limit, null));
    }

    public void deleteCallLogs(String ids) {
        // ids are the _id values of calllogs rows, comma-separated.
        String[] args = csv(ids);
        getWritableDatabase().delete("calllogs", in("_id", args), args);
        changed();
    }

    public void deleteAllCallLogs() {
        getWritableDatabase().delete("calllogs", null, null);
        changed();
    }

    /** Deletes the VoIP rows (types 0 to 2) that the VoIP list shows. */
    public void deleteAllListedCallLogs() {
        getWritableDatabase().delete("calllogs", "type < 3", null);
        changed();
    }

    // ----- money transfers

    public String[] loadTransactionNumbers() {
        Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT number FROM transactions ORDER BY date DESC", null);
        // The array is sized from the cursor's row count and filled in the query's date order.
        String[] numbers = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++)
            numbers[i] = c.getString(0);
        c.close();
        return numbers;
    }

    public void saveTransaction(TransactionRecord r) {
        ContentValues v = new ContentValues();
        v.put("transactionid", r.transactionId);
        v.put("number", r.number);
        v.put("amount", r.amount);
        v.put("status", r.status);
        v.put("date", r.date);
        getWritableDatabase().insert("transactions", null, v);
    }

    public void updateTransactionStatus(int transactionId, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        // Every row with that transaction id takes the new status.
        getWritableDatabase().update("transactions", v, "transactionid = ?", new String[]{String.valueOf(transactionId)});
    }
}
