/*
 * Binds rows of the cursor SubscribedFragment passes in, reading its "number" column, to
 * phonebook_contact_item rows. For each row it looks up the contact name for the number and shows
 * the number itself when no name is found. The number is shown beneath, and the fragment's image
 * loader fetches the photo keyed by the number, not a contact id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/** Rows of SubscribedFragment: contact name (or the number), the number and the contact photo. */
final class SubscribedAdapter extends CursorAdapter {
    final SubscribedFragment fragment;

    SubscribedAdapter(SubscribedFragment fragment, Cursor cursor) {
        // Auto-requery is off, so the rows change only when the cursor is replaced.
        super(fragment.getActivity(), cursor, false);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Unlike ContactListAdapter, this leaves the number view visible, because every row shows
        // its number.
        return LayoutInflater.from(context).inflate(R.layout.phonebook_contact_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex("number"));
        // The name lookup runs on every bind, including for recycled rows, so an edited contact
        // name shows the next time the row is drawn.
        String name = ContactUtils.getContactName(context, number);
        ((TextView) view.findViewById(R.id.contact_name)).setText(name == null ? number : name);
        ((TextView) view.findViewById(R.id.contact_number)).setText(number);
        // Keyed by number, so rows that share a number also share a photo.
        fragment.imageLoader.loadImage(number, (ImageView) view.findViewById(R.id.contact_image), false);
    }
}
