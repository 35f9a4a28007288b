/*
 * Drives the call log screen through RootActivity, with rows written straight into the app's
 * database. The first test checks day headers, call types, contact names and photos, paging,
 * tapping to dial, and three ways to delete. The second test has the switch announce call-through
 * with an access number. It checks that Call dials that number over the carrier and that a carrier
 * log entry appears in a third tab. It then checks that, with VoIP chosen, Call sends an INVITE
 * instead, which the other phone answers busy.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Phone;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.DeviceContacts;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private static void insert(String number, int type, long date, long duration) {
        // Writes a row directly into calllogs, with the duration as text. The first test's
        // assertions show type 0 as outgoing and type 2 as missed.
        ImsManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO calllogs (number, type, date, duration) VALUES (?, ?, ?, ?)", new Object[] {number, type, date, "" + duration});
    }

    private static View tab(RootActivity root, int button) {
        // Clicking a tab button swaps the child activity, so the current one's decor view is read
        // only after the click.
        root.findViewById(button).performClick();
        return root.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
    }

    private static CallLogItemHolder row(ListView list, int position) {
        // Builds the row view fresh with no convert view and reads its holder tag. The idle then
        // lets the lookups posted by binding finish before anything is asserted.
        CallLogItemHolder holder = (CallLogItemHolder) list.getAdapter().getView(position, null, list).getTag();
        shadowOf(Looper.getMainLooper()).idle(); // name and photo lookups
        return holder;
    }

    @Test
    public void callLogShowsDaysTypesNamesPagesDialsAndDeletes() throws Exception {
        Switching.start("1001", "secret", "op"); // VOIP without call-through
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 4 x 4 PNG serves as the contact photo, so the first row's image differs from the
        // no-image drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        DeviceContacts.install().add("Alice", "1002", null, photo.toByteArray());
        long now = System.currentTimeMillis();
        // Rows: 1002 now for 65 s (01:05), 1003 yesterday missed with 0 s, and 50 rows for 2000
        // three days back, 1 ms apart. That makes 52 rows in all.
        insert("1002", 0, now, 65);
        insert("1003", 2, now - 86400000, 0);
        for (int i = 0; i < 50; i++)
            insert("2000", 1, now - 3 * 86400000L - i, 1);
        RootActivity root = Host.launch(RootActivity.class);
        Switching.service();
        Switching.waitFor(() -> SIPProvider.registered);
        View log = tab(root, R.id.tab_calllog);
        assertEquals(View.VISIBLE, log.findViewById(R.id.call_history).getVisibility());
        // With VOIP alone the tab bar stays hidden and a single history list shows.
        assertEquals(View.GONE, log.findViewById(R.id.calllog_tabs).getVisibility());
        Switching.waitFor(() -> log.findViewById(R.id.list_call_logs) != null);
        ListView list = (ListView) log.findViewById(R.id.list_call_logs);
        // The first page holds 50 of the 52 stored rows.
        Switching.waitFor(() -> list.getCount() == 50);

        CallLogItemHolder first = row(list, 0), second = row(list, 1), third = row(list, 2), fourth = row(list, 3);
        assertEquals(root.getString(R.string.today), first.headerText.getText().toString());
        assertEquals("Alice", first.nameText.getText().toString());
        assertEquals(android.R.drawable.sym_call_outgoing, shadowOf(first.typeIcon.getBackground()).getCreatedFromResId());
        assertEquals("01:05", first.durationText.getText().toString());
        assertNotEquals(R.drawable.pic_phonebook_no_image, shadowOf(first.imageView.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pic_phonebook_no_image, shadowOf(second.imageView.getDrawable()).getCreatedFromResId());
        assertEquals(root.getString(R.string.yesterday), second.headerText.getText().toString());
        assertEquals(android.R.drawable.sym_call_missed, shadowOf(second.typeIcon.getBackground()).getCreatedFromResId());
        // The third row opens the three-days-ago group and shows a header. The fourth shares that
        // day, so its header is gone.
        assertEquals(View.VISIBLE, third.headerLayout.getVisibility());
        assertEquals(View.GONE, fourth.headerLayout.getVisibility());

        // binding the last row of the page loads the next one
        row(list, 49);
        Switching.waitFor(() -> list.getCount() == 52);

        // tapping a row hands its number to the dial pad
        list.getAdapter().getView(0, null, list).findViewById(R.id.log_item).performClick();
        // Tapping switches to the dial pad tab, so the current activity is read again.
        assertEquals("1002", ((TextView) root.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.number_field)).getText().toString());

        // edit mode deletes the checked row, the context menu the pressed one, select-all every row
        tab(root, R.id.tab_calllog).findViewById(R.id.delete_call_log).performClick();
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.item_select)).setChecked(true);
        // Deletes the checked row 1, the 1003 call, leaving 51 rows. Row 1 is then a 2000 call.
        log.findViewById(R.id.take_action).performClick();
        Switching.waitFor(() -> list.getCount() == 51);
        CallLogItemHolder next = row(list, 1);
        assertEquals("2000", next.nameText.getText().toString());
        // The holder's id is the row id. The menu info is built with no view, position 1 and that
        // id.
        long pressed = next.id;
        ((CallLogActivity) root.getLocalActivityManager().getCurrentActivity()).allFragment.onContextItemSelected(
                new RoboMenuItem(R.id.delete_item) {
                    public ContextMenu.ContextMenuInfo getMenuInfo() {
                        return new AdapterView.AdapterContextMenuInfo(null, 1, pressed);
                    }
                });
        // Context-menu delete leaves 50 rows. Select-all then deletes every remaining row.
        Switching.waitFor(() -> list.getCount() == 50);
        log.findViewById(R.id.delete_call_log).performClick();
        log.findViewById(R.id.edit_option_select_all).performClick();
        log.findViewById(R.id.take_action).performClick();
        Switching.waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void callThroughDialsTheAccessNumberOverTheCarrierAndLogsTheCall() throws Exception {
        // The switch announces call-through with this access number. The Phone registers 1002 so
        // that the later INVITE has a callee.
        SwitchServer server = Switching.start("1001", "secret", "op");
        server.callThrough = true;
        server.accessNumber = "5550100";
        Phone phone = new Phone(server, "1002");
        // the carrier's call log: the call lasted 42 s
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
            // Every query returns one row with the current time and 42 s, in the projection's
            // order, whatever the selection.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {System.currentTimeMillis(), 42L});
                return cursor;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        RootActivity root = Host.launch(RootActivity.class);
        // Reports a connected Wi-Fi network, which the Wi-Fi settings chosen below refer to.
        shadowOf(root.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Chooses call-through on Wi-Fi in Settings, then goes back to the dial pad before the
        // service starts.
        Host.settings(root).findViewById(R.id.wifi_on_call_through).performClick();
        root.findViewById(R.id.tab_dialpad).performClick();
        Switching.service();
        // Waits for both registration and call-through being on in the config.
        Switching.waitFor(() -> SIPProvider.registered && SIPProvider.getConfig().CALLTHROUGH);
        View pad = root.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        ((TextView) pad.findViewById(R.id.number_field)).setText("1002");
        ((ITelMobileDialerGUI) root.getLocalActivityManager().getCurrentActivity()).onCall(new View(root));
        Intent[] call = new Intent[1];
        Switching.waitFor(() -> {
            // Advances the main looper clock 100 ms per try so that delayed posts run. Started
            // activities other than ACTION_CALL are skipped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && Intent.ACTION_CALL.equals(intent.getAction()))
                call[0] = intent;
            return call[0] != null;
        });
        // The dial string is the access number, a comma pause, then the dialled number. The number
        // field is cleared afterwards.
        assertEquals("tel:5550100,1002", call[0].getDataString());
        assertEquals("", ((TextView) pad.findViewById(R.id.number_field)).getText().toString());

        // Tells observers of the carrier call log that it changed, so the history tab can pick up
        // the row.
        root.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        // VOIP and CALLTHROUGH: three tabs, the third lists the carrier call
        View log = tab(root, R.id.tab_calllog);
        assertEquals(View.VISIBLE, log.findViewById(R.id.calllog_tabs).getVisibility());
        log.findViewById(R.id.access_number_tab).performClick();
        CallHistoryFragment history = ((CallLogActivity) root.getLocalActivityManager().getCurrentActivity()).historyFragment;
        Switching.waitFor(() -> history.listView != null && history.listView.getCount() == 1);
        ListView list = history.listView;
        CallLogRowHolder holder = (CallLogRowHolder) list.getAdapter().getView(0, null, list).getTag();
        // The 42 s from the carrier log shows as 00:42.
        assertEquals("00:42", holder.durationText.getText().toString());

        // the carrier call is over; with VoIP on Wi-Fi, Call sends an INVITE
        shadowOf(root.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Switches Wi-Fi to VoIP in Settings before dialling 1002 again.
        Host.settings(root).findViewById(R.id.wifi_on_voip).performClick();
        root.findViewById(R.id.tab_dialpad).performClick();
        ((TextView) pad.findViewById(R.id.number_field)).setText("1002");
        ((ITelMobileDialerGUI) root.getLocalActivityManager().getCurrentActivity()).onCall(new View(root));
        // Runs what onCall posted so the INVITE goes out before the phone waits for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the app's INVITE with 486 Busy Here and no body. The app must then return to
        // READY.
        phone.send(phone.reply(phone.receive("INVITE"), "486 Busy Here", ""));
        Switching.waitFor(() -> SIPProvider.callState == CallState.READY);
    }
}
