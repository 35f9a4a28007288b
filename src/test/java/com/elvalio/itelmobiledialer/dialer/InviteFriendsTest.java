/*
 * Drives InviteFriendsActivity over fake device contacts: the list shows only contacts that have a
 * phone number. The invite buttons warn when nothing is selected. Selections survive changes to
 * the search filter, and the SMS and e-mail intents list the chosen contacts in the order they
 * were picked.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.phonebook.DeviceContacts;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Invite friends: search the contacts, pick some, invite them by SMS or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    /**
     * Clicks an invite button, confirms with the dialog's positive button, and idles the looper so
     * the resulting intent is queued. It returns that intent and removes it from the queue.
     */
    private static Intent invite(InviteFriendsActivity activity, int button) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchSelectAndInvite() throws Exception {
        DeviceContacts contacts = DeviceContacts.install();
        contacts.add("Ann", "5550101", "ann@example.org", null);
        contacts.add("Bob", "5550202", "bob@example.org", null);
        contacts.add("Carl", null, "carl@example.org", null);
        InviteFriendsActivity activity = Host.launch(InviteFriendsActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Carl has no phone number, so only Ann and Bob are listed.
        Switching.waitFor(() -> list.getAdapter().getCount() == 2);

        activity.findViewById(R.id.invite_by_sms).performClick();
        assertEquals(activity.getString(R.string.no_contact_selected),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) activity.findViewById(R.id.searchText)).setText("Bo");
        Switching.waitFor(() -> list.getAdapter().getCount() == 1);
        // With the filter "Bo" the only row is Bob, so this click selects Bob first.
        list.getAdapter().getView(0, null, list).performClick();
        ((EditText) activity.findViewById(R.id.searchText)).setText("");
        Switching.waitFor(() -> list.getAdapter().getCount() == 2);
        // After the filter is cleared the first row is Ann, who becomes the second selection.
        list.getAdapter().getView(0, null, list).performClick();

        Intent sms = invite(activity, R.id.invite_by_sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Numbers are joined with ';' in selection order: Bob, then Ann.
        assertEquals("smsto:5550202;5550101", sms.getDataString());
        assertEquals(activity.getString(R.string.invite_text), sms.getStringExtra("sms_body"));
        Intent mail = invite(activity, R.id.invite_by_email);
        // E-mail recipients use ',' and keep the same order.
        assertEquals("mailto:bob@example.org,ann@example.org", mail.getDataString());
        assertEquals(activity.getString(R.string.invite_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
