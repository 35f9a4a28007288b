/*
 * Binds ContactsFragment's loaded contact rows to phonebook_contact_item views. newView inflates a
 * row and hides its number field. bindView writes the display name and asks the fragment's image
 * loader for the photo by contact id. The adapter starts with no cursor, and the fragment swaps
 * one in each time its loader finishes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/** Contact rows of ContactsFragment: name and photo (loaded in the background by contact id). */
final class ContactListAdapter extends CursorAdapter {
    final ContactsFragment fragment;

    ContactListAdapter(ContactsFragment fragment) {
        // The cursor is null and auto-requery is off, because the fragment's loader supplies data
        // through swapCursor.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.phonebook_contact_item, parent, false);
        // Hidden once at inflation. bindView never shows it again, so recycled rows keep it
        // hidden.
        view.findViewById(R.id.contact_number).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.contact_name)).setText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
        // The fragment creates imageLoader before this adapter, so it is set whenever rows are
        // bound.
        fragment.imageLoader.loadImage(cursor.getLong(cursor.getColumnIndex(Contacts._ID)),
                (ImageView) view.findViewById(R.id.contact_image), false);
    }
}
