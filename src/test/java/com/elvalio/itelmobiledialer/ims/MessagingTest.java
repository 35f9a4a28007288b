/*
 * Exercises the messaging screens end to end under Robolectric: chats, history, groups, file
 * messages, presence and the resending of failed messages. register starts a switch server, turns
 * on the app's service and waits until the app is registered with presence on. Phone objects then
 * sign in other users: their answer calls return the app's requests, and send builds requests from
 * them. The helpers read list rows, the message database and people-selection results, and store
 * seeds messages straight into the database. Activities opened through open are recorded in
 * started so tearDown can close them. Conditions that depend on SIP traffic go through waitFor
 * instead of a single assertion.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.Switching.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Phone;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.data.ImsMessage;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.DeviceContacts;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Chat, history, groups, files, presence and resending, with the switch stand-in and Phone users. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open goes here so tearDown can close it. A test that closes a
     * controller itself removes it from this list first.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    /**
     * Timestamps for stored messages start at the current time and rise by one on each store call,
     * which gives a strict order. In the history test "old news" is stored last, so it becomes the
     * newest row.
     */
    private long clock = System.currentTimeMillis();
    /**
     * Set only by register. Tests that call Switching.start directly leave it null and create no
     * Phone.
     */
    private SwitchServer server;

    @After
    public void tearDown() {
        // Each controller is paused, stopped and destroyed in the order it was started.
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
    }

    /** Registers the app as 1001 on the switch; a Phone signs in another user. */
    private void register(boolean fileTransfer) throws Exception {
        // fileTransfer is set on the server before the app's service is started.
        server = Switching.start("1001", "secret", "op");
        server.fileTransfer = fileTransfer;
        Switching.service();
        // Both flags must be up before a test sends anything, because chats and presence checks
        // assume a registered app with presence on.
        waitFor(() -> SIPProvider.registered && SIPProvider.presenceEnabled);
    }

    /** A request from the phone to a user or group, with extra header lines. */
    private static void send(Phone from, String method, String to, String headers, String body) throws Exception {
        // Extra headers are spliced in ahead of the Content-Length header, so every non-empty
        // header string must end with CRLF; an empty string leaves the request as built.
        // System.nanoTime gives each request a different value for that argument.
        from.send(from.request(method, to, "" + System.nanoTime(), body).replace("Content-Length", headers + "Content-Length"));
    }

    private static String body(String message) {
        // The body starts after the first blank line, so indexOf plus the four CRLF characters
        // skips the headers. A message with no blank line gives -1 + 4 = 3, and returns the text
        // from index 3.
        return message.substring(message.indexOf("\r\n\r\n") + 4);
    }

    private SendMessageActivity open(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the chat is on screen by
        // the time it is returned.
        ActivityController<SendMessageActivity> controller = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Opens the chat as DialerService.openMessaging does (dialer intent "startims"). */
    private SendMessageActivity openChat(String number) {
        // The app reacts to the dialer intent with "startims" by starting the chat itself. Idling
        // the main looper delivers the local broadcast, and the Intent the app started is then
        // built into a real activity.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", number));
        ShadowLooper.idleMainLooper();
        return open(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Types into the message field and presses send, the same path a user takes.
     */
    private static void send(SendMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_out)).setText(text);
        chat.findViewById(R.id.button_send).performClick();
    }

    /**
     * Each adapter row is inflated fresh with getView and reduced to "text | info" on its own
     * line. Tests can then match substrings such as "hello 1002 | ", which requires the text field
     * to end with that message.
     */
    private static String rows(SendMessageActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.chat_text)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.chat_info)).getText()).append("\n");
        }
        return text.toString();
    }

    /**
     * A ListView creates child views only during layout, so it is measured and laid out at 480 by
     * 800 before getChildAt. The position counts visible children, which match adapter positions
     * only while the list sits at its top.
     */
    private static View row(AdapterView<?> list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /**
     * Inserts a message directly into the database, with no switch traffic. callId is the text, so
     * each stored message needs distinct text to get its own id.
     */
    private void store(String number, String text, int direction) {
        ImsMessage message = new ImsMessage();
        message.user = number;
        message.groupId = "";
        message.content = text;
        message.callId = text;
        message.direction = direction;
        message.ackStatus = 200;
        // Direction 1 is stored unread; any other direction is stored as read.
        message.isRead = direction == 1 ? 0 : 1;
        message.timestamp = clock++;
        ImsManager.getInstance(app).insertMessage(message);
    }

    /**
     * Opens the messaging tab and then the inner tab button, and idles so the pager gets its
     * adapter. instantiateItem then yields the fragment at that pager position, whose fields the
     * test reads.
     */
    private static Fragment page(RootActivity root, int tab, int position) {
        root.findViewById(R.id.tab_ims).performClick();
        root.getLocalActivityManager().getCurrentActivity().findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // Hidden or gone views read as empty, so concatenated assertions keep a fixed shape. For
        // the newest history row, the empty notification field leaves a trailing space.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    private static String md5(byte[] data) throws Exception {
        // The digest is read as a positive BigInteger and padded to 32 hex digits, so leading zero
        // bytes survive. The result is compared with X-Pic-Hash headers.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static void edit(String text) {
        // The latest dialog's custom view must be an EditText. Its positive button applies the
        // text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ShadowAlertDialog) shadowOf(dialog)).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chatSendsReceivesAndNotifies() throws Exception {
        register(false);
        Phone peer = new Phone(server, "1002");
        SendMessageActivity chat = openChat("1002");
        send(chat, "hello 1002");
        // The peer's request, matched by request line and sender, must carry exactly the typed
        // text as its body.
        assertEquals("hello 1002", body(peer.answer("MESSAGE sip:1002@", "From: <sip:1001@")));
        waitFor(() -> rows(chat).contains("hello 1002 | ") && rows(chat).contains(app.getString(R.string.message_delivered)));
        send(peer, "MESSAGE", "1001", "", "hi 1001");
        waitFor(() -> rows(chat).contains("hi 1001"));
        // The chat is destroyed before the next message arrives. The app must then count one
        // unread message from 1002 and post a notification whose text is that message.
        started.remove(0).pause().stop().destroy();
        send(peer, "MESSAGE", "1001", "", "are you there?");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> ImsManager.getInstance(app).getUnreadCount("1002") == 1 && shadowOf(notifications).getAllNotifications()
                .stream().anyMatch(n -> "are you there?".equals(n.extras.getString("android.text"))));
    }

    @Test
    public void chatOpenedFromAChatLeavesTheFirstItsContact() throws Exception {
        register(false);
        Phone peer = new Phone(server, "1002");
        SendMessageActivity chat = openChat("1002");
        ActivityController<?> first = started.get(0);
        // A device contact for 1003 is handed to the chat as a picker result with request code
        // 100, and the chat starts a second chat from it.
        long contact = DeviceContacts.install().add("Cara", "1003", null, null);
        chat.onActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
        // These calls follow the lifecycle Android runs when a second activity covers the first
        // and is then closed. First paused, second shown, first stopped, second paused, first
        // restarted and resumed, second stopped and destroyed.
        first.pause();
        open(shadowOf(chat).getNextStartedActivity());
        ActivityController<?> second = started.remove(1);
        first.stop();
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        // After the second chat closes, the first must still send to 1002, not to the contact
        // opened from it.
        send(chat, "back to 1002");
        peer.answer("MESSAGE sip:1002@", "back to 1002");
    }

    @Test
    public void chatStaysClosedWithoutInstantMessaging() throws Exception {
        // With instant messaging off on the switch, only registration is awaited. The broadcast
        // must then show a toast and start no activity.
        Switching.start("1001", "secret", "op").im = false;
        Switching.service();
        waitFor(() -> SIPProvider.registered);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "1002"));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.im_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notRegisteredEmoticonsAndMessageOptions() throws Exception {
        // The switch is started but the service is not, so the app never registers and sending
        // shows the not-registered toast.
        Switching.start("1001", "secret", "op");
        // One incoming and one outgoing message give the chat two rows before any traffic.
        store("1002", "first", 1);
        store("1002", "second", 0);
        SendMessageActivity chat = open(new Intent(app, SendMessageActivity.class).putExtra("number", "1002"));
        send(chat, "hey");
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
        EditText input = (EditText) chat.findViewById(R.id.message_out);
        // After idling, the emoticon pad is shown. Grid item 1 appends that emoticon's text to the
        // field, which still holds "hey" after the refused send.
        chat.findViewById(R.id.button_emoticon).performClick();
        ShadowLooper.idleMainLooper();
        AdapterView<?> grid = (AdapterView<?>) chat.findViewById(R.id.emo_pad_grid);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("hey" + ((Emoticon) MessageTextFormatter.emoticons.get(1)).text, input.getText().toString());

        ListView list = (ListView) chat.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Long pressing a bubble opens the options popup for that row's message. Copy puts the
        // message content on the clipboard.
        row(list, 0).findViewById(R.id.chat_bubble).performLongClick();
        chat.optionsPopup.copyButton.performClick();
        assertEquals("first", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // Deleting the second row must remove it both from the adapter count and from the rows
        // text.
        row(list, 1).findViewById(R.id.chat_bubble).performLongClick();
        chat.optionsPopup.deleteButton.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && !rows(chat).contains("second"));
        row(list, 0).findViewById(R.id.chat_bubble).performLongClick();
        chat.optionsPopup.forwardButton.performClick();
        // Forwarding starts a pick intent for a result. The result comes back as RESULT_CANCELED
        // yet carries the extras, and the app must still start a chat to 1003 with the message as
        // compose text. The picked "+1 003" has to become 1003.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_CANCELED, new Intent()
                .putExtra("Return Action", "PickFromMultipleContactsForText").putExtra("NumberPicked", "+1 003"));
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals("1003 first", forward.getStringExtra("number") + " " + forward.getStringExtra("compose"));
    }

    @Test
    public void historyListsSearchesOpensAndDeletes() throws Exception {
        // Only the switch is started, so the history is built solely from the stored rows.
        Switching.start("1001", "secret", "op");
        store("1002", "hello from 1002", 1);
        store("1002", "more from 1002", 1);
        store("1003", "old news", 0);
        // The Dora contact makes the 1003 conversation show a name instead of a number.
        DeviceContacts.install().add("Dora", "1003", null, null);
        RootActivity root = Host.launch(RootActivity.class);
        ImsHistoryFragment history = (ImsHistoryFragment) page(root, R.id.messages, 0);
        ListView list = history.historyList;
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows are one per number, newest first. Dora's row shows the today header and its last
        // text. The 1002 row shows its latest text and 2 in the notification field.
        View newest = row(list, 0), older = row(list, 1);
        assertEquals(app.getString(R.string.today) + " Dora old news ", text(newest, R.id.pcl_header) + " "
                + text(newest, R.id.pcl_name) + " " + text(newest, R.id.pcl_duration) + " " + text(newest, R.id.notification));
        assertEquals("1002 more from 1002 2", text(older, R.id.pcl_name) + " " + text(older, R.id.pcl_duration) + " " + text(older, R.id.notification));
        // Search matches the contact name regardless of case, since "dor" finds Dora. It also
        // matches the number.
        history.searchText.setText("dor");
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.pcl_name).equals("Dora"));
        history.searchText.setText("1002");
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.pcl_name).equals("1002"));
        // Tapping a row's content opens the chat for that number.
        row(list, 0).findViewById(R.id.pcl_content).performClick();
        assertEquals("1002", shadowOf(app).getNextStartedActivity().getStringExtra("number"));
        history.searchText.setText("");
        waitFor(() -> list.getAdapter().getCount() == 2);

        // With the search cleared, row 0 is Dora's again. The ticked conversation is deleted, and
        // take_action sends the root back to the dialpad tab, so page is called again to return to
        // the history.
        history.getActivity().findViewById(R.id.delete_ims_log).performClick();
        row(list, 0).findViewById(R.id.item_select).performClick();
        history.getView().findViewById(R.id.take_action).performClick();
        assertEquals("dialpad", root.getLocalActivityManager().getCurrentId());
        page(root, R.id.messages, 0);
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.pcl_name).equals("1002"));
        // Select all then deletes what is left, and the list must end empty.
        history.getActivity().findViewById(R.id.delete_ims_log).performClick();
        history.selectAllCheckBox.performClick();
        history.getView().findViewById(R.id.take_action).performClick();
        page(root, R.id.messages, 0);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /**
     * Collects the content of type-2 messages for a group in cursor order, up to 100 rows. In the
     * group test these are the notices about creation and membership, not the chat texts.
     */
    private List<String> log(String groupId) {
        List<String> lines = new ArrayList<String>();
        Cursor c = ImsManager.getInstance(app).getMessages(null, groupId, 100);
        while (c.moveToNext())
            if (c.getInt(c.getColumnIndex("messagetype")) == 2)
                lines.add(c.getString(c.getColumnIndex("messagecontent")));
        c.close();
        return lines;
    }

    /** Ticks numbers in the people selection started for a result; returns its result. */
    private Intent pick(Activity from, String name, String... numbers) {
        // The people selection must already have been started for a result by from. It runs here
        // as its own activity and is destroyed here, outside started.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        ActivityController<IMSPeopleSelectionActivity> people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, request).setup();
        ListView list = (ListView) people.get().findViewById(R.id.people_list);
        // A row is clicked when its cursor column 1 equals one of the numbers. Because row()
        // counts visible children, every row must fit on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (Arrays.asList(numbers).contains(((Cursor) list.getAdapter().getItem(i)).getString(1)))
                row(list, i).performClick();
        ((EditText) people.get().findViewById(R.id.group_name)).setText(name);
        people.get().findViewById(R.id.people_selection_done).performClick();
        Intent result = shadowOf(people.get()).getResultIntent();
        // The result goes back to from as RESULT_OK and is also returned, for callers that hand it
        // to a different activity.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
        people.pause().stop().destroy();
        return result;
    }

    @Test
    public void groupCreatedChangedAndMessagesReachEveryMember() throws Exception {
        register(false);
        // Both numbers are added so they can be found in the people selection.
        ImsManager.getInstance(app).addNumber("1002");
        ImsManager.getInstance(app).addNumber("1003");
        Phone b = new Phone(server, "1002"), c = new Phone(server, "1003");
        RootActivity root = Host.launch(RootActivity.class);
        root.findViewById(R.id.tab_ims).performClick();
        IMSFragmentActivity ims = (IMSFragmentActivity) root.getLocalActivityManager().getCurrentActivity();
        ims.findViewById(R.id.create_new_button).performClick();
        // The selection was started from the root, so the result is fetched through pick(root,
        // ...) but handed to the messaging activity by hand with request code 1001.
        ims.onActivityResult(1001, Activity.RESULT_OK, pick(root, "Team", "1002", "1003"));
        SendMessageActivity chat = open(shadowOf(app).getNextStartedActivity());
        // Advances the main looper by 200 ms so work posted with a delay up to then can run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Each member gets a create NOTIFY listing all three members. The group id read from
        // X-Group-Id must become the open chat's id, and the input must then be enabled.
        String id = Phone.find(b.answer("NOTIFY", "X-Group-Event: create", "X-Group-Name: Team", "X-Group-Members: 1001;1002;1003"), "X-Group-Id: (\\S+)");
        c.answer("NOTIFY", "X-Group-Event: create");
        waitFor(() -> id.equals(SendMessageActivity.groupId) && chat.findViewById(R.id.message_out).isEnabled());

        // A group message reaches every other member with the group id.
        send(chat, "hi all");
        b.answer("MESSAGE", "X-Group-Id: " + id, "hi all");
        c.answer("MESSAGE", "X-Group-Id: " + id, "hi all");
        // A message from 1002 to the group id reaches 1003 with 1002 as the sender, and it shows
        // up in the app's chat.
        send(b, "MESSAGE", id, "", "hi from 1002");
        c.answer("MESSAGE", "From: <sip:1002@", "hi from 1002");
        waitFor(() -> rows(chat).contains("hi from 1002") && rows(chat).contains("hi all | "));

        // Rename, removal of 1003 and re-adding of 1003 are all done through the chat's own
        // controls.
        chat.findViewById(R.id.textViewChangeGroupName).performClick();
        edit("Team 2");
        chat.findViewById(R.id.textViewRemovePeople).performClick();
        pick(chat, "", "1003");
        chat.findViewById(R.id.textViewAddPeople).performClick();
        pick(chat, "", "1003");
        // 1003 receives the add NOTIFY.
        c.answer("NOTIFY", "X-Group-Event: add", "X-Group-Changed: 1003", "X-Group-Members: 1001;1002;1003\r\n");
        // 1002 leaving is announced by a MESSAGE whose group headers are spliced in through send.
        send(b, "MESSAGE", id, "X-Group: remove\r\nX-Group-Id: " + id + "\r\nX-Group-Members: 1002\r\n", "");
        // Each event logs one notice, five in order. The chat's selected numbers end as only 1003
        // once 1002 has left.
        waitFor(() -> log(id).size() == 5 && Arrays.asList(chat.selectedNumbers).equals(Arrays.asList("1003")));
        assertEquals(Arrays.asList(app.getString(R.string.a_group_has_been_created), "You have changed the group name to Team 2",
                "You have removed 1003 from the group", "You have added 1003 to this group", "1002 left the group"), log(id));
        // The group list on page 1 shows the new name, a count of 2 participants and the last
        // notice.
        ListView groups = ((ImsHistoryFragment2) page(root, R.id.group_messages, 1)).historyList;
        waitFor(() -> groups.getAdapter().getCount() == 1 && ("Team 2 2 Participants 1002 left the group").equals(text(row(groups, 0),
                R.id.pcl_name) + " " + text(row(groups, 0), R.id.pcl_number) + " " + text(row(groups, 0), R.id.pcl_duration)));
        row(groups, 0).findViewById(R.id.pcl_content).performClick();
        // Opening the group from the list passes its members, without 1001, as selectednumbers.
        assertEquals(Arrays.asList("1003"), Arrays.asList(shadowOf(app).getNextStartedActivity().getStringArrayExtra("selectednumbers")));

        // Leaving finishes the chat at once. 1003 then receives a remove NOTIFY from 1001, a sixth
        // notice is logged, and the group's send flag becomes 0.
        chat.findViewById(R.id.textViewLeaveChat).performClick();
        assertTrue(chat.isFinishing());
        c.answer("NOTIFY", "X-Group-Event: remove", "From: <sip:1001@", "X-Group-Name: Team 2", "X-Group-Members: 1003\r\n");
        waitFor(() -> log(id).size() == 6 && ImsManager.getInstance(app).getSendMessagesFlag(id) == 0);
        assertEquals(app.getString(R.string.you_have_left_the_group), log(id).get(5));
    }

    @Test
    public void filesAreSentReceivedAndOpened() throws Exception {
        // File transfer is turned on, and the picture server's base URL must be known before any
        // upload can be built.
        register(true);
        Phone peer = new Phone(server, "1002");
        SendMessageActivity chat = openChat("1002");
        waitFor(() -> SIPProvider.getInstance().profilePictureBaseUrl.length() > 0);
        // Sending a "[file]:" path from the app's private files directory must end in the generic
        // error toast.
        File secret = new File(app.getFilesDir(), "secret.txt");
        Files.write(secret.toPath(), "secret".getBytes());
        send(chat, "[file]:" + secret.getPath());
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        // Share option 3 starts a chooser for a result. A file from the external cache returned to
        // it makes the app send a "[file]:" message with an http URL.
        File notes = new File(app.getExternalCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "hello file".getBytes());
        chat.findViewById(R.id.button_filetransfer).performClick();
        ShadowLooper.idleMainLooper();
        AdapterView<?> options = (AdapterView<?>) chat.findViewById(R.id.multimedia_share_grid_view);
        options.getAdapter().getView(3, null, options).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // substring(7) strips the seven characters of "[file]:", so the URL can be fetched back
        // and compared with the file's text.
        String url = body(peer.answer("MESSAGE", "[file]:http")).substring(7);
        assertEquals("hello file", new Scanner(new URL(url).openStream(), "UTF-8").nextLine());
        waitFor(() -> rows(chat).contains("notes.txt | ") && rows(chat).contains(app.getString(R.string.message_delivered)));

        // The server's answer to upload is used as the location in an incoming "[file]:" message.
        // The row shows the file's name.
        String song = new String(upload("file", "song.mp3", "tune".getBytes()), "UTF-8");
        send(peer, "MESSAGE", "1001", "", "[file]:" + song);
        waitFor(() -> rows(chat).contains("song.mp3 | "));
        // Tapping the thumbnail of row 1 must open the file with ACTION_VIEW and audio/mpeg. The
        // local file the intent points to must hold the uploaded bytes.
        row((ListView) chat.findViewById(R.id.message_list), 1).findViewById(R.id.chat_thumb).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " audio/mpeg", view.getAction() + " " + view.getType());
        assertEquals("tune", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        // a photo sent from the camera stays when a later video capture is cancelled
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // below target 30 the platform asks the media store, which Robolectric lacks, for the camera's file
        app.getApplicationInfo().targetSdkVersion = 30;
        // Option 0 starts a photo capture whose EXTRA_OUTPUT names the file. The test writes that
        // file itself and returns OK with no data, and the peer then receives a file message.
        chat.onOptionClicked(0);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        peer.answer("MESSAGE", "[file]:http");
        // Option 1's capture request is taken and answered with RESULT_CANCELED straight away.
        chat.onOptionClicked(1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(photo.exists());
    }

    /** Uploads as 1002 to the picture server's path ("picture" or "file"); returns the answer. */
    private static byte[] upload(String path, String name, byte[] data) throws Exception {
        // Every "picture" in the base URL is replaced by path, which reaches the file endpoint
        // when path is "file". The credentials and file name travel in the query string.
        HttpURLConnection http = (HttpURLConnection) new URL(SIPProvider.getInstance().profilePictureBaseUrl.replace("picture", path)
                + "?username=1002&password=pw&name=" + name).openConnection();
        // With output enabled, HttpURLConnection sends a POST whose body is data.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(data);
        }
        return http.getInputStream().readAllBytes();
    }

    @Test
    public void statusPublishesAndPresenceAndPicturesFollow() throws Exception {
        register(false);
        Phone peer = new Phone(server, "1002");
        // The Event header added through send subscribes the peer to 1001's presence. That
        // presence then reaches the peer as a NOTIFY from 1001.
        send(peer, "SUBSCRIBE", "1001", "Event: presence\r\n", "");
        assertEquals("1\n", body(peer.answer("NOTIFY", "From: <sip:1001@"))); // published once registered
        // The status fragment is page 2 of the messaging tab's pager.
        StatusChangeFragment status = (StatusChangeFragment) page(Host.launch(RootActivity.class), R.id.status, 2);
        // a fresh screen, as after recreation, has no camera file when the picker's result comes
        status.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // A cancelled pick with no camera file gives the no-image toast and keeps the upload
        // button visible.
        assertEquals(app.getString(R.string.no_image_was_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, status.getView().findViewById(R.id.upload_image).getVisibility());
        // Ticking busy must publish a new state that reaches the peer with the body "2\n", and
        // must confirm with a toast.
        status.getView().findViewById(R.id.ims_status_busy_chek).performClick();
        assertEquals("2\n", body(peer.answer("NOTIFY", "From: <sip:1001@")));
        assertEquals(app.getString(R.string.status_posted), ShadowToast.getTextOfLatestToast());
        // Editing the status text keeps the state line and adds the text as the second line.
        status.getView().findViewById(R.id.ims_status_layout).performClick();
        edit("in a meeting");
        assertEquals("2\nin a meeting", body(peer.answer("NOTIFY", "From: <sip:1001@")));

        // A PUBLISH from 1002 whose body starts with 3 must turn the chat's state icon into the
        // platform away drawable.
        SendMessageActivity chat = openChat("1002");
        send(peer, "PUBLISH", "1002", "Event: presence\r\n", "3\nout");
        waitFor(() -> shadowOf(((ImageView) chat.findViewById(R.id.state)).getDrawable()).getCreatedFromResId()
                == android.R.drawable.presence_away);

        // Choosing a picture uploads it, and the next NOTIFY to the peer carries the MD5 of its
        // bytes as X-Pic-Hash.
        File picture = new File(app.getExternalCacheDir(), "me.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        status.getView().findViewById(R.id.upload_image).performClick();
        status.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        peer.answer("NOTIFY", "From: <sip:1001@", "X-Pic-Hash: " + md5(new byte[] {1, 2, 3}));
        // After 1002 uploads its own picture, the app must record that picture's hash for 1002 and
        // save the bytes as 1002.jpg in its files directory.
        byte[] theirs = {5, 6, 7};
        upload("picture", "", theirs);
        waitFor(() -> md5(theirs).equals(ImsManager.getInstance(app).getProfilePicHash("1002")));
        assertArrayEquals(theirs, Files.readAllBytes(new File(app.getFilesDir(), "1002.jpg").toPath()));

        // a camera that saved into the file answers with an intent without action: the file is uploaded
        status.getView().findViewById(R.id.upload_image).performClick();
        // imageUri, set by the upload click, names the camera's output file. Writing that file and
        // returning an empty Intent must upload those bytes.
        Files.write(new File(status.imageUri.getPath()).toPath(), new byte[] {4});
        status.onActivityResult(100, Activity.RESULT_OK, new Intent());
        peer.answer("NOTIFY", "From: <sip:1001@", "X-Pic-Hash: " + md5(new byte[] {4}));
    }

    @Test
    public void failedMessageIsSentAgainWhenThePeerComesOnline() throws Exception {
        register(false);
        // No Phone is signed in as 1002 yet, so the message must end marked failed.
        SendMessageActivity chat = openChat("1002");
        send(chat, "are you up?");
        waitFor(() -> rows(chat).contains("are you up? | ") && rows(chat).contains(app.getString(R.string.message_failed)));
        // Once 1002 signs in and publishes a state starting with 1, the app must send the failed
        // message again without being asked. It then shows as delivered, and the icon turns
        // online.
        Phone peer = new Phone(server, "1002");
        send(peer, "PUBLISH", "1002", "Event: presence\r\n", "1\nhere");
        assertEquals("are you up?", body(peer.answer("MESSAGE", "From: <sip:1001@")));
        waitFor(() -> rows(chat).contains(app.getString(R.string.message_delivered)));
        assertEquals(android.R.drawable.presence_online,
                shadowOf(((ImageView) chat.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
    }
}
