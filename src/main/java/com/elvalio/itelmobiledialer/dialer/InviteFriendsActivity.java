/*
 * Invite screen host. Dialog 101 (SMS) and any other id except 103/104 (email) ask for
 * confirmation with the selected-contact count. On OK, the first phone number or email of each
 * selected contact is looked up, joined, and sent with ACTION_SENDTO to a messaging or mail app
 * along with the invite text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import com.elvalio.itelmobiledialer.util.ContactScrollListener;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

/**
 * Invite friends: hosts InviteFriendsFragment and its dialogs. 101/102 confirm an invitation by
 * SMS/email to the selected contacts and open the messaging/mail app; 103/104 say none is selected.
 */
public class InviteFriendsActivity extends FragmentActivity implements DialogInterface.OnClickListener {

    static Context appContext;
    static ContactScrollListener scrollListener;
    /**
     * Contact id strings of the selection. joinContactData casts each entry to String.
     */
    ArrayList selectedContacts = new ArrayList();
    /**
     * Remembers which confirmation dialog was created, so onClick can tell whether OK means SMS or
     * email.
     */
    private int dialogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new InviteFriendsFragment()).commit();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.invite_friends);
        // The "none selected" dialogs have a plain OK button with no listener, and dialogId is
        // left unchanged.
        if (id == 103 || id == 104) {
            return builder.setMessage(R.string.no_contact_selected).setPositiveButton(android.R.string.ok, null).create();
        }
        dialogId = id;
        // The count is formatted into the message. Id 101 picks the SMS text, and every other id
        // picks the email text.
        return builder.setMessage(getString(id == 101 ? R.string.invite_by_sms_confirm : R.string.invite_by_email_confirm,
                selectedContacts.size())).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // Any dialogId other than 101 takes the email path.
        if (dialogId == 101) {
            // Numbers are joined with ";". For example, two contacts with numbers 111 and 222 give
            // "smsto:111;222".
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + joinContactData(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER, ";")));
            intent.putExtra("sms_body", getString(R.string.invite_text));
        } else {
            // Addresses are joined with ",", and the subject and text go in as standard extras.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + joinContactData(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS, ",")));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
        }
        startActivity(intent);
    }

    // The first number or address (column of uri) of each selected contact, joined by separator.
    private String joinContactData(Uri uri, String column, String separator) {
        StringBuilder joined = new StringBuilder();
        for (Object id : selectedContacts) {
            // One query per contact, reading a single column filtered by CONTACT_ID.
            Cursor cursor = getContentResolver().query(uri, new String[]{column},
                    ContactsContract.Data.CONTACT_ID + "=?", new String[]{(String) id}, null);
            if (cursor != null) {
                // Only the first row is used. A contact with several numbers adds one, and a
                // contact with none adds nothing, not even a separator.
                if (cursor.moveToFirst()) {
                    // The separator goes only before entries after the first, so the result has no
                    // leading or trailing separator.
                    joined.append(joined.length() > 0 ? separator : "").append(cursor.getString(0));
                }
                // Each cursor is closed after its contact is read.
                cursor.close();
            }
        }
        return joined.toString();
    }
}
