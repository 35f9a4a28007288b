/*
 * Binds contact cursor rows to check boxes labelled with the display name. Each box is tagged with
 * the contact id. Clicks add or remove that id in a selection list, which survives view recycling
 * and is handed out as a copy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

/**
 * Invite contact rows: the contact's name with a check box; the ids of the checked contacts are
 * the selection.
 */
final class InviteContactAdapter extends android.support.v4.widget.CursorAdapter implements View.OnClickListener {
    /**
     * Holds the contact id strings taken from the check box tags, so selection does not depend on
     * which row views exist.
     */
    private final ArrayList selected = new ArrayList();
    private final InviteFriendsActivity activity;

    InviteContactAdapter(InviteFriendsActivity activity) {
        // Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
        // supplied to the adapter.
        super(activity, null, false);
        this.activity = activity;
    }

    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.invite_contact_row, parent, false);
        // The click listener is attached once per inflated view, and bindView reuses the same box
        // for later rows.
        view.findViewById(R.id.invite_check).setOnClickListener(this);
        return view;
    }

    public final void bindView(View view, Context context, Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        CheckBox check = (CheckBox) view.findViewById(R.id.invite_check);
        check.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        // The tag carries the contact id that onClick adds to or removes from the selection.
        check.setTag(id);
        // The checked state is restored from the selection because a recycled view would otherwise
        // show another contact's state.
        check.setChecked(this.selected.contains(id));
    }

    public final void onClick(View v) {
        if (((CheckBox) v).isChecked()) {
            // Called after the box toggles, so isChecked gives the new state. A check adds the id
            // and an uncheck removes one occurrence.
            this.selected.add(v.getTag());
        } else {
            this.selected.remove(v.getTag());
        }
    }

    final ArrayList getSelectedContacts() {
        // Returns a copy, so callers cannot change the adapter's selection.
        return new ArrayList(this.selected);
    }
}
